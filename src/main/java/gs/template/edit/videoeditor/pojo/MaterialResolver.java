/*
 * Picks preview image and video URLs for a MaterialItem at a recommended width. If no width
 * applies, or the item lacks multi-resolution data that reports support, it falls back to the
 * item's default URL. Both methods share getRecommendWidth, which prefers the width given to the
 * constructor.
 */
package gs.template.edit.videoeditor.pojo;

import gs.template.util.BasicConfig;
import gs.template.util.ScreenUtils;
import tv.athena.klog.api.Logger;

public class MaterialResolver {
    private int fixedWidth; //直接指定推荐宽度
    private float screenRatio; //指定推荐宽度占手机实际宽度的比例

    /**
     * With screenRatio at 0, getRecommendWidth returns width only when it exceeds 10 and 0
     * otherwise: 720 gives 720, while 8 gives 0 and the default URLs.
     */
    public MaterialResolver(int width) {
        this.fixedWidth = width;
        this.screenRatio = 0.0f;
    }


    public String getMultImgUrl(MaterialItem item) {
        //获取推荐宽度
        int recommendWidth = getRecommendWidth();

        Logger.d("MultSelectConfig", "getMulImgUrl recommendWidth =" + recommendWidth);

        //没有指定宽度 直接返回
        if (recommendWidth == 0) {
            return item.imgUrl();
        }

        //是否支持头图多分辨率
        if (item.multiCover != null && item.multiCover.supportMultRes()) {
            return item.multiCover.getSuitRes(recommendWidth);
        }

        //不满足多分辨率条件 返回默认预览图
        return item.imgUrl();
    }

    public String getMultVideoUrl(MaterialItem item) {
        //获取推荐宽度
        int recommendWidth = getRecommendWidth();

        Logger.d("MultSelectConfig", "getMultVideo recommendWidth =" + recommendWidth);

        //没有指定宽度 直接返回
        if (recommendWidth == 0) {
            return item.getPreviewVideo();
        }

        //是否支持多分辨率
        if (item.multiVideo != null && item.multiVideo.supportMultRes()) {
            return item.multiVideo.getSuitRes(recommendWidth, true);
        }

        //不满足多分辨率条件 返回默认预览视频
        return item.getPreviewVideo();
    }

    private int getRecommendWidth() {
        // Widths of 10 or below count as unset. The ratio branch needs a strict fraction, so 0.5
        // on a 1080-pixel screen gives 540, with the cast truncating.
        if (fixedWidth > 10) {
            return fixedWidth;
        } else if (screenRatio > 0.0f && screenRatio < 1.0f) {
            return (int) (ScreenUtils.getScreenRealWidth(BasicConfig.getInstance().getAppContext()) * screenRatio);
        }
        return 0;
    }



}
