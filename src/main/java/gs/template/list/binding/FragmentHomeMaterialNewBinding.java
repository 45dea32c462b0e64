/*
 * Base binding for the fragment_home_material_new layout, extending LifecycleViewDataBinding. It
 * keeps final references to eight views and a bindable HomeMaterialViewModel with a getter, and
 * leaves setViewModel abstract. The inflate overloads inflate the layout through DataBindingUtil
 * and cast whatever the registered mapper returns to this type.
 */
package gs.template.list.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.LifecycleViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.InheritedTabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gs.template.list.R;
import gs.template.list.home.HomeMaterialViewModel;
import gs.template.list.widget.MultiStatusView;

public abstract class FragmentHomeMaterialNewBinding extends LifecycleViewDataBinding {

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final InheritedTabLayout homeTabLayout;

  @NonNull
  public final ViewPager homeViewPager;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageView noDataIconHome;

  @NonNull
  public final MultiStatusView reloadView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView noDataIcon;

  @Bindable
  protected HomeMaterialViewModel viewModel;

  /**
   * The parameter named tabLayout is stored as homeTabLayout. Arguments are positional, and the
   * three ImageViews (moreButton, noDataIconHome, noDataIcon) are not adjacent, so a misordered
   * call still compiles.
   */
  protected FragmentHomeMaterialNewBinding(DataBindingComponent component, View root, int localFieldCount,
      AppBarLayout appBarLayout, InheritedTabLayout tabLayout, ViewPager homeViewPager,
      ImageView moreButton, ImageView noDataIconHome, MultiStatusView reloadView,
      ConstraintLayout contentLayout, ImageView noDataIcon) {
    super(component, root, localFieldCount);
    this.appBarLayout = appBarLayout;
    this.homeTabLayout = tabLayout;
    this.homeViewPager = homeViewPager;
    this.moreButton = moreButton;
    this.noDataIconHome = noDataIconHome;
    this.reloadView = reloadView;
    this.contentLayout = contentLayout;
    this.noDataIcon = noDataIcon;
  }

  public abstract void setViewModel(@Nullable HomeMaterialViewModel viewModel);

  @Nullable
  public HomeMaterialViewModel getViewModel() {
    // Null until a subclass's setViewModel stores a model.
    return viewModel;
  }

  @NonNull
  public static FragmentHomeMaterialNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeMaterialNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // For this layout the mapper builds HomeFragmentBinding, so the cast succeeds only if that
    // class is a FragmentHomeMaterialNewBinding.
    return (FragmentHomeMaterialNewBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_home_material_new, root, attachToRoot, component);
  }
}
