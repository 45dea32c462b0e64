/*
 * Declares the binding type for the video list layout. It holds final references to two image
 * views, the root layout, a shadow view, a recycler view and three view-stub proxies, all set once
 * in the constructor. It also holds a bindable view-model field that subclasses assign through
 * setViewModel.
 */
package gs.video.proxy.billing;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import gs.video.proxy.viewmodel.BillingViewModel;

public abstract class VideoListBinding extends ViewDataBinding {

    // fields
    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageView muteMusic;

    @NonNull
    public final ConstraintLayout videoRoot;

    @NonNull
    public final View shadow;

    @NonNull
    public final RecyclerView videoRecyclerView;

    /**
     * Each stub is wrapped so its layout can be inflated later; until then the proxy's getBinding
     * returns null.
     */
    @NonNull
    public final ViewStubProxy viewStubStyleOne;

    @NonNull
    public final ViewStubProxy viewStubStyleThree;

    @NonNull
    public final ViewStubProxy viewStubStyleTwo;

    /**
     * Protected so the subclass can assign it in setViewModel.
     */
    @android.databinding.Bindable
    protected BillingViewModel viewModel;

    /**
     * Views are stored exactly as passed, so callers must follow this parameter order, in which
     * the style-three stub comes before the style-two stub; localFieldCount goes to
     * ViewDataBinding as the number of observable fields tracked.
     */
    protected VideoListBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
                              ImageView backImage, ImageView muteMusic, ConstraintLayout videoRoot, View shadow, RecyclerView videoRecyclerView, ViewStubProxy viewStubStyleOne , ViewStubProxy viewStubStyleThree, ViewStubProxy viewStubStyleTwo) {
        super(bindingComponent, root_, localFieldCount);
        this.backImage = backImage;
        this.muteMusic = muteMusic;
        this.videoRoot = videoRoot;
        this.shadow = shadow;
        this.videoRecyclerView = videoRecyclerView;
        this.viewStubStyleOne = viewStubStyleOne;
        this.viewStubStyleThree = viewStubStyleThree;
        this.viewStubStyleTwo = viewStubStyleTwo;
    }

    public abstract void setViewModel(@Nullable gs.video.proxy.viewmodel.BillingViewModel viewModel);

}
