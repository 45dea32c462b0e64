// Small replacement for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry), written
// from the app's calls. It holds one content view (and optionally a RefreshHeader child shown above it): dragging
// the content down when it is at its top starts a refresh (OnRefreshListener), dragging it up at its end, or
// scrolling a RecyclerView content to its end with auto load more on, starts a load more (OnLoadmoreListener) until the caller
// finishes it; after setLoadmoreFinished(true) / finishLoadmoreWithNoMoreData() nothing more is loaded.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Each gesture picks its direction once in onInterceptTouchEvent. Then onTouchEvent shifts every
 * child by half the finger travel, and release() starts a refresh or load more past
 * triggerDistance, or snaps back. setState tells the header of each change. Spinner moves are
 * instant, unlike SmartRefreshLayout, which animates them, and no footer view is shown for load
 * more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private View content;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean loadmoreFinished;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private float lastY;
    private float spinner;
    private boolean dragging;

    /** Auto load more: the list content was scrolled to its end. */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && enableAutoLoadmore && state == RefreshState.None && canLoadmore()
                    && !recyclerView.canScrollVertically(1)) {
                startLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header height and trigger distance are both fixed at 60 dp here, whereas
        // SmartRefreshLayout lets them be set, with a 100 dp header by default.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
                // The kernel handed to the header has no behaviour, unlike SmartRefreshLayout's,
                // through which a header can move or reset the layout.
                header.onInitialized(new RefreshKernel() {}, triggerDistance, triggerDistance);
            } else if (content == null) {
                content = child;
                if (child instanceof RecyclerView) {
                    ((RecyclerView) child).addOnScrollListener(scrollListener);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isHeader = header != null && child == header.getView();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), isHeader
                    ? MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop();
            if (header != null && child == header.getView()) {
                top -= child.getMeasuredHeight();
            }
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && state == RefreshState.None && content != null) {
                    if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                        dragging = true;
                        setState(RefreshState.PullDownToRefresh);
                    } else if (dy < -touchSlop && canLoadmore() && !content.canScrollVertically(1)) {
                        dragging = true;
                        setState(RefreshState.PullUpToLoad);
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return enableRefresh || canLoadmore();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                float next = spinner + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                moveSpinner(state == RefreshState.PullDownToRefresh ? Math.max(0, next) : Math.min(0, next));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (state == RefreshState.PullDownToRefresh && spinner >= triggerDistance) {
            startRefresh();
        } else if (state == RefreshState.PullUpToLoad && -spinner >= triggerDistance) {
            moveSpinner(0);
            startLoadmore();
        } else {
            if (header != null && spinner > 0) {
                header.onReleasing(spinner / triggerDistance, (int) spinner, triggerDistance, triggerDistance);
            }
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    private void moveSpinner(float value) {
        spinner = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
        if (header != null && value > 0 && state == RefreshState.PullDownToRefresh) {
            header.onPullingDown(value / triggerDistance, (int) value, triggerDistance, triggerDistance);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null && old != newState) {
            header.onStateChanged(this, old, newState);
        }
    }

    private boolean canLoadmore() {
        return enableLoadmore && !loadmoreFinished;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveSpinner(header != null ? triggerDistance : 0);
        if (header != null) {
            header.onRefreshReleased(this, triggerDistance, triggerDistance);
            header.onStartAnimator(this, triggerDistance, triggerDistance);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            int delay = header != null ? header.onFinish(this, true) : 0;
            setState(RefreshState.None);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == RefreshState.None) {
                        moveSpinner(0);
                    }
                }
            }, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        finishLoadmore();
        return setLoadmoreFinished(true);
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        // The refresh starts at once, without the pull-down animation that SmartRefreshLayout
        // plays before it.
        startRefresh();
        return true;
    }
}
