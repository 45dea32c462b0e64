/*
 * Concrete binding for fragment_home_material_sub_new. mapBindings fills an eight-slot array, with
 * slot 0 for the root and slots 1 to 7 for the ids in sViewsWithIds. The constructor wraps the two
 * placeholder ViewStubs in proxies that it ties to this binding. mDirtyFlags, guarded by
 * synchronized(this), marks a pending rebind; executeBindings clears it and then runs the pending
 * bindings of any placeholder layout already inflated.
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

public class FragmentHomeMaterialSubNewBindingImpl extends FragmentHomeMaterialSubNewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.material_recycler_view, 2);
        sViewsWithIds.put(R.id.reload_view, 3);
        sViewsWithIds.put(R.id.no_data_icon, 4);
        sViewsWithIds.put(R.id.placeholder_layout, 5);
        sViewsWithIds.put(R.id.placeholder_layout_v2, 6);
        // memory_pan fills slot 7, which the constructor passes on as statusText.
        sViewsWithIds.put(R.id.memory_pan, 7);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public FragmentHomeMaterialSubNewBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 8 slots are the root plus the seven ids above, so every slot value in sViewsWithIds
        // must stay below 8.
        this(component, root, mapBindings(component, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentHomeMaterialSubNewBindingImpl(DataBindingComponent component, View root,
                                                  Object[] bindings) {
        // Each slot is cast to its expected view type here, so an id placed on a different kind of
        // view fails with ClassCastException during construction.
        super(component, root, 0
                , (RecyclerView) bindings[2]
                , (TextView) bindings[7]
                , (YYImageView) bindings[4]
                ,new ViewStubProxy((ViewStub) bindings[5])
                ,new ViewStubProxy((ViewStub) bindings[6])
                , (SmartRefreshLayout) bindings[1]
                , (MultiStatusView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The proxies only exist once the super call returns, and linking them here, before any
        // stub can inflate, lets layouts inflated from the stubs be bound with this binding's
        // component.
        this.placeholderLayout.setContainingBinding(this);
        this.placeholderLayoutV2.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings resets
            // it to 0.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // the layout's one variable, viewModel (BR 1)
        if (ListModes.MODE_EDIT == variableId) {
            // A value of another type throws ClassCastException here instead of returning false.
            setViewModel((HomeMaterialSubViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable HomeMaterialSubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // getBinding stays null while a stub is not inflated, so only inflated placeholders are
        // rebound, each after this binding's own flags have been cleared.
        if (placeholderLayout.getBinding() != null) {
            executeBindingsOn(placeholderLayout.getBinding());
        }
        if (placeholderLayoutV2.getBinding() != null) {
            executeBindingsOn(placeholderLayoutV2.getBinding());
        }
    }
}
