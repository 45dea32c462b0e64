/*
 * Checks the overseas share dialog and the TikTok result screen under Robolectric. The first test
 * installs only WhatsApp in the shadow package manager, launches the fragment and idles the main
 * looper so the dialog exists. It then taps share targets: an installed app gets an ACTION_SEND
 * intent with the link as EXTRA_TEXT, and a missing one gets a toast. The second test builds
 * TikTokEntryActivity with result extras and reads the toast it shows.
 */
package gs.template.share.util

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import gs.template.share.R
import gs.template.share.TikTokEntryActivity
import gs.template.share.ShareTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OverseaShareFragmentTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ShareTestEnv.setUp()
    }

    @Test
    fun sharesTheAppLinkToAnInstalledAppOnly() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        OverseaShareFragment.launch(activity.supportFragmentManager, "https://example.org/app")
        // Fragment transactions commit asynchronously, so without this idle findFragmentByTag
        // would find nothing.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("OverseaShareFragment") as OverseaShareFragment).dialog!!
        // Only WhatsApp is installed here, and the Facebook icon is expected to be disabled.
        assertFalse(dialog.findViewById<View>(R.id.facebook_iv)!!.isEnabled)

        tap(dialog.findViewById(R.id.share_whatsapp)!!)
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("https://example.org/app", sent.getStringExtra(Intent.EXTRA_TEXT))

        tap(dialog.findViewById(R.id.share_instagram)!!)
        // Instagram is not installed, so the tap starts no intent and shows the not-installed
        // toast instead.
        assertEquals(app.getString(R.string.str_instagram_is_not_installed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tikTokShareResultIsShown() {
        val intent = Intent(app, TikTokEntryActivity::class.java)
            .putExtra("tiktok_open_type", 4).putExtra("tiktok_open_error_code", -2).putExtra("tiktok_open_error_msg", "cancelled")
        Robolectric.buildActivity(TikTokEntryActivity::class.java, intent).create()
        // The expected text starts with a space and uses full-width colons, and it must match
        // exactly.
        assertEquals(" code：-2 errorMessage：cancelled", ShadowToast.getTextOfLatestToast())
    }

    private fun tap(view: View) {
        // taps within half a second of the previous one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        view.performClick()
    }
}
