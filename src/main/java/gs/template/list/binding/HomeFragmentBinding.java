/*
 * Binds the home fragment layout to a HomeMaterialViewModel. The constructor finds the views
 * through mapBindings, passes them to the superclass and queues a first binding pass. Setting the
 * view model marks a dirty bit and requests a rebind. executeBindings later reads and clears the
 * bits under the instance lock, then installs a click listener on noDataIcon. One
 * HomeClickListener is created lazily, cached in a field and re-pointed at whichever view model is
 * current, so its onClick forwards to that model's onTitleClick.
 */
package gs.template.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.InheritedTabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import gs.template.list.ListModes;
import gs.template.list.R;
import gs.template.list.home.HomeMaterialViewModel;
import gs.template.list.widget.MultiStatusView;

public class HomeFragmentBinding extends FragmentHomeMaterialNewBinding {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array. Slots 0 and 1 are not listed, so
        // mapBindings finds those two views by their binding tags instead of by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 2);
        sViewsWithIds.put(R.id.scrollContainer, 3);
        sViewsWithIds.put(R.id.more_btn, 4);
        sViewsWithIds.put(R.id.home_tab_layout, 5);
        sViewsWithIds.put(R.id.home_view_pager, 6);
        sViewsWithIds.put(R.id.reload_view, 7);
        sViewsWithIds.put(R.id.no_data_icon_home, 8);
    }
    // views
    @NonNull
    private final CoordinatorLayout coordinator;
    // listeners
    private HomeClickListener clickListener;
    // runtime
    private long dirtyFlags = -1;

    public HomeFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: index 0 is the root CoordinatorLayout, 1 is the tagged ImageView, and 2 to 8
        // are the ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, sViewsWithIds));
    }
    private HomeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
        , (AppBarLayout) bindings[2]
        , (InheritedTabLayout) bindings[5]
        , (ViewPager) bindings[6]
        , (ImageView) bindings[4]
        , (ImageView) bindings[8]
        , (MultiStatusView) bindings[7]
        , (ConstraintLayout) bindings[3]
        , (ImageView) bindings[1]
        );
        this.coordinator = (CoordinatorLayout) bindings[0];
        // Clears the binding tags that mapBindings used to find these views; setRootTag then
        // stores this binding on the root view so it can be looked up from that view.
        this.coordinator.setTag(null);
        this.noDataIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 marks a view model change and 0x2 a full invalidation. This is an
                // assignment, not an OR, so a pending 0x1 bit is dropped, but 0x2 alone is enough
                // because executeBindings tests the mask 0x3.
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // the layout's one variable, viewModel (BR 1)
        if (ListModes.MODE_EDIT == variableId) {
            setViewModel((HomeMaterialViewModel) variable);
            return true;
        }
        // Any other variable id returns false, so the caller knows this layout does not declare
        // that variable.
        return false;
    }

    @Override
    public void setViewModel(@Nullable HomeMaterialViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // The bit is set before notifying. requestRebind schedules executeBindings instead of
        // running it now, so several sets in a row are handled in one pass.
        notifyPropertyChanged(ListModes.MODE_EDIT);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setViewModel that arrives during this
        // pass sets fresh bits and gets its own rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HomeClickListener viewModelOnTitleClick = null;
        HomeMaterialViewModel ViewModel = this.viewModel;
        // Example: after the constructor the flags are 0x2, and 0x2 & 0x3 is nonzero. The listener
        // step therefore runs even while the view model is still null; it passes null and clears
        // any click handler.
        if ((dirtyFlags & 0x3L) != 0) {
            if (ViewModel != null) {
                // read listener cache, create it on first use
                HomeClickListener clickListener = this.clickListener;
                if (clickListener == null) {
                    clickListener = new HomeClickListener();
                    this.clickListener = clickListener;
                }
                viewModelOnTitleClick = clickListener.bindViewModel(ViewModel);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.noDataIcon.setOnClickListener(viewModelOnTitleClick);
        }
    }

    // Listener Stub Implementations
    public static class HomeClickListener implements View.OnClickListener {
        /**
         * executeBindings installs this listener only after bindViewModel has been given a
         * non-null model, so onClick has a model to call.
         */
        private HomeMaterialViewModel viewModel;
        /**
         * Returns null for a null model so the caller installs no listener; the field is
         * overwritten in either case.
         */
        public HomeClickListener bindViewModel(HomeMaterialViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onTitleClick(arg0);
        }
    }
}
