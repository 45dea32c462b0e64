package gs.template.edit.videoeditor.pojo;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import gs.template.util.AppCacheFileUtil;
import mt.service.billing.IBillingProxyService;
import tv.athena.core.axis.Axis;

/**
 * One template (material) as the material server sends it (JSON field names), plus the state the
 * lists keep on it (download progress, selection). The resource package (a zip) is downloaded
 * from {@link #resourceURL()} to {@link #resourcePath()}.
 */
public class MaterialItem implements Serializable {

    /**
     * biCateType of a list entry that only holds a place (not a template to open).
     */
    public static final String TYPE_POSITION = "position";

    public String biId;
    public String id;
    public String biName;
    public String type;
    public String smallType;
    public String biCateType;
    public int aiType;
    public String authorName;
    public String shareTitle;
    public String dispatchId;
    public String strategy;
    public String blStrategy;
    /** cover image of the grid card */
    public String biImg;
    /** preview image of the editor and share screens */
    public String biPreviewImg;
    /** preview video */
    public String biVideo;
    /** resource package (zip) of the template, may carry its video size as query (width, height) */
    public String biUrl;
    public int sourceFrom;
    public List<InputBean> inputList;
    public VideoInputBean videoInput;
    public VideoOutputBean videoOutput;
    /** backend pay mode 0..4, see SubscriptionModel.fromOrdinal */
    public int pay;
    public int freeConfig;
    public float score;
    public List<String> keywords;
    public PlayWithoutPayConfig playWithoutPayConfig;
    public MultiRes multiCover;
    public MultiRes multiVideo;

    /** download progress in percent, kept by the lists */
    public transient int progress;
    public transient boolean selected;

    public String getBiIdOrMateriaId() {
        return !TextUtils.isEmpty(biId) ? biId : id;
    }

    public SubscriptionModel getSubscriptionModel() {
        return SubscriptionModel.Companion.fromOrdinal(pay);
    }

    /**
     * A template that is only for subscribers or for subscribers and rewarded ads.
     */
    public boolean needPay() {
        return pay >= 2;
    }

    /**
     * Every export of a user without a purchase carries the watermark.
     */
    public boolean needWatermark() {
        IBillingProxyService billing = Axis.Companion.getService(IBillingProxyService.class);
        return billing == null || !billing.isPurchased();
    }

    /**
     * 0 when the user may make this template, 1 when it is for subscribers only and the user has
     * no purchase.
     */
    public int getPayState() {
        return getSubscriptionModel() == SubscriptionModel.UNPAY_PAY_ONLY ? 1 : 0;
    }

    /**
     * 0: the watermark needs no separate choice; it follows {@link #needWatermark()} at export.
     */
    public int getWaterPayState() {
        return 0;
    }

    public boolean containCameraType() {
        if (inputList != null) {
            for (InputBean bean : inputList) {
                if ("camera".equals(bean.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The editor has to be built again when the other template asks for other inputs.
     */
    public boolean needReload(MaterialItem other) {
        if (other == null) {
            return false;
        }
        int size = inputList == null ? 0 : inputList.size();
        int otherSize = other.inputList == null ? 0 : other.inputList.size();
        if (size != otherSize) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            if (!TextUtils.equals(inputList.get(i).type, other.inputList.get(i).type)) {
                return true;
            }
        }
        return false;
    }

    public String getShareTitle() {
        return !TextUtils.isEmpty(shareTitle) ? shareTitle : biName;
    }

    public String imgUrl() {
        return biImg;
    }

    public String getPreviewImgUrl() {
        return !TextUtils.isEmpty(biPreviewImg) ? biPreviewImg : biImg;
    }

    /** The preview video URL; "" when the template has none (players and the intro dialog take "" as "no video"). */
    public String getPreviewVideo() {
        return biVideo == null ? "" : biVideo;
    }

    public String getVideoSource() {
        return biUrl;
    }

    public String getMultPreImg(MaterialResolver resolver) {
        return resolver == null ? imgUrl() : resolver.getMultImgUrl(this);
    }

    public String getMultPreVideo(MaterialResolver resolver) {
        return resolver == null ? getPreviewVideo() : resolver.getMultVideoUrl(this);
    }

    public String resourceURL() {
        return biUrl;
    }

    /**
     * File name of the package without its query, e.g. "abc.zip" for ".../abc.zip?width=540".
     */
    public String resourceFileName() {
        String url = biUrl == null ? "" : biUrl;
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Local file of the package: &lt;local video cache&gt;/&lt;id&gt;_&lt;biId&gt;/&lt;file name&gt;.
     */
    public String resourcePath() {
        File dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEO);
        return new File(dir, id + "_" + biId + File.separator + resourceFileName()).getAbsolutePath();
    }

    public boolean isDownloaded() {
        return biUrl != null && new File(resourcePath()).exists();
    }

    @Override
    public String toString() {
        return "MaterialItem{biId=" + biId + ", biName=" + biName + ", type=" + type + ", biCateType=" + biCateType + "}";
    }

    /**
     * The same image or video in several widths.
     */
    public static class MultiRes implements Serializable {
        public List<Res> list;

        public boolean supportMultRes() {
            return list != null && !list.isEmpty();
        }

        public String getSuitRes(int width) {
            return getSuitRes(width, false);
        }

        /**
         * The narrowest entry at least as wide as width; the widest when none is. With
         * notSmaller false the entry nearest to width is taken.
         */
        public String getSuitRes(int width, boolean notSmaller) {
            Res best = null;
            for (Res res : list) {
                if (best == null) {
                    best = res;
                } else if (notSmaller) {
                    boolean fits = res.width >= width;
                    boolean bestFits = best.width >= width;
                    if ((fits && (!bestFits || res.width < best.width)) || (!fits && !bestFits && res.width > best.width)) {
                        best = res;
                    }
                } else if (Math.abs(res.width - width) < Math.abs(best.width - width)) {
                    best = res;
                }
            }
            return best == null ? null : best.url;
        }
    }

    public static class Res implements Serializable {
        public int width;
        public String url;
    }
}
