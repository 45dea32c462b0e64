/*
 * Base binding for fragment_home_material_sub_new. It holds final references to the list, refresh
 * and status views, plus two ViewStubProxy wrappers for placeholder stubs that inflate later.
 * setViewModel for HomeMaterialSubViewModel is left to FragmentHomeMaterialSubNewBindingImpl,
 * which the mapper builds for this layout. The inflate overloads go through DataBindingUtil and
 * cast the result to this type.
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

public abstract class FragmentHomeMaterialSubNewBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView materialRecyclerView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final YYImageView noDataIcon;

  /**
   * A proxy stands in for the stub because the real placeholder view exists only after inflation;
   * until then the proxy's binding is null.
   */
  @NonNull
  public final ViewStubProxy placeholderLayout;

  @NonNull
  public final ViewStubProxy placeholderLayoutV2;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final MultiStatusView reloadView;

  @Bindable
  protected HomeMaterialSubViewModel viewModel;

  /**
   * Arguments are positional, and the two ViewStubProxy arguments are adjacent and of the same
   * type, so swapping them compiles but exchanges placeholderLayout and placeholderLayoutV2.
   */
  protected FragmentHomeMaterialSubNewBinding(DataBindingComponent component, View root, int localFieldCount,
      RecyclerView materialRecyclerView, TextView statusText, YYImageView noDataIcon,
      ViewStubProxy placeholderLayout, ViewStubProxy placeholderLayoutV2, SmartRefreshLayout refreshLayout,
      MultiStatusView reloadView) {
    super(component, root, localFieldCount);
    this.materialRecyclerView = materialRecyclerView;
    this.statusText = statusText;
    this.noDataIcon = noDataIcon;
    this.placeholderLayout = placeholderLayout;
    this.placeholderLayoutV2 = placeholderLayoutV2;
    this.refreshLayout = refreshLayout;
    this.reloadView = reloadView;
  }

  public abstract void setViewModel(@Nullable HomeMaterialSubViewModel viewModel);

  @NonNull
  public static FragmentHomeMaterialSubNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeMaterialSubNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast holds because the mapper returns FragmentHomeMaterialSubNewBindingImpl, a subclass,
    // for this layout.
    return (FragmentHomeMaterialSubNewBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_home_material_sub_new, root, attachToRoot, component);
  }
}
