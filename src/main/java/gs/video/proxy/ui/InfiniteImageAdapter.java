package gs.video.proxy.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import gs.template.util.DensityUtils;
import gs.video.proxy.R;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata(
    mv = {1, 1, 15},
    d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\t\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J!\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¢\u0006\u0002\u0010\tJ\u0017\u0010\n\u001a\u0004\u0018\u00010\u00022\u0006\u0010\u000b\u001a\u00020\u0002H\u0016¢\u0006\u0002\u0010\fJ\b\u0010\r\u001a\u00020\u0002H\u0016J\u0010\u0010\u000e\u001a\u00020\u00022\u0006\u0010\u000b\u001a\u00020\u0002H\u0016¨\u0006\u000f"},
    d2 = {"Lgs/video/proxy/ui/InfiniteImageAdapter;", "Lcom/chad/library/adapter/base/BaseQuickAdapter;", "", "Lcom/chad/library/adapter/base/BaseViewHolder;", "()V", "convert", "", "helper", "item", "(Lcom/chad/library/adapter/base/BaseViewHolder;Ljava/lang/Integer;)V", "getItem", "position", "(I)Ljava/lang/Integer;", "getItemCount", "getItemViewType", "billing-proxy_release"}
)
public final class InfiniteImageAdapter extends BaseQuickAdapter {
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindImage(helper, (Integer) item);
    }

    @Override
    public Object getItem(int position) {
        return getLoopedItem(position);
    }

    protected void bindImage(@Nullable BaseViewHolder helper, @Nullable Integer item) {
        if(item == null) {
            return;
        }

        if(helper == null) {
            return;
        }
        ImageView image = (ImageView)helper.getView(R.id.image);
        if(image == null) {
            return;
        }
        Drawable drawable = this.mContext.getDrawable(item.intValue());
        if(drawable == null) {
            return;
        }
        image.setImageDrawable(drawable);

        int screenWidthPx = DensityUtils.getWidthPx();
        int width = screenWidthPx;
        int height = screenWidthPx * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0F, 0.0F, (float)drawable.getIntrinsicWidth(), (float)drawable.getIntrinsicHeight()), new RectF(0.0F, 0.0F, (float)width, (float)height), Matrix.ScaleToFit.FILL);
        image.setImageMatrix(matrix);
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = height;
    }

    @Nullable
    public Integer getLoopedItem(int position) {
        return (Integer)this.getData().get(position % this.getData().size());
    }

    @Override
    public int getItemViewType(int position) {
        int allDataSize = this.getHeaderLayoutCount() + this.getData().size();
        return super.getItemViewType(position % (allDataSize <= 0 ? 1 : allDataSize));
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public InfiniteImageAdapter() {
        super(R.layout.layout_second_subscription_head_image);
    }
}
