/*
 * Binds the search fragment layout to a SearchViewModel and shows or hides its ViewPager from the
 * view model's showResult LiveData. setViewModel and a change in that LiveData each set a dirty
 * bit and lead to a rebind. executeBindings reads the current LiveData and registers it in
 * observed slot 0, so later value changes arrive through onFieldChange. It then makes the pager
 * visible only when the value is true.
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

import gs.template.list.ListModes;
import gs.template.list.R;
import gs.template.list.home.search.SearchEditTitleBarLayout;
import gs.template.list.home.search.SearchViewModel;

public class SearchFragmentBinding extends SearchMainFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the title bar and the tab layout are found by id; slot 0 (the root) and slot 1 (the
        // ViewPager) are found by binding tag.
        sViewsWithIds.put(R.id.search_title_bar, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;

    public SearchFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }
    private SearchFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observed slot 0 for the showResult LiveData.
        super(bindingComponent, root, 1
        , (SearchEditTitleBarLayout) bindings[2]
        , (InheritedTabLayout) bindings[3]
        , (ViewPager) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewPager.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits: 0x1 means the LiveData value changed, 0x2 means the view model was
                // replaced, and 0x4 means a full invalidation; executeBindings tests all three
                // with the mask 0x7.
                dirtyFlags = 0x4L;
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
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only slot in use; it is registered by updateLiveDataRegistration
                // in executeBindings.
                return onChangeStatus((android.arch.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatus(android.arch.lifecycle.LiveData<Boolean> Status, int fieldId) {
        switch (fieldId) {
            // Returning true tells the base class the change matters, so it requests a rebind;
            // other field ids are ignored.
            case ListModes.MODE_NORMAL: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // the layout's one variable, viewModel (BR 1)
        if (ListModes.MODE_EDIT == variableId) {
            setViewModel((SearchViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable SearchViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(ListModes.MODE_EDIT);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SearchViewModel ViewModel = this.viewModel;
        int viewPagerVisibility = 0;
        if ((dirtyFlags & 0x7L) != 0) {
            Boolean statusValue = null;
            android.arch.lifecycle.LiveData<Boolean> Status;
            if (ViewModel != null) {
                // The LiveData is fetched again on every pass, so after the view model is replaced
                // its LiveData takes over the slot.
                Status = ViewModel.getShowResult();
            } else {
                Status = null;
            }
            // Replaces whatever slot 0 observed before; passing null when there is no view model
            // stops observing the old LiveData.
            updateLiveDataRegistration(0, Status);

            // safeUnbox turns a null value into false. Example: a null view model or an unset
            // LiveData gives false, so the pager becomes INVISIBLE; a value of true leaves
            // viewPagerVisibility at 0, which is View.VISIBLE.
            boolean showResult = ViewDataBinding.safeUnbox(Status != null ? Status.getValue() : statusValue);
            if ((dirtyFlags & 0x7L) != 0) {
                if (showResult) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            if (!showResult) {
                // INVISIBLE rather than GONE keeps the pager's space in the layout.
                viewPagerVisibility = View.INVISIBLE;
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.viewPager.setVisibility(viewPagerVisibility);
        }
    }
}
