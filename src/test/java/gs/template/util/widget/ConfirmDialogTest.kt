/*
 * Drives a confirm dialog end to end under Robolectric: the Builder sets texts, touch-outside
 * behaviour and two listeners, build makes the dialog, and show attaches it to a FragmentActivity.
 * Idling the main looper lets that fragment transaction run, so the dialog's view exists and can
 * be read by id. The test then taps confirm and checks that only the confirm listener ran and that
 * the dialog has left the fragment manager. A second dialog built with hideCancel checks which
 * views are turned GONE.
 */
package gs.template.util.widget

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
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
class ConfirmDialogTest {

    @Test
    fun showsTheBuilderTextsAndAnswersTheTappedButtonOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val taps = ArrayList<String>()
        val dialog = ConfirmDialog.Builder()
            .title("Leave?")
            .content("Your edit is lost")
            .confirmText("Leave")
            .canceledOnTouchOutside(false)
            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                override fun onConfirm() { taps.add("confirm") }
            })
            .cancelListener(object : ConfirmDialog.Builder.CancelListener {
                override fun onCancel() { taps.add("cancel") }
            })
            .build()
        dialog.show(activity)
        // show commits a fragment transaction that runs only when the main looper is idled; before
        // that, dialog.view is still null and the lookups below would fail.
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.view!!
        fun text(id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        assertEquals("Leave?", text(R.id.tv_title))
        assertEquals("Your edit is lost", text(R.id.tv_content))
        assertEquals("Leave", text(R.id.tv_confirm))
        // An unset cancel text keeps the layout's word.
        assertEquals(activity.getString(R.string.cancel), text(R.id.tv_cancel))
        // The test expects canceledOnTouchOutside(false) to leave the underlying Dialog not
        // cancelable at all.
        assertFalse(shadowOf(dialog.dialog).isCancelable)

        view.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // Idling again lets the dismissal run. taps must hold only "confirm", so a confirm tap
        // must not also fire the cancel listener.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("confirm"), taps)
        assertTrue(activity.supportFragmentManager.fragments.none { it === dialog })

        // hideCancel leaves only the confirm button.
        val single = ConfirmDialog.Builder().content("Done").hideCancel(true).build()
        single.show(activity, "single")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, single.view!!.findViewById<View>(R.id.tv_cancel)!!.visibility)
        // No title was set on this builder, so the title view is expected to be GONE as well.
        assertEquals(View.GONE, single.view!!.findViewById<View>(R.id.tv_title)!!.visibility)
    }
}
