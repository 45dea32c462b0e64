/*
 * Declares the binding for the fragment_home_material_sub layout. Public final fields expose its
 * views, a bindable field holds the HomeMaterialSubViewModel, and subclasses supply setViewModel.
 * The static inflate methods ask DataBindingUtil to inflate that layout and cast the binding it
 * returns.
 */
package gs.template.list.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import gs.template.list.R;
import gs.template.list.home.HomeMaterialSubViewModel;
import gs.template.list.widget.MultiStatusView;
import gs.template.util.memoryrecycle.views.YYImageView;

public abstract class HomeMaterialSubBinding extends ViewDataBinding {
    /**
     * Read by getViewModel; it stays null until a subclass stores a model.
     */
    @Bindable
    protected HomeMaterialSubViewModel viewModel;
    // views
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final YYImageView imageView;
    @NonNull
    public final ViewStubProxy placeholderLayout;
    @NonNull
    public final ViewStubProxy placeholderLayoutV2;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final MultiStatusView loadingView;

    /**
     * The parameter names differ from the fields they fill, so each view is placed by position:
     * the Nth view argument goes to the Nth assignment below.
     */
    protected HomeMaterialSubBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, RecyclerView materialRecyclerView, TextView memoryPan, YYImageView noDataIcon, ViewStubProxy placeholderLayout, ViewStubProxy placeholderLayoutV2, SmartRefreshLayout refreshLayout, MultiStatusView reloadView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = materialRecyclerView;
        this.titleText = memoryPan;
        this.imageView = noDataIcon;
        this.placeholderLayout = placeholderLayout;
        this.placeholderLayoutV2 = placeholderLayoutV2;
        this.refreshLayout = refreshLayout;
        this.loadingView = reloadView;
    }
    /**
     * Implementations decide whether storing a model also schedules a rebind.
     */
    public abstract void setViewModel(@Nullable HomeMaterialSubViewModel ViewModel);

    @Nullable
    public HomeMaterialSubViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Uses the app-wide default DataBindingComponent, which may be null.
     */
    @NonNull
    public static HomeMaterialSubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HomeMaterialSubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast throws ClassCastException if the binding built for this layout is not a
        // HomeMaterialSubBinding.
        return (HomeMaterialSubBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_home_material_sub, root, attachToRoot, bindingComponent);
    }

}
