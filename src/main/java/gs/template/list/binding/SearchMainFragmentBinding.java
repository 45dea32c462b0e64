/*
 * Base binding for search_main_fragment. It holds final references to a search title bar, a tab
 * layout and a view pager, plus a bindable SearchViewModel with a getter and an abstract setter.
 * The inflate overloads inflate the layout through DataBindingUtil and cast the returned binding
 * to this type.
 */
package gs.template.list.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.LifecycleViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.InheritedTabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.template.list.R;
import gs.template.list.home.search.SearchEditTitleBarLayout;
import gs.template.list.home.search.SearchViewModel;

public abstract class SearchMainFragmentBinding extends LifecycleViewDataBinding {

  @NonNull
  public final SearchEditTitleBarLayout titleBar;

  @NonNull
  public final InheritedTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  @Bindable
  protected SearchViewModel viewModel;

  protected SearchMainFragmentBinding(DataBindingComponent component, View root, int localFieldCount,
      SearchEditTitleBarLayout titleBar, InheritedTabLayout tabLayout, ViewPager viewPager) {
    super(component, root, localFieldCount);
    this.titleBar = titleBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable SearchViewModel viewModel);

  @Nullable
  public SearchViewModel getViewModel() {
    // Null until a subclass's setViewModel stores a model.
    return viewModel;
  }

  @NonNull
  public static SearchMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SearchMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // For this layout the mapper builds SearchFragmentBinding, so the cast succeeds only if that
    // class extends this one.
    return (SearchMainFragmentBinding)DataBindingUtil.inflate(inflater, R.layout.search_main_fragment, root, attachToRoot, component);
  }
}
