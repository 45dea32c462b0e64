package gs.template.share.service;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.annotation.IntRange;

import java.io.File;

/**
 * Kept through code shrinking; the AxisBinder in this package resolves this interface by its class
 * and builds VideoWatermarkService for it.
 */
@Keep
public interface IVideoWatermarkService {

    /**
     * Used both per call (exportByOutputInfo) and as a registered listener
     * (addListener/removeListener), so one instance may be passed both ways.
     */
    interface ExportListener {
        /**
         * 导出成功
         */
        void onSuccess(File file);

        /**
         * 导出失败
         */
        void onError(Throwable e);

        /**
         * @param progress 导出进度
         */
        void onProgress(@IntRange(from = 0, to = 100) int progress);
    }

    /**
     * @param originalVideoFile 原始无水印视频文件
     * @param waterMarkVideoFile  带水印视频文件
     * @param maskId 水印遮罩类型
     */
    void init(File originalVideoFile, File waterMarkVideoFile, int maskId);

    /**
     * 导出水印视频
     * @param videoPath 视频路径
     */
    void exportMarkedVideo(String videoPath);


    /**
     * 导出带ins的水印视频
     * @param videoPath 视频路径
     */
    void exportInsMarkedVideo(String videoPath);


    /**
     * 根据输出信息导出视频
     * @param tempCacheDir  临时文件路径
     * @param outputFilter  输出滤镜路径
     * @param listener   回调监听器
     */
    void exportByOutputInfo(String tempCacheDir, String outputFilter, ExportListener listener);

    /**
     * 复制到DCIM（保存到系统相册）
     */
    void copy2DCIM(File exportedFile);

    /**
     * @return 当前正在导出的视频文件
     */
    File getExportingFile();

    /**
     * @return VideoService中的原始文件
     */
    File getOriginalVideoFile();
    /**
     * @return VideoService中的带水印文件
     */
    File getMarkedVideoFile();
    /**
     * @return VideoService中的带ins水印文件
     */
    File getInsMarkedVideoFile();

    void cancel();

    void addListener(ExportListener listener);

    void removeListener(ExportListener listener);

    void setNeedSaveDCIM(boolean saveDCIM);

    /**
     * 同步保存图片到DCIM（保存到系统相册）
     */
    String saveBitamp2DCIMSync(Bitmap bitmap);
}
