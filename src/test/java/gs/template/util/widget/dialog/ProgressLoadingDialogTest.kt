/*
 * Checks a progress dialog built with text, a close button and cancelable(false). Progress set
 * before show is applied once the view is made, and later calls update both the bar and the "text
 * NN%" label. A tap on close reports cancel and then dismiss to the listener, and removes the
 * dialog from the fragment manager.
 */
package gs.template.util.widget.dialog

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import gs.template.util.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressLoadingDialogTest {

    @Test
    fun showsProgressAndTellsTheCloseButton() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val events = ArrayList<String>()
        val dialog = ProgressLoadingDialog.Builder().text("Loading").showCloseButton(true).cancelable(false).build()
        dialog.setListener(object : ProgressLoadingDialog.DialogListener {
            override fun onDismiss() { events.add("dismiss") }
            override fun onCancel() { events.add("cancel") }
        })
        // Set while no view exists yet. After show and idling, 0.2 is expected to appear as
        // "Loading 20%".
        dialog.setProgress(0.2f)
        dialog.show(activity, "loading")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.view!!
        // Progress set before the view existed is applied when it is made.
        assertEquals("Loading 20%", view.findViewById<TextView>(R.id.util_progress_text)!!.text.toString())
        // 0.455 × 100 is 45.5, and both the bar and the label are expected to show 46 rather than
        // 45.
        dialog.setProgress(0.455f, false)
        assertEquals(46, view.findViewById<ProgressBar>(R.id.util_progress_bar)!!.progress)
        assertEquals("Loading 46%", view.findViewById<TextView>(R.id.util_progress_text)!!.text.toString())
        assertFalse(dialog.isCancelable)

        view.findViewById<View>(R.id.util_progress_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The order is part of the check: cancel must be heard before dismiss.
        assertEquals(listOf("cancel", "dismiss"), events)
        assertTrue(activity.supportFragmentManager.fragments.none { it === dialog })
    }
}
