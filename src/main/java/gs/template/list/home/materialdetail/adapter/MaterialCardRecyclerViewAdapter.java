/*
 * Binds MaterialItem cards in a BaseQuickAdapter list and turns taps into statistics reports plus
 * editor launches. bindCell reuses a CellViewHolder kept in each view's tag, binds the cell, and
 * sets a click listener that checks subscription state before it reports and opens the item. One
 * VideoPreviewView is created when the adapter attaches to a RecyclerView with the single-item MV
 * layout, handed to bound MV cells, and released on detach. Adding or replacing data recomputes
 * isMixed, which later binds pass to each cell, and loadMoreFail resets the base adapter's private
 * load-more state by reflection.
 */
package gs.template.list.home.materialdetail.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.edit.videoeditor.util.BillingUtil;
import gs.template.list.R;
import gs.template.list.edit.MaterialEditActivity;
import gs.template.list.edit.MaterialEditLauncher;
import gs.template.list.player.SmallVideoPrepareManager;
import gs.template.list.widget.MaterialCardCell;
import gs.template.list.widget.MaterialCardCellLayoutMv;
import gs.template.list.widget.VideoPreviewView;
import gs.template.util.CommonUtils;
import gs.template.util.NetworkUtil;
import gs.template.util.permission.PermissionCallback;
import gs.template.util.permission.RequestPermissionHelper;
import gs.template.util.toast.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mt.service.billing.BillingIntent;
import mt.service.billing.BillingIntentBuilder;
import mt.service.billing.IBillingProxyService;

import tv.athena.klog.api.Logger;

/**
 * 功能：素材列表的RecyclerViewAdapter，提供点击事件。
 * 布局为 R.layout.material_list_card_single_item_layout_mv 时提供视频预览
 */
public class MaterialCardRecyclerViewAdapter extends BaseQuickAdapter {

    private String fromPage;
    public static String placeholderText = "";
    /**
     * One preview shared by all MV cells; it is null before an attach with the MV layout and again
     * after detach.
     */
    private VideoPreviewView videoPreview;
    /**
     * Given to a cell only once, when its holder is first created, so a later change does not
     * reach cells that already exist.
     */
    private float cellRatio;
    private int from;
    /**
     * True when at least one item, or a null entry, is neither video nor gif; it is passed to
     * every cell bind.
     */
    private boolean isMixed;
    /**
     * Optional; it is notified after a plain card tap, as handled in bindCell.
     */
    private ClickListener clickListener;

    @Override
    public void addData(int position, @NonNull Object data) {
        // Routes the base addData through addItem so the mixed flag gets updated; an argument that
        // is not a MaterialItem fails the cast.
        addItem(position, ((MaterialItem) data));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindCell(helper, ((MaterialItem) item));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onViewAttachedToWindow(((BaseViewHolder) holder));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Sets the adapter position as the item view's content description; negative positions and
        // those at or past the data size are skipped.
        int dataPosition = holder.getAdapterPosition();
        if (dataPosition >= 0 && getItems().size() > dataPosition) {
            holder.itemView.setContentDescription(String.valueOf(dataPosition));
            MaterialItem material = getItems().get(dataPosition);
        }
    }

    private RequestPermissionHelper permissionHelper;

    public List<MaterialItem> getItems() {
        // Returns a fresh copy on each call, so changing it does not change the adapter's data.
        return new ArrayList<>(getData());
    }

    protected void bindCell(BaseViewHolder helper, MaterialItem material) {
        // pos is read at bind time for the preview binding; the click listener reads it again.
        int pos = helper.getAdapterPosition();
        // The holder is kept in the view's tag, so the cell lookup and setRatio run only the first
        // time a view is bound.
        View cellView = helper.convertView;
        CellViewHolder holder = null;
        if (cellView.getTag() instanceof CellViewHolder) {
            holder = ((CellViewHolder) cellView.getTag());
        } else {
            holder = new CellViewHolder(cellView);
            cellView.setTag(holder);
            Logger.d("MaterialCard", "cellHWRatioFromServer: %s", cellRatio);
            ((MaterialCardCell) holder.cellView).setRatio(cellRatio);
        }
        ((MaterialCardCell) holder.cellView).setPlaceholderImage(R.drawable.video_placeholder); //设置占位背景图
        ((MaterialCardCell) holder.cellView).bindCell(material, isMixed);
        final CellViewHolder cellHolder = holder;
        holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止无意义的频繁点击
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // When a billing service exists, the user has not purchased, and the item is shown
                // as a pro item, the tap only opens the subscription screen with billing params
                // built from the item.
                IBillingProxyService billingProxy = tv.athena.core.axis.Axis.Companion.getService(IBillingProxyService.class);
                if (billingProxy != null && !billingProxy.isPurchased()
                        && material.getSubscriptionModel().getShowInProItem()) {
                    BillingIntent intent = new BillingIntentBuilder()
                            .setFrom("1")
                            .fromMap(BillingUtil.toBillingParams(material))
                            .build();
                    billingProxy.gotoSubActivity(mContext, intent);
                    return;
                }

                // Taps whose view id is neither make_click_area nor make_container take this
                // branch: a non-TYPE_POSITION item either shows a toast when aiType is non-zero or
                // is reported and opened, and clickListener is notified in all cases before
                // returning.
                if (v.getId() != R.id.make_click_area && v.getId() != R.id.make_container) {
                    boolean isDelayMaterial = material != null && MaterialItem.TYPE_POSITION.equals(
                            material.biCateType);
                    if (!isDelayMaterial) {
                        if (material.aiType != 0) {
                            ToastUtil.showToast(R.string.not_valid_template);
                        } else {
                            int headerCount = getHeaderLayoutCount();
                            // Converts to a 1-based data position: with one header, adapter
                            // position 3 gives 3 - 1 + 1 = 3; Math.max keeps it at 1 or more, for
                            // example when NO_POSITION is returned.
                            int tmpPos = helper.getAdapterPosition() - headerCount + 1;
                            reportClickAndOpen(material,
                                    Math.max(1, tmpPos));
                        }
                    }
                    if (clickListener != null) {
                        clickListener.onDoubleClick(material);
                    }
                    return;
                }
                int headerCount = getHeaderLayoutCount();
                int tmpPos = helper.getAdapterPosition() - headerCount + 1;
                // Only the two make views reach launchMaterial, which reports the tap and launches
                // through MaterialEditLauncher.
                launchMaterial(mContext, material, Math.max(1, tmpPos), v.getId(), cellHolder.cellView);
            }
        });
        // MV cells get the shared preview and a 1-based position computed from pos, which was
        // taken at bind time.
        if (holder.cellView instanceof MaterialCardCellLayoutMv) {
            ((MaterialCardCellLayoutMv) holder.cellView).setVideoPreview(videoPreview);
            int headerCount = getHeaderLayoutCount();
            int tmpPos = pos - headerCount + 1;
            ((MaterialCardCellLayoutMv) holder.cellView).bindData(Math.max(1, tmpPos),
                    from, fromPage, 0);
        }
    }

    protected MaterialCardRecyclerViewAdapter() {
        super(0);
    }

    /**
     * baseAdapter隐藏的逻辑
     */
    @Override
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        // Reflection on BaseQuickAdapter's declared fields sets its private mLoading to false and
        // sets a SimpleLoadMoreView's status to 1; if a field lookup fails, the exception is only
        // logged and the method goes on.
        try {
            boolean mLoading = false;
            Field fieldMloading = MaterialCardRecyclerViewAdapter.class.getSuperclass().getDeclaredField("mLoading");
            fieldMloading.setAccessible(true);
            fieldMloading.set(this, mLoading);

            Field fieldLoadMoreView = MaterialCardRecyclerViewAdapter.class.getSuperclass().getDeclaredField("mLoadMoreView");
            fieldLoadMoreView.setAccessible(true);
            Object mLoadMoreView = fieldLoadMoreView.get(this);
            if(mLoadMoreView instanceof  SimpleLoadMoreView){
                ((SimpleLoadMoreView) mLoadMoreView).setLoadMoreStatus(1);
            }
        } catch (Exception e) {
            Logger.e(TAG, "loadMoreFail", e);
        }
        // The footer is redrawn only when a context exists and the network is available.
        if (mContext != null && NetworkUtil.isAvailable(mContext))
            notifyItemChanged(getLoadMoreViewPosition());
    }

    public interface ClickListener {
        void onDoubleClick(MaterialItem materialItem);
    }

    public void addItem(int position, @NonNull MaterialItem material) {
        // Calls super.addData directly, because this class's addData override would loop back into
        // addItem.
        super.addData(position, material);
        updateMixedFlag(getData());
    }

    @Override
    public void setNewData(@Nullable List data) {
        // A null list keeps the previous mixed flag, since updateMixedFlag ignores null.
        super.setNewData(data);
        updateMixedFlag(data);
    }

    private void updateMixedFlag(List<MaterialItem> materialItems) {
        if (materialItems != null) {
            int size = materialItems.size();
            int gifCount = 0;
            int movCount = 0;
            for (MaterialItem item : materialItems) {
                if (item == null) {
                    continue;
                }
                if ("video".equalsIgnoreCase(item.biCateType)) {
                    movCount++;
                } else if ("gif".equalsIgnoreCase(item.biCateType)) {
                    gifCount++;
                }
            }
            // Null entries count toward size but toward neither count. Example: video, gif, null
            // gives size 3 and a sum of 2, so isMixed is true; video and gif alone give a sum of 2
            // that equals size 2, so false; an empty list gives false.
            isMixed = !(gifCount == size || movCount == size || gifCount + movCount == size);
        }
    }

    private static class CellViewHolder {
        View cellView;

        CellViewHolder(View itemView) {
            // Finds material_card_cell inside the item view; bindCell casts it to
            // MaterialCardCell.
            cellView = (View) itemView.findViewById(R.id.material_card_cell);
        }
    }

    private void reportClickAndOpen(MaterialItem material, int position) {
        if (material != null) {
            //统计点击模板次数
            Property property = new Property();
            // The event property holds key1 as the item id and key2 as the paid flag; key4, key6
            // and key7 are added only when their values are non-null, and key5, the purchase
            // state, only when a billing service is found.
            property.putString("key1", material.biId);
            property.putString("key2", material.needPay() ? "1" : "0");//是否付费项目
            if (material.blStrategy != null) {
                property.putString("key4", material.blStrategy);
            }
            if (material.dispatchId != null) {
                property.putString("key6", material.dispatchId);
            }
            if (material.strategy != null) {
                property.putString("key7", material.strategy);
            }
            IBillingProxyService billingProxy = tv.athena.core.axis.Axis.Companion.getService(IBillingProxyService.class);
            if (billingProxy != null) {
                boolean purchased = billingProxy.isPurchased();
                property.putString("key5", purchased ? "1" : "0");//是否购买了付费项目.
            }
            HiidoSDK.instance().reportTimesEvent(0L, "20000", "0002", property);
            // The id is passed separately when the item has no preview image.
            if (!TextUtils.isEmpty(material.biPreviewImg)) {
                openEditor(mContext, material, null, position);
            } else {
                openEditor(mContext, material, material.biId, position);
            }
            SmallVideoPrepareManager.instance.prepare();
        }
    }

    private void openEditor(Context context, MaterialItem materialItem, String materialId, int position) {
        // Opens the edit screen with the item, its 1-based position, a fixed 1 argument and
        // fromPage.
        MaterialEditActivity.launchDefault(context, materialItem, position, 1, fromPage);
    }

    // 点击模板埋点上报
    private void launchMaterial(final Context context, final MaterialItem item, final int position, final int viewId, final View cellView) {
        //统计点击模板次数
        Property property = new Property();
        property.putString("key1", item.biId);
        property.putString("key2", item.needPay() ? "1" : "0");//是否付费项目
        if (item.blStrategy != null) {
            property.putString("key4", item.blStrategy);
        }

        if (item.dispatchId != null) {
            property.putString("key6", item.dispatchId);
        }
        if (item.strategy != null) {
            property.putString("key7", item.strategy);
        }
        IBillingProxyService billingProxy = tv.athena.core.axis.Axis.Companion.getService(IBillingProxyService.class);
        if (billingProxy != null) {
            boolean purchased = billingProxy.isPurchased();
            property.putString("key5", purchased ? "1" : "0");//是否购买了付费项目;
        }
        HiidoSDK.instance().reportTimesEvent(0L, "20000", "0002", property);
        // On API 23 and later with a permission helper, the launch waits for the storage write
        // permission and a denial does nothing; otherwise the launch happens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionHelper != null) {
            permissionHelper.requestPermissionsWithCallback(
                    new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            MaterialEditLauncher.launch(context, item, position, 1, from, fromPage);
                            SmallVideoPrepareManager.instance.prepare();
                        }

                        @Override
                        public void noPermission() {

                        }
                    },
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            );
        } else {
            MaterialEditLauncher.launch(context, item, position, 1, from, fromPage);
            SmallVideoPrepareManager.instance.prepare();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Whether a preview is created depends on mLayoutResId matching the MV card layout at
        // attach time.
        createPreview();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        releasePreview();
    }

    private void createPreview() {
        if (mLayoutResId == R.layout.material_list_card_single_item_layout_mv) {
            videoPreview = new VideoPreviewView(mContext);
        }
    }

    private void releasePreview() {
        if (videoPreview != null) {
            // The preview is stopped and detached, then cleared so the next attach creates a new
            // one.
            videoPreview.stop();
            videoPreview.detach();
            videoPreview = null;
        }
    }


}
