package gs.template.edit.videoeditor.component

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import gs.template.edit.videoeditor.pojo.InputBean

/**
 * An input row for a recorded video: the row's view (rootView, made in initViews), the recorded
 * video (videoPath) and its completion. A row taking touches of the page (a camera) answers them in
 * checkTouchEvent.
 */
open class InputVideoExComponent(context: Context, container: ViewGroup, posInFormList: Int) :
    InputComponent<String>(context, container, posInFormList) {

    lateinit var rootView: View

    var videoPath: String? = null

    override fun createView(context: Context, parent: ViewGroup) = initViews(context, parent)

    override fun bindListeners(context: Context) = initListener(context)

    override fun bindData(data: InputBean) = initData(data)

    open fun initViews(context: Context, container: ViewGroup) {
        rootView = View(context)
    }

    open fun initListener(context: Context) {
    }

    open fun initData(bean: InputBean) {
    }

    override fun getView(): View = rootView

    override fun checkValid(doReport: Boolean): Boolean = videoPath != null || inputBean.ignoreValid

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    open fun checkTouchEvent(event: MotionEvent?): Boolean = false

    /**
     * A recorded video arrived: it becomes the input's data.
     */
    fun onVideoResult(path: String?) {
        videoPath = path
        setSelectData(path)
    }

    /**
     * The input is complete: the page hears of it.
     */
    fun completeInput() {
        notifyDataChanged()
    }
}
