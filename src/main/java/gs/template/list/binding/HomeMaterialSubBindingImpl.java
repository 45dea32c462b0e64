/*
 * Concrete binding for the fragment_home_material_sub layout. The constructor finds its views with
 * mapBindings, wraps the two ViewStubs in ViewStubProxy objects linked back to this binding, and
 * queues a first binding pass. Storing a view model neither sets a dirty bit nor requests a
 * rebind, and no view reads it. As a result, executeBindings only clears the flags and runs the
 * pending bindings of any layouts already inflated from the stubs.
 */
package gs.template.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import gs.template.list.ListModes;
import gs.template.list.R;
import gs.template.list.home.HomeMaterialSubViewModel;
import gs.template.list.widget.MultiStatusView;
import gs.template.util.memoryrecycle.views.YYImageView;

public class HomeMaterialSubBindingImpl extends HomeMaterialSubBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Every view except the root is found by id; the numbers are slots in the bindings array,
        // and slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.material_recycler_view, 2);
        sViewsWithIds.put(R.id.reload_view, 3);
        sViewsWithIds.put(R.id.no_data_icon, 4);
        sViewsWithIds.put(R.id.placeholder_layout, 5);
        sViewsWithIds.put(R.id.placeholder_layout_v2, 6);
        sViewsWithIds.put(R.id.memory_pan, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;

    public HomeMaterialSubBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the seven mapped ids plus the root ConstraintLayout at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, sViewsWithIds));
    }
    private HomeMaterialSubBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each ViewStub is wrapped while still uninflated, so the proxy can later report the view
        // and binding produced by inflation.
        super(bindingComponent, root, 0
        , (RecyclerView) bindings[2]
        , (TextView) bindings[7]
        , (YYImageView) bindings[4]
        , new ViewStubProxy((ViewStub) bindings[5])
        , new ViewStubProxy((ViewStub) bindings[6])
        , (SmartRefreshLayout) bindings[1]
        , (MultiStatusView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Linking each proxy to this binding means that a layout inflated from a stub is bound
        // with this binding's DataBindingComponent.
        this.placeholderLayout.setContainingBinding(this);
        this.placeholderLayoutV2.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class sets; executeBindings clears it without testing
                // it.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so the switch has no cases
        // and the result is always false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // the layout's one variable, viewModel (BR 1)
        if (ListModes.MODE_EDIT == variableId) {
            setViewModel((HomeMaterialSubViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable HomeMaterialSubViewModel ViewModel) {
        // Only stores the model. There is no bit for it here, so nothing is scheduled and
        // notifyPropertyChanged is not called.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // getBinding stays null until the stub has inflated a layout that has a binding, so stubs
        // not yet shown are skipped. executeBindingsOn runs that child binding's own pending work.
        if (placeholderLayout.getBinding() != null) {
            executeBindingsOn(placeholderLayout.getBinding());
        }
        if (placeholderLayoutV2.getBinding() != null) {
            executeBindingsOn(placeholderLayoutV2.getBinding());
        }
    }
}
