/*
 * Gives editor pages one fixed setup order. onCreateView inflates the subclass layout into
 * rootView, and onViewCreated then runs the hooks once the view exists. isActive() tells callbacks
 * whether the page is still attached to a live activity.
 */
package gs.template.edit.videoeditor.base.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base of the editor pages: inflates getLayoutId() into rootView, then runs the hooks
 * initView, initObservers and prepareMaterial once the view exists.
 */
public abstract class BaseFragmentWrapper extends Fragment {

    protected View rootView;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks run after rootView exists, so they may look views up in it.
        initView();
        initObservers();
        prepareMaterial();
    }

    protected void initView() {
    }

    protected void initObservers() {
    }

    protected void prepareMaterial() {
    }

    public boolean isActive() {
        // False once detached, removed, or while the host activity is finishing.
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }
}
