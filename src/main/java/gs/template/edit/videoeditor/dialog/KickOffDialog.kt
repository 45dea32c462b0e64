/*
 * Shows a centered dialog that cannot be cancelled and is queued through its parent class's
 * priority mechanism with priority value 9. Its only way out is the OK button. Pressing OK returns
 * to the main activity, closes the dialog, then calls WidgetManager.onKickOff.
 */
package gs.template.edit.videoeditor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.edit.R
import gs.template.edit.videoeditor.widget.WidgetManager
import tv.athena.klog.api.Logger

class KickOffDialog : PriorityDialog() {

    override fun getPriority() = DialogTask(9, "KickOffDialog")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            super.onCreateDialog(savedInstanceState).apply {
                window?.apply {
                    setBackgroundDrawableResource(R.color.transparent)
                    setGravity(Gravity.CENTER)
                    // requestFeature has to run before the dialog's content is set, which is why
                    // it sits in onCreateDialog.
                    requestFeature(Window.FEATURE_NO_TITLE)
                }
                setCanceledOnTouchOutside(false)// 点击屏幕Dialog不消失
                setCancelable(false)// 点击返回键Dialog不消失
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Logger.i(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.layout_dialog_kick_off, container, false)
        // Sets the fragment's own cancelable flag as well, which DialogFragment applies to its
        // dialog, so neither back nor outside taps can close it.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.kick_ok).setOnClickListener {
            // FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and
            // finishes the activities above it instead of stacking a new copy. Navigation needs
            // the host activity, so it runs before dismiss.
            ARouter.getInstance()
                    .build("/main/mainActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .navigation(activity)
            dismiss()
            WidgetManager.onKickOff()
        }
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        Logger.i(TAG, "show dialog")
        // Goes through showByPriority with the same tag rather than calling show directly.
        showByPriority(fragmentManager, TAG)
    }

    companion object {
        private const val TAG = "KickOffDialog"
    }


}
