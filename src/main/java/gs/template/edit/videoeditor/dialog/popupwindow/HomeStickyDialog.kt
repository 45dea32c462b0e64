/*
 * Manages a floating ImageView on the home screen whose visibility follows the scroll direction
 * and the current tab. The companion scroll listener turns accumulated vertical motion on a
 * RecyclerView into show or dismiss events posted through Sly, but only once hasConfig is true.
 * Each instance receives those events and fades the view in or out with 500 ms alpha animations.
 * Page events go through enterPage, which saves the visible state when leaving a tab where the
 * view may show and restores it on return. The view is shown only after it has been created and
 * downloadFinish is set.
 */
package gs.template.edit.videoeditor.dialog.popupwindow

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.bumptech.glide.Priority
import gs.template.edit.videoeditor.component.BaseActivity
import gs.template.edit.videoeditor.dialog.popupwindow.repository.apidata.HomePopupDialogConfig
import gs.template.util.image.IImageService
import gs.template.util.xml.CommonUtils
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

class HomeStickyDialog {

    /**
     * 父容器
     */
    private lateinit var host: BaseActivity

    /**
     * 显示动画
     */
    private var showAnimator: AlphaAnimation? = null

    /**
     * 隐藏动画
     */
    private var hideAnimator: AlphaAnimation? = null
    /**
     * Null until createView runs and again after destroyView; while null, show and dismiss do
     * nothing.
     */
    private var dialogView:ImageView?=null

    companion object {
        /**
         * 是否拿到弹窗配置，没有配置时不发送滑动显示隐藏事件
         */
        var hasConfig = false

        /**
         * The listener's sended flag lets at most one event fire per scroll direction until the
         * direction reverses or a new drag begins.
         */
        fun listenScrollGesture(recyclerView: RecyclerView) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var sended = false
                private var distanceY = 0
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A change of direction resets the running total, e.g. distanceY 30 followed
                    // by dy -5 becomes 0 and then -5.
                    if (distanceY>0 && dy<0 || distanceY<0 && dy>0) {
                        distanceY = 0
                        sended = false
                    }
                    distanceY += dy
                    when {
                        // The threshold is 20 each way; dy values of -8, -8, -8 reach -24 on the
                        // third callback and send one show event, and later callbacks in the same
                        // direction send nothing.
                        distanceY < -20 -> { // 下滑
                            if(!sended) { // 显示
                                sended = true
                                sendShowEvent()
                            }
                        }
                        distanceY > 20 -> { // 上滑
                            if(!sended) { // 隐藏
                                sended = true
                                sendDismissEvent()
                            }
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // A new drag resets the total, so a fresh gesture in the same direction can
                    // send again.
                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        distanceY = 0
                        sended = false
                    }
                }
            })
        }

        /**
         * The event carries true for dismiss and false for show; nothing is posted before
         * hasConfig is set.
         */
        fun sendDismissEvent() {
            if (!hasConfig) return
            Sly.postMessage(HomeStickyDialogEvent(true))
        }

        fun sendShowEvent() {
            if (!hasConfig) return
            Sly.postMessage(HomeStickyDialogEvent(false))
        }
    }

    /**
     * 心跳banner配置
     */
    private var dialogConfig: HomePopupDialogConfig.GuideConfigView? = null

    /**
     * 是否需要重试下载
     */
    private var needRetryDownload = false

    /**
     * 是否下载完成
     */
    private var downloadFinish = false

    /**
     * 是否禁止创建view
     */
    private var createBlocked = false

    /**
     * 离开可显示的页面时保存的弹窗显示状态，回到可显示的页面时用来恢复
     */
    private var lastVisible = false

    /**
     * 当前是否显示
     */
    private var visible = false

    /**
     * 当前页面,用来感知心跳弹窗当前是否可用
     */
    private var curPageType = 2

    /**
     * With no config or no showPage list this returns true, because null != false; it is false
     * only when a list exists and lacks the type.
     */
    private fun canShowInPage(type: Int) : Boolean {
        return dialogConfig?.showPage?.contains(type) != false
    }

    /**
     * Tab 0 checks page 0 and tab 2 checks page 1; any other tab never shows. Since curPageType
     * starts at 2, the first check uses page 1.
     */
    private fun canShowInTab(tab: Int) : Boolean {
        return when(tab) {
            0 -> canShowInPage(0)
            2 -> canShowInPage(1)
            else -> false
        }
    }

    /**
     * Only a move between a showable and an unshowable tab touches the view: going from tab 0 to
     * tab 1 saves the state and hides the view, and coming back restores it. A move between two
     * showable tabs keeps the current state.
     */
    fun enterPage(tabId: Int) {
        val lastCanShow = canShowInTab(curPageType)
        val curCanShow = canShowInTab(tabId)
        Logger.i("HomeStickDialog", "exit page $curPageType can show:$lastCanShow," +
                "enter page $tabId can show:$curCanShow")
        if(curCanShow != lastCanShow) { // show的变化，才考虑现场保存与恢复
            if(curCanShow) { // 能显示，则恢复现场
                restoreState()
            }else if(lastCanShow){ // 不能显示，但之前上个tab可以显示，保存现场
                saveState()
            }
        }
        // This is updated last, so lastCanShow above is computed from the tab being left.
        curPageType = tabId
    }

    private fun show(showAnima: Boolean) {
        if(visible) return
        if(dialogView == null) return
        if(!downloadFinish) {
            Logger.i("HomeStickDialog", "res not download finish")
            return
        }
        // The flag is set before animating so repeated show events do not restart the fade. With
        // animation, VISIBLE is applied in showAnimator's onAnimationStart.
        visible = true
        dialogView?.clearAnimation()
        if(showAnima) {
            dialogView?.startAnimation(showAnimator)
        }else {
            dialogView?.setVisibility(View.VISIBLE)
            Logger.i("HomeStickDialog", "dialogView VISIBLE")
        }
    }

    private fun dismiss(showAnima: Boolean) {
        if(!visible) return
        if(dialogView == null) return
        // Cleared before animating, so hideAnimator's onAnimationEnd hides the view only if no
        // show happened in the meantime.
        visible = false
        dialogView?.clearAnimation()
        if(showAnima) {
            dialogView?.startAnimation(hideAnimator)
        }else {
            dialogView?.setVisibility(View.GONE)
            Logger.i("HomeStickDialog", "dialogView GONE")
        }
    }

    /**
     * After unsubscribing from Sly, this instance receives no more events.
     */
    private fun destroyView() {
        Logger.i("HomeStickDialog", "destroyView")
        hideAnimator = null
        showAnimator = null
        (dialogView?.parent as? ViewGroup)?.removeView(dialogView)
        dialogView = null
        visible = false
        Sly.unSubscribe(this)
    }

    private fun createView() {
        // Returns at once if a view already exists or creation is blocked.
        if(dialogView!=null || createBlocked) return
        Logger.i("HomeStickDialog", "createView")
        showAnimator = AlphaAnimation(0f, 1f).apply {
            duration = 500
            setAnimationListener(object:Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                    dialogView?.setVisibility(View.VISIBLE)
                    Logger.i("HomeStickDialog", "dialogView VISIBLE")
                }
                override fun onAnimationEnd(animation: Animation?) {
                }
                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
        hideAnimator = AlphaAnimation(1f, 0f).apply {
            duration = 500
            setAnimationListener(object:Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }
                override fun onAnimationEnd(animation: Animation?) {
                    // Checking visible keeps the view shown if show ran after this fade-out began.
                    if(!visible) {
                        dialogView?.setVisibility(View.GONE)
                        Logger.i("HomeStickDialog", "dialogView GONE")
                    }
                }
                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }

        // The view starts GONE and is not attached to any parent here.
        dialogView = ImageView(host)
        dialogView?.apply {
            visibility = View.GONE
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if(CommonUtils.isFastClick(500)) return
                    // todo 根据actionUrl进行跳转
                    dialogConfig?.actionUrl
                }

            })
        }
    }

    /**
     * Nothing is requested when there is no coverUrl or when Axis returns no image service. The
     * download result goes to a HomeStickyDialogListener bound to this instance.
     */
    private fun prepareDialogRes() {
        val url = dialogConfig?.coverUrl ?: return
        needRetryDownload = false
        Logger.i("HomeStickDialog", "prepareDialogRes")
        Axis.getService(IImageService::class.java)?.apply {
            universalDownload(host, url, HomeStickyDialogListener(this@HomeStickyDialog),
                    Priority.IMMEDIATE, 5)
        }
    }


    /**
     * 收到消息后使用动画显示或隐藏
     */
    @MessageBinding
    fun onHomeStickyDialogEvent(event: HomeStickyDialogEvent) {
        // Events on tabs where the view cannot show are dropped, so scrolling there cannot change
        // the state kept by saveState.
        if (!canShowInTab(curPageType) ) {
            Logger.i("HomeStickDialog", "can not show in page skip event")
            return
        }
        if(event.isHide()) {
            dismiss(true)
        }else {
            show(true)
        }
    }

    @MessageBinding
    fun onHomeStickyDialogPageEvent(event: HomeStickyDialogPageEvent) {
        enterPage(event.pageType)
    }

    private fun saveState() {
        Logger.i("HomeStickDialog", "save dialog state")
        // The current visibility is recorded first, then the view is hidden at once without
        // animation.
        lastVisible = visible
        dismiss(false)
    }

    private fun restoreState() {
        Logger.i("HomeStickDialog", "restore dialog state")
        if(lastVisible) {
            show(false)
        }else {
            dismiss(false)
        }
        // Reset so that a later restore without an intervening save hides the view.
        lastVisible = false
    }

}
