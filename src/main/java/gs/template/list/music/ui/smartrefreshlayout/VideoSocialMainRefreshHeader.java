/*
 * Drives a pull-to-refresh header for SmartRefreshLayout with two Lottie animations inflated into
 * this frame. While the user drags, the pull animation's progress follows the drag. Once a refresh
 * is triggered, the pull animation is hidden and the updating animation plays until the layout
 * reports completion. The layout calls the callbacks in gesture order: pulling, releasing, refresh
 * released, finish. onStateChanged returns the pull view to progress 0 whenever a new pull begins.
 */
package gs.template.list.music.ui.smartrefreshlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import gs.template.list.R;

public class VideoSocialMainRefreshHeader extends FrameLayout implements RefreshHeader {
    /**
     * Because inflate attaches the layout to this frame and returns the root, this refers to the
     * header itself.
     */
    private View rootView;
    private LottieAnimationView pullAnimationView;
    private LottieAnimationView updatingAnimationView;

    public VideoSocialMainRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSocialMainRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_video_social_main_refresh_header, this, true);
        pullAnimationView = rootView.findViewById(R.id.custom_refresh_pull);
        updatingAnimationView = rootView.findViewById(R.id.custom_refresh_updating);
        // This must run after both views are looked up, because it dereferences them; it puts the
        // header in its pull state before any gesture.
        resetAnimationState();
    }

    private void resetAnimationState() {
        // 进入页面默认状态即第一次下拉状态
        pullAnimationView.setVisibility(VISIBLE);
        updatingAnimationView.setVisibility(GONE);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        //返回值决定 内容视图的高度延伸和移动
        return SpinnerStyle.Translate;
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
        // 根据下拉距离改变头部上拉动画播放进度
        pullAnimationView.setProgress(percent);
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
        // 根据下拉距离改变头部上拉动画播放进度
        pullAnimationView.setProgress(percent);
    }

    @Override
    public void onRefreshReleased(RefreshLayout layout, int headerHeight, int extendHeight) {
        // 触发下拉刷新，开始刷新动画
        // 重置上拉状态进度
        pullAnimationView.setProgress(0f);
        // Only one animation is visible at a time, so hiding the pull view here hands the header
        // over to the updating view.
        pullAnimationView.setVisibility(GONE);
        updatingAnimationView.setVisibility(VISIBLE);
        updatingAnimationView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // 结束刷新动画并重置状态
        updatingAnimationView.pauseAnimation();
        updatingAnimationView.setVisibility(GONE);
        pullAnimationView.setVisibility(VISIBLE);
        return 100;//延迟100毫秒之后再弹回
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // A release that does not trigger a refresh leaves the pull view at the progress
            // onReleasing last set, so a new drag resets it here.
            case PullDownToRefresh:
                pullAnimationView.setVisibility(VISIBLE);
                pullAnimationView.setProgress(0f);
                updatingAnimationView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public View getView() {
        // The header is its own view, so the refresh layout measures and positions this frame
        // directly.
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }
}
