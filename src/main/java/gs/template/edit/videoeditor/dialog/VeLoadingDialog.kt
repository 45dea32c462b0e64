/*
 * A dialog fragment that shows a rotating loading image and an optional title over a transparent,
 * undimmed window. newInstance stores a vertical offset that onCreateView applies to the window.
 * onViewCreated finds the views and loads the rotation, which onResume starts and onPause or hide
 * stops. show adds the fragment under a tag and calls listener.onShow. hide clears the animation,
 * calls both listeners, then dismisses. title and cancelOutsize can be set before the views exist:
 * their setters update what is present and onViewCreated reapplies the stored values.
 */
package gs.template.edit.videoeditor.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import gs.template.edit.R
import gs.template.util.log.MLog
import gs.template.util.widget.dialog.BaseDialogFragment

class VeLoadingDialog : BaseDialogFragment() {
    var listener : IVeLoadingListener? = null
    interface IVeLoadingCancelListener {
        fun onDismiss(dialog: VeLoadingDialog)
    }

    var cancelListener : IVeLoadingCancelListener? = null

    /**
     * 是否支持点击弹框外消失
     */
    var cancelOutsize = false
        set(value) {
            field = value
            // dialog is null before the fragment creates it, so only the field is kept;
            // onViewCreated and setFullScreen apply it again later.
            dialog?.setCanceledOnTouchOutside(field)
        }
    /**
     * Vertical window offset, set only by newInstance; it is a plain field, not a fragment
     * argument, so a fragment recreated by the system gets 0.
     */
    private var yOffset : Int = 0
    private var rootView: View? = null
    private var loading : View? = null
    private var loadingView : View? = null
    private var titleView : TextView? = null
    /**
     * Loaded in onViewCreated; onResume reads it, which is safe because onResume runs after the
     * view exists.
     */
    private lateinit var anim: Animation
    var title = ""
        set(value) {
            // An empty title hides the text view. Before the view exists titleView is null, so
            // only the field changes.
            if (value == "") {
                this.titleView?.visibility = View.GONE
            } else {
                this.titleView?.visibility = View.VISIBLE
            }
            field = value
            this.titleView?.text = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // make the title divider transparent
        try {
            if (dialog != null && dialog!!.context != null) {
                val resources = context?.resources
                if (resources != null) {
                    // getIdentifier returns 0 when the name is unknown; findViewById then yields
                    // null and the divider is skipped.
                    val dividerId = resources.getIdentifier(
                            "android:id/titleDivider", null, null)
                    val divider = dialog?.findViewById<View>(dividerId)
                    if (divider != null) {
                        val dividerView = dialog?.findViewById<View>(dividerId) as View
                        dividerView.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //设置背景透明
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // LayoutParams.y moves the window by this many pixels relative to its gravity.
        dialog.window?.attributes?.y = yOffset
        rootView = inflater.inflate(R.layout.layout_ve_loading, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loading = rootView?.findViewById(R.id.loading)
        loadingView = rootView?.findViewById(R.id.ve_loading_img)
        this.titleView = rootView?.findViewById(R.id.ve_loading_title)

        // Applies a title that was set before the view existed, when the setter could not reach
        // titleView.
        if (title != "") {
            this.titleView?.text = title
            this.titleView?.visibility = View.VISIBLE
        }

        // A linear interpolator makes the rotation run at constant speed instead of easing at each
        // turn.
        anim = AnimationUtils.loadAnimation(context,R.anim.view_rotation_self)
        anim.interpolator = LinearInterpolator()
        dialog?.setCanceledOnTouchOutside(cancelOutsize)
    }


    companion object {

        fun newInstance(yOffset: Int): VeLoadingDialog {
            var loadingDialog = VeLoadingDialog()
            loadingDialog.yOffset = yOffset
            return loadingDialog
        }
    }

    interface IVeLoadingListener {
        fun onShow()
        fun onDismiss()
    }

    override fun onStart() {
        super.onStart()
        with(dialog?.window) {
            this?.attributes?.let {
                // A dimAmount of 0 stops the screen behind from darkening; assigning attributes
                // back makes the window apply the change.
                it.dimAmount = 0f
                this.attributes = it
            }
        }
    }

    /**
     * Has an effect only after the dialog exists; when called earlier, window is null and nothing
     * changes.
     */
    fun setFullScreen() {
        val window = dialog?.window
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        dialog?.setCanceledOnTouchOutside(cancelOutsize);
    }

    fun show(activity: FragmentActivity, tag: String) {
        // Does not show over a finishing activity; show errors are logged rather than thrown.
        if (activity.isFinishing) return
        try {
            var tag = tag
            if (TextUtils.isEmpty(tag)) {
                tag = "common_progress_loading"
            }
            show(activity.supportFragmentManager, tag)
            // show only commits a fragment transaction, so onShow may run before the view is
            // created.
            listener?.onShow()
        } catch (e: Exception) {
            MLog.error("BaseDialogFragment", "loading dialog show failed:$e")
        }
    }

    fun hide() {
        try {
            // Listeners run before dismiss; if dismiss throws, they have already been notified and
            // the error is only logged.
            loadingView?.clearAnimation()
            listener?.onDismiss()
            cancelListener?.onDismiss(this)
            dismiss()
            MLog.info("BaseDialogFragment", "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (e: Exception) {
            MLog.error("BaseDialogFragment", "loading dialog hide failed!", e)
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops the rotation while paused; onResume starts it again.
        loadingView?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingView?.startAnimation(anim)
    }
}
