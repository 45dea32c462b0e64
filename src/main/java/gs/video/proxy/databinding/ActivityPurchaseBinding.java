/*
 * Abstract binding of the purchase page layout. It holds one final reference per exposed view,
 * plus the bindable BillingViewModel, and leaves setViewModel to a concrete subclass. The
 * constructor passes the component, root and field count to ViewDataBinding, then stores each view
 * it is given.
 */
package gs.video.proxy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import gs.template.util.widget.SpecialTextView;
import gs.video.proxy.viewmodel.BillingViewModel;
import gs.video.proxy.widget.PurchaseButton;

public abstract class ActivityPurchaseBinding extends ViewDataBinding {

    // fields
    @NonNull
    public final SpecialTextView adText1;

    @NonNull
    public final SpecialTextView adText2;

    @NonNull
    public final View line;

    @NonNull
    public final ConstraintLayout playBillingRoot;

    @NonNull
    public final SpecialTextView privacyPolicy;

    /**
     * Its pulse runs only between its onResume and onPause calls and is stopped again on detach,
     * so the page has to forward both.
     */
    @NonNull
    public final PurchaseButton purchaseButton;

    /**
     * A ViewStubProxy wraps a ViewStub, so the detail layout behind it is not in the view tree
     * until the stub is inflated.
     */
    @NonNull
    public final ViewStubProxy purchaseDetailBottomViewstub;

    @NonNull
    public final ViewStubProxy purchaseDetailViewstub;

    @NonNull
    public final RecyclerView purchaseRecyclerview;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final FrameLayout subFragmentTop;

    @NonNull
    public final SpecialTextView subPolicy;

    /**
     * Protected so that the concrete subclass can read the model when it evaluates the layout's
     * expressions; it is assigned through setViewModel.
     */
    @android.databinding.Bindable
    protected BillingViewModel viewModel;

    protected ActivityPurchaseBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
                              SpecialTextView adText1, SpecialTextView adText2, View line, ConstraintLayout playBillingRoot, SpecialTextView privacyPolicy, PurchaseButton purchaseButton, ViewStubProxy purchaseDetailBottomViewstub , ViewStubProxy purchaseDetailViewstub, RecyclerView purchaseRecyclerview, NestedScrollView scrollView, FrameLayout subFragmentTop, SpecialTextView subPolicy) {
        // localFieldCount is the number of observable fields the concrete binding tracks; the
        // views are only stored after ViewDataBinding is set up.
        super(bindingComponent, root_, localFieldCount);
        this.adText1 = adText1;
        this.adText2 = adText2;
        this.line = line;
        this.playBillingRoot = playBillingRoot;
        this.privacyPolicy = privacyPolicy;
        this.purchaseButton = purchaseButton;
        this.purchaseDetailBottomViewstub = purchaseDetailBottomViewstub;
        this.purchaseDetailViewstub = purchaseDetailViewstub;
        this.purchaseRecyclerview = purchaseRecyclerview;
        this.scrollView = scrollView;
        this.subFragmentTop = subFragmentTop;
        this.subPolicy = subPolicy;
    }

    /**
     * Accepts null; how the model then reaches the views is left to the concrete subclass.
     */
    public abstract void setViewModel(@Nullable gs.video.proxy.viewmodel.BillingViewModel viewModel);

}
