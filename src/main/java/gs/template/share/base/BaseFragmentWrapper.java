package gs.template.share.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the share screen's result fragments. It wraps the subclass layout together with a
 * loading indicator, and runs initView, initData, setRetryListener and loadContent once the view
 * exists. The host activity hands share taps on through share(View).
 */
public abstract class BaseFragmentWrapper extends Fragment {

    protected String biName;

    private View contentView;
    private ProgressBar loadingView;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected void initData() {
    }

    protected void setRetryListener() {
    }

    public void loadContent() {
    }

    protected void clearViewState() {
    }

    /**
     * A share target of the host screen was tapped.
     */
    public void onShareClick(View view) {
    }

    /**
     * Returns true when the fragment handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void share(View view) {
        if (isActive()) {
            onShareClick(view);
        }
    }

    /**
     * Stops a running export; subclasses that export override it.
     */
    public void cancelExport() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        contentView = inflater.inflate(getLayoutResId(), root, false);
        root.addView(contentView);
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        setRetryListener();
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewState();
    }

    public View findView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * True while the fragment is attached to a live activity and has its view.
     */
    public boolean isActive() {
        FragmentActivity activity = getActivity();
        return isAdded() && !isDetached() && getView() != null
                && activity != null && !activity.isFinishing();
    }

    /**
     * Suffix that keeps saved result files apart: the current time in milliseconds.
     */
    protected String getNameSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }
}
