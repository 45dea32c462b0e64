/*
 * Concrete binding for fragment_home_material. mapBindings walks the inflated tree once and fills
 * a nine-slot array: slot 0 is the root and slots 1 to 8 hold the views listed in sViewsWithIds.
 * The constructor passes those slots to the base class. The single long mDirtyFlags, guarded by
 * synchronized(this), records that a rebind is pending; invalidateAll sets it and executeBindings
 * clears it.
 */
package gs.template.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.InheritedTabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gs.template.list.ListModes;
import gs.template.list.R;
import gs.template.list.home.HomeMaterialViewModel;
import gs.template.list.widget.MultiStatusView;

public class FragmentHomeMaterialBindingImpl extends FragmentHomeMaterialBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Values are slot indexes into the bindings array, so each must stay below the count of 9
        // passed to mapBindings.
        sViewsWithIds.put(R.id.status_bar, 1);
        sViewsWithIds.put(R.id.title_bar, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.more_btn, 4);
        sViewsWithIds.put(R.id.home_tab_layout, 5);
        sViewsWithIds.put(R.id.home_view_pager, 6);
        sViewsWithIds.put(R.id.reload_view, 7);
        sViewsWithIds.put(R.id.no_data_icon_home, 8);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public FragmentHomeMaterialBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentHomeMaterialBindingImpl(DataBindingComponent component, View root,
                                            Object[] bindings) {
        // Slot order is not argument order; for example, tabLayout takes slot 5 (home_tab_layout)
        // and statusBar takes slot 1.
        super(component, root, 0
                , (InheritedTabLayout) bindings[5]
                , (ViewPager) bindings[6]
                , (ImageView) bindings[4]
                , (ImageView) bindings[8]
                , (MultiStatusView) bindings[7]
                , (View) bindings[1]
                , (TextView) bindings[3]
                , (FrameLayout) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The layout tag string was only needed by the mapper, so it is cleared; setRootTag then
        // links the root view to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings.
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
            setViewModel((HomeMaterialViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable HomeMaterialViewModel viewModel) {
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
            // The flags are read and reset under the lock, so a concurrent invalidateAll lands
            // either before or after this reset and is never half applied.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
