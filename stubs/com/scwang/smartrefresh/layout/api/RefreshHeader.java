// Part of a small replacement for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry),
// written from the app's calls: pull down to refresh, pull up / reach the end to load more, finish calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A child view of SmartRefreshLayout implementing this is shown above the content and told about the pull. */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    /** While dragged down: percent = offset / height. */
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    /** Released short of the trigger: going back to 0. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** Released past the trigger: the refresh starts. */
    void onRefreshReleased(RefreshLayout layout, int height, int extendHeight);

    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** The refresh ended; returns the delay in ms before the header goes back. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
