/*
 * Shows a translucent dialog from layout_guide_noizz_gp with a close icon and two buttons that
 * open a store page through GpUtils. Each click stores a code in dismissType before dismissing.
 * onDestroy then sends that code through ShareReporter.reportGuideDismiss, so one dismissal event
 * goes out each time the dialog is torn down, even without a click.
 */
package gs.template.share.listener.widget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import gs.template.share.R
import gs.template.share.report.ShareReporter
import gs.template.util.GpUtils
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.widget.dialog.TranslucentDialog

class NoizzGpGuideDialog : TranslucentDialog(TranslucentDialog.TranslucentDialogConfig()),
    View.OnClickListener {

    /**
     * Code sent on destroy: 0 for close, 1 for download, 2 for learn more. It stays 0 when the
     * dialog goes away without any click.
     */
    private var dismissType = 0

    override fun getLayoutId(): Int = R.layout.layout_guide_noizz_gp


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.guide_close)?.setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.download_btn)?.setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.learn_more_btn)?.setOnClickListener(this)

        // Sends the event with ids "10002"/"0001". onDestroy sends the matching "10002"/"0002"
        // event.
        ShareReporter.reportAppLaunch()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.guide_close -> {
                dismissType = 0
                dismiss()
            }

            R.id.download_btn -> {
                dismissType = 1
                GpUtils.go2Noizz(context, 2)
                // Both store buttons write the same flag, so either one records that the store
                // page was opened.
                SharedPrefUtils.put(R.string.pref_key_has_go_to_gp, true)
                dismiss()
            }

            R.id.learn_more_btn -> {
                dismissType = 2
                GpUtils.go2Noizz(context, 3)
                SharedPrefUtils.put(R.string.pref_key_has_go_to_gp, true)
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // toString turns the code into the key2 text, so download is reported as "1".
        ShareReporter.reportGuideDismiss(dismissType.toString())
    }
}
