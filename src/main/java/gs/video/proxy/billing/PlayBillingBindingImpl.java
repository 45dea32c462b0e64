/*
 * Binds the purchase screen layout to an ActivityPurchaseBinding. mapBindings fills a 13-slot
 * array from the root view: slot 0 holds the root ConstraintLayout and slots 1 to 12 hold the
 * views whose ids are listed in sViewsWithIds. The private constructor casts those slots into the
 * superclass fields. Dirty flags are guarded by locking on the instance: invalidateAll sets them
 * and schedules a rebind, and executeBindings clears them and rebinds any inflated stub layouts.
 */
package gs.video.proxy.billing;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import gs.video.proxy.R;
import gs.video.proxy.databinding.ActivityPurchaseBinding;

public class PlayBillingBindingImpl extends ActivityPurchaseBinding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id is mapped to its slot in the bindings array; slot 0 is kept for the root, which
        // is why the 12 ids start at 1 and 13 is passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.play_billing_root, 2);
        sViewsWithIds.put(R.id.sub_fragment_top, 3);
        sViewsWithIds.put(R.id.purchase_recyclerview, 4);
        sViewsWithIds.put(R.id.purchase_button, 5);
        sViewsWithIds.put(R.id.ad_text_1, 6);
        sViewsWithIds.put(R.id.ad_text_2, 7);
        sViewsWithIds.put(R.id.purchase_detail_viewstub, 8);
        sViewsWithIds.put(R.id.purchase_detail_bottom_viewstub, 9);
        sViewsWithIds.put(R.id.privacy_policy, 10);
        sViewsWithIds.put(R.id.line, 11);
        sViewsWithIds.put(R.id.sub_policy, 12);
    }
    /**
     * Nonzero means bindings are pending; it starts with every bit set, and invalidateAll then
     * narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout containerLayout;

    public PlayBillingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root_) {
        // The array has to be built inside the this(...) call because nothing may run before a
        // delegated constructor.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 13, sIncludes, sViewsWithIds));
    }
    private PlayBillingBindingImpl(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // Arguments must follow the superclass parameter order, not slot order, so the slot-9 stub
        // comes before the slot-8 stub; 0 means no observable fields are tracked.
        super(bindingComponent, root_, 0
            , (gs.template.util.widget.SpecialTextView) bindings[6]
            , (gs.template.util.widget.SpecialTextView) bindings[7]
            , (View) bindings[11]
            , (ConstraintLayout) bindings[2]
            , (gs.template.util.widget.SpecialTextView) bindings[10]
            , (gs.video.proxy.widget.PurchaseButton) bindings[5]
            , new ViewStubProxy((ViewStub) bindings[9])
            , new ViewStubProxy((ViewStub) bindings[8])
            , (RecyclerView) bindings[4]
            , (NestedScrollView) bindings[1]
            , (FrameLayout) bindings[3]
            , (gs.template.util.widget.SpecialTextView) bindings[12]
            );
        this.containerLayout = (ConstraintLayout) bindings[0];
        // Clears the root container's tag; setRootTag below then records this binding on root_.
        this.containerLayout.setTag(null);
        // Linking each proxy to this binding lets a stub layout inflated later be rebound from
        // executeBindings.
        this.purchaseDetailBottomViewstub.setContainingBinding(this);
        this.purchaseDetailViewstub.setContainingBinding(this);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the only flag set here; any nonzero value makes hasPendingBindings return
            // true.
            mDirtyFlags = 0x2L;
        }
        // Called after the lock is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // BR.viewmodel = 1 (see DataBinderMapperImpl.BindingKeys)
        if (1 == variableId) {
            setViewModel((gs.video.proxy.viewmodel.BillingViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable gs.video.proxy.viewmodel.BillingViewModel viewModel) {
        // Only stores the model: no flag is set and no rebind is requested.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under one lock, so a change made during binding sets them
            // again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A stub that has not been inflated has no binding and is skipped.
        if (this.purchaseDetailBottomViewstub.getBinding() != null) {
            executeBindingsOn(this.purchaseDetailBottomViewstub.getBinding());
        }if (this.purchaseDetailViewstub.getBinding() != null) {
            executeBindingsOn(this.purchaseDetailViewstub.getBinding());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never asks for a rebind.
        return false;
    }

}
