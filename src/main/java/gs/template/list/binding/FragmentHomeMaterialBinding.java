/*
 * Base binding for the fragment_home_material layout. It holds final references to eight views and
 * a bindable HomeMaterialViewModel, and leaves setViewModel to a subclass. The static inflate
 * methods inflate the layout through DataBindingUtil, which asks the registered mapper for a
 * binding, and cast the result to this type. For this layout the mapper builds
 * FragmentHomeMaterialBindingImpl.
 */
package gs.template.list.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.InheritedTabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gs.template.list.R;
import gs.template.list.home.HomeMaterialViewModel;
import gs.template.list.widget.MultiStatusView;

public abstract class FragmentHomeMaterialBinding extends ViewDataBinding {

  @NonNull
  public final InheritedTabLayout tabLayout;

  @NonNull
  public final ViewPager homeViewPager;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageView noDataIconHome;

  @NonNull
  public final MultiStatusView reloadView;

  @NonNull
  public final View statusBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout titleBar;

  /**
   * Written by the subclass's setViewModel; this class declares no getter for it.
   */
  @Bindable
  protected HomeMaterialViewModel viewModel;

  /**
   * localFieldCount is the number of observable fields the subclass tracks; the Impl passes 0.
   * Arguments are positional, and the two ImageViews share a type, so swapping them still
   * compiles.
   */
  protected FragmentHomeMaterialBinding(DataBindingComponent component, View root, int localFieldCount,
      InheritedTabLayout tabLayout, ViewPager homeViewPager, ImageView moreButton,
      ImageView noDataIconHome, MultiStatusView reloadView, View statusBar, TextView title,
      FrameLayout titleBar) {
    super(component, root, localFieldCount);
    this.tabLayout = tabLayout;
    this.homeViewPager = homeViewPager;
    this.moreButton = moreButton;
    this.noDataIconHome = noDataIconHome;
    this.reloadView = reloadView;
    this.statusBar = statusBar;
    this.title = title;
    this.titleBar = titleBar;
  }

  public abstract void setViewModel(@Nullable HomeMaterialViewModel viewModel);

  @NonNull
  public static FragmentHomeMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast holds because the mapper returns FragmentHomeMaterialBindingImpl, a subclass, for
    // this layout.
    return (FragmentHomeMaterialBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_home_material, root, attachToRoot, component);
  }
}
