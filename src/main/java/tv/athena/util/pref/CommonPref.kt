/*
 * Gives the app one lazily created preference store backed by the private "CommonPref" file;
 * string writes go through YSharedPref, and overlong values are reported to the monitor once one
 * is set.
 */
package tv.athena.util.pref

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.AppGlobals
import kotlin.jvm.JvmStatic
import kotlin.jvm.Volatile

class CommonPref private constructor(preferences: SharedPreferences) : YSharedPref(preferences) {
    /**
     * Stays null until setCommonPrefMonitor runs, so earlier writes are never checked.
     */
    private var monitor: IPrefMonitor? = null

    override fun putString(key: String, value: String) {
        super.putString(key, value)

        monitor?.run {
            // The value is already saved; 300 characters passes, 301 is reported.
            if (value.length > 300) { // 长度超标
                onPutOverLengthString(key, value, "CommonPref")
            }
        }
    }

    companion object {
        @Volatile
        private var sInst: CommonPref? = null

        @JvmStatic
        fun instance(): CommonPref {
            if (sInst == null) {
                synchronized(CommonPref::class.java) {
                    // Checked again under the lock so racing threads cannot build two instances.
                    if (sInst == null) {
                        sInst = CommonPref(
                            AppGlobals.getAppContext()
                                .getSharedPreferences("CommonPref", Context.MODE_PRIVATE)
                        )
                    }
                }
            }
            return sInst!!
        }
    }

    fun setCommonPrefMonitor(monitor: IPrefMonitor) {
        this.monitor = monitor
    }
}
