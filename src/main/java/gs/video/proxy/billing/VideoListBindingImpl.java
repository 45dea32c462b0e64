/*
 * Binds the video list layout to VideoListBinding. mapBindings fills an 8-slot array from the
 * root: slot 0 is the root ConstraintLayout and slots 1 to 7 come from sViewsWithIds. The
 * constructor casts these into the superclass fields and links the three stub proxies back to this
 * binding. Pending work is tracked by dirty flags under the instance lock; executeBindings clears
 * them and rebinds each stub that has been inflated.
 */
package gs.video.proxy.billing;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import gs.video.proxy.R;

public class VideoListBindingImpl extends VideoListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Seven ids take slots 1 to 7, and with the root in slot 0 this gives the size 8 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.video_recyclerview, 1);
        sViewsWithIds.put(R.id.shadow, 2);
        sViewsWithIds.put(R.id.viewstub_style_one, 3);
        sViewsWithIds.put(R.id.viewstub_style_two, 4);
        sViewsWithIds.put(R.id.viewstub_style_three, 5);
        sViewsWithIds.put(R.id.back_image, 6);
        sViewsWithIds.put(R.id.mute_music, 7);
    }
    /**
     * Starts with every bit set; invalidateAll in the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public VideoListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private VideoListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The style-three stub (slot 5) is passed before style two (slot 4) to match the
        // superclass parameter order.
        super(bindingComponent, root, 0
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[2]
            , (RecyclerView) bindings[1]
            , new ViewStubProxy((ViewStub) bindings[3])
            , new ViewStubProxy((ViewStub) bindings[5])
            , new ViewStubProxy((ViewStub) bindings[4])
            );
        // Clears the root layout's tag before setRootTag records this binding on root.
        this.videoRoot.setTag(null);
        // Each proxy must know this binding so a layout inflated from it later can be rebound
        // here.
        this.viewStubStyleOne.setContainingBinding(this);
        this.viewStubStyleThree.setContainingBinding(this);
        this.viewStubStyleTwo.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings true until executeBindings clears it.
            mDirtyFlags = 0x2L;
        }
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
        // Stores the model without setting a flag or requesting a rebind.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and clear happen under one lock, so a change made during binding sets the flags
            // again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // An uninflated stub has a null binding and is skipped; each of the three stubs is checked
        // on its own.
        if (this.viewStubStyleOne.getBinding() != null) {
            executeBindingsOn(this.viewStubStyleOne.getBinding());
        }if (this.viewStubStyleThree.getBinding() != null) {
            executeBindingsOn(this.viewStubStyleThree.getBinding());
        }if (this.viewStubStyleTwo.getBinding() != null) {
            executeBindingsOn(this.viewStubStyleTwo.getBinding());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never cause a rebind.
        return false;
    }

}
