/*
 * Shows a centered retry prompt whose title, button text and callbacks come from showDialog, which
 * must set these fields before the fragment is shown. The action button runs the click callback
 * and closes the dialog only when the network is available or when the content type and stage need
 * no network. Otherwise it shows a toast and stays open. Every way of closing, whether the close
 * button, the action button or the back key, ends in onDismiss, which runs the dismiss callback.
 * The settings live only in fields, not in fragment arguments.
 */
package gs.template.edit.videoeditor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import gs.template.edit.R
import gs.template.util.NetworkUtil
import gs.template.util.widget.dialog.BaseDialogFragment
import tv.athena.util.AppGlobals
import tv.athena.util.toast.ToastUtil

class RetryDialog : BaseDialogFragment() {
    private var dimissRunnable: Runnable? = null
    private var clickRunnable: Runnable? = null
    private var title = ""
    private var btnText = ""
    private var dismissNotReport = false
    private var showAnimTriggered = false
    private var contentType = 1
    private var contentStage = 1
    private var draftId: Long = -1 // 草稿id
    private var templateId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                setGravity(Gravity.CENTER)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                requestFeature(Window.FEATURE_NO_TITLE)
            }
            // The dialog is not cancelable, so default back handling would not close it. This
            // listener dismisses on key release, consumes the event, and removes itself so a
            // repeated release cannot dismiss twice.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                    this.setOnKeyListener(null)
                    dismissAllowingStateLoss()
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_retry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(rootView: View) {
        rootView.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.title).text = title
        rootView.findViewById<TextView>(R.id.btn_text).apply {
            text = btnText
            setOnClickListener {
                // For example, contentType 2 with contentStage 1 skips the network check, while
                // contentType 2 with stage 2 needs a connection.
                if (isNetworkNoNeed() || NetworkUtil.isAvailable(AppGlobals.getAppContext())) {
                    // The click callback runs before dismiss, so on this path both the click
                    // callback and the dismiss callback run.
                    clickRunnable?.run()
                    dismissNotReport = true
                    dismiss()
                } else { // 验证网络
                    ToastUtil.showToast(R.string.no_net)
                }
            }
        }
    }

    /**
     * 判断是否需要网络
     */
    private fun isNetworkNoNeed(): Boolean {
        return (contentType == 2) && (contentStage == 1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.dialog?.apply {
            window?.apply {
                // WRAP_CONTENT sizes the window to the layout, and the attributes are written back
                // so the 0.7 dim amount takes effect.
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            val windowParams = window?.attributes
            windowParams?.dimAmount = 0.7f
            window?.attributes = windowParams
        }
    }

    override fun onStart() {
        super.onStart()
        // The full animation is used only on the first start. Later starts, such as returning from
        // the background, switch to the exit-only style so the entry animation does not replay.
        if (!showAnimTriggered) {
            this.dialog?.apply {
                window?.setWindowAnimations(R.style.DialogAnimation)
            }
            showAnimTriggered = true
        } else {
            this.dialog?.apply {
                window?.setWindowAnimations(R.style.DialogAnimationOnlyExit)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the caller's click callback once the fragment is destroyed.
        clickRunnable = null
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        dimissRunnable?.run()
    }

    fun showDialog(fragmentManager: FragmentManager, clickRunnable: Runnable, dimissRunnable: Runnable?, title: String, btnText: String, contentType: Int, contentStage: Int, draftId: Long, templateId: String) {
        this.clickRunnable = clickRunnable
        this.dimissRunnable = dimissRunnable
        this.title = title
        this.btnText = btnText
        setCancelable(false)
        this.contentType = contentType
        this.contentStage = contentStage
        this.draftId = draftId
        this.templateId = templateId
        show(fragmentManager, TAG)
    }

    companion object {
        const val TAG = "RetryDialog"
    }
}
