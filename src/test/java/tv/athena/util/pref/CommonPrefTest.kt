/*
 * Checks that CommonPref keeps values as text and reads them back typed. Typed or string puts read
 * back through any getter that can parse them, while unparsable or absent keys give the default.
 * An over-long string is still stored whole but is reported to the monitor.
 */
package tv.athena.util.pref

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class CommonPrefTest {

    @Test
    fun valuesAreKeptAsTextAndReadBackTypedOrAsDefault() {
        AppGlobals.init(RuntimeEnvironment.getApplication())
        val pref = CommonPref.instance()
        val overLong = ArrayList<String>()
        pref.setCommonPrefMonitor(object : IPrefMonitor {
            override fun onPutOverLengthString(key: String, value: String, name: String) { overLong.add(key) }
        })
        pref.putInt("count", 3)
        pref.putString("flag", "1")
        pref.putBoolean("on", true)
        // 301 characters is reported as over length, yet get below still returns all of them.
        pref.put("long", "x".repeat(301))

        assertEquals(3, pref.getInt("count", 0))
        // "1" stored through putString reads back as the int 1.
        assertEquals(1, pref.getInt("flag", 0))
        assertEquals(true, pref.getBoolean("on", false))
        // Three hundred and one x's do not parse as a long, so the default 9 is returned.
        assertEquals(9L, pref.getLong("long", 9L))
        assertEquals(5, pref.getInt("absent", 5))
        assertEquals(301, pref.get("long")!!.length)
        assertEquals(listOf("long"), overLong)
    }
}
