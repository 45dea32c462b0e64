// Replacement for the members the 3.x data-binding runtime has on ViewDataBinding and the served runtime 1.3.1
// lacks: a lifecycle owner (set by setLifecycleOwner; bindings wait until it is started) and LiveData fields
// (updateLiveDataRegistration: a change of the LiveData's value calls onFieldChange and rebinds). Bindings that
// call these members extend this class instead of ViewDataBinding.
package android.databinding;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.util.SparseArray;
import android.view.View;

public abstract class LifecycleViewDataBinding extends ViewDataBinding {
    private LifecycleOwner lifecycleOwner;
    private final SparseArray<LiveDataListener> liveDataListeners = new SparseArray<>();
    private final GenericLifecycleObserver onStartListener = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                executePendingBindings();
            }
        }
    };

    protected LifecycleViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(onStartListener);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(onStartListener);
        }
        for (int i = 0; i < liveDataListeners.size(); i++) {
            liveDataListeners.valueAt(i).observe();
        }
    }

    /** Observes liveData as local field localFieldId (null drops the field); true when the registration changed. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        LiveDataListener old = liveDataListeners.get(localFieldId);
        if (old != null) {
            if (old.liveData == liveData) {
                return false;
            }
            old.liveData.removeObserver(old);
            liveDataListeners.remove(localFieldId);
        }
        if (liveData == null) {
            return old != null;
        }
        LiveDataListener listener = new LiveDataListener(localFieldId, liveData);
        liveDataListeners.put(localFieldId, listener);
        listener.observe();
        return true;
    }

    @Override
    protected void requestRebind() {
        if (lifecycleOwner != null
                && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return; // executePendingBindings runs on start
        }
        super.requestRebind();
    }

    private final class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        final LiveData<Object> liveData;

        @SuppressWarnings("unchecked")
        LiveDataListener(int localFieldId, LiveData<?> liveData) {
            this.localFieldId = localFieldId;
            this.liveData = (LiveData<Object>) liveData;
        }

        void observe() {
            liveData.removeObserver(this);
            if (lifecycleOwner != null) {
                liveData.observe(lifecycleOwner, this);
            }
        }

        @Override
        public void onChanged(Object value) {
            if (onFieldChange(localFieldId, liveData, 0)) {
                requestRebind();
            }
        }
    }
}
