/*
 * Builds a VideoExport from the bean's source, srcPath or else bgVideoPath. It copies each filter
 * of the given session into the export's own session and adds the official watermark when asked.
 * It then hands the caller a cancel handle, lets the audio listener work on the bean, creates the
 * output folder and starts the export. Listener events are reposted to the main looper; on error
 * and at the end the export is released first.
 */
package gs.template.edit.videoeditor.export;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ycloud.api.media.MediaInfo;
import com.ycloud.api.media.MediaProbe;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoExport;
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;

import java.io.File;
import java.util.HashMap;

import gs.template.edit.videoeditor.bean.VideoExportBean;
import gs.template.share.util.WatermarkMaskManager;
import io.reactivex.disposables.Disposable;

/**
 * Exports an effect preview: the video of the export bean rendered with the filters of the
 * preview's filter session into dstPath. The sound is handed to the audio listener first. The
 * callback hears the start (its handle cancels), progress in percent and the result (dstPath), on
 * the main thread.
 */
public class ExportVideoHandle {

    /**
     * Prepares the sound of an export before the video is rendered.
     */
    public interface OnProcessAudioFileListener {
        void onProcessAudioFile(VideoExportBean config);
    }

    private final Context context;
    /**
     * Every callback call is posted through this handler, so it runs on the main thread whatever
     * thread the export reports from.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public ExportVideoHandle(Context context) {
        this.context = context;
    }

    public void export(PlayerFilterSessionWrapper filter, VideoExportBean bean, ExportCallback<String> callback, OnProcessAudioFileListener audioListener) {
        String src = bean.srcPath != null ? bean.srcPath : bean.bgVideoPath;
        final VideoExport export = new VideoExport(context, src, bean.dstPath, null);
        if (filter != null) {
            for (PlayerFilterSessionWrapper.Filter f : filter.getFilters()) {
                // Each filter is re-added by its type with "-1", and its params are copied into a
                // new map, so later changes to the preview's map do not reach the export.
                int id = export.getPlayerFilterSessionWrapper().addFilter(f.type, "-1");
                export.getPlayerFilterSessionWrapper().updateFilterConf(id, new HashMap<>(f.params));
            }
        }
        if (bean.watermark) {
            MediaInfo info = MediaProbe.getMediaInfo(src, false);
            // The probed duration is multiplied by 1000; when probing returns nothing the
            // watermark gets 0.
            WatermarkMaskManager.getInstance().addOfficialWatermark(export.getPlayerFilterSessionWrapper(), context, null, info == null ? 0 : info.duration * 1000);
        }
        // A one-element array lets the anonymous Disposable change the flag. isDisposed turns true
        // only after dispose has run.
        final boolean[] disposed = new boolean[1];
        callback.onSubscribe(new Disposable() {
            @Override
            public void dispose() {
                disposed[0] = true;
                export.cancel();
            }

            @Override
            public boolean isDisposed() {
                return disposed[0];
            }
        });
        // Runs on the calling thread, after onSubscribe and before rendering starts.
        if (audioListener != null) {
            audioListener.onProcessAudioFile(bean);
        }
        // Creates any missing parent folders of dstPath before writing.
        if (bean.dstPath != null && new File(bean.dstPath).getParentFile() != null) {
            new File(bean.dstPath).getParentFile().mkdirs();
        }
        export.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                // Progress from 0 to 1 becomes a truncated percent; e.g. 0.456 gives 45.
                main.post(() -> callback.onProgress((int) (progress * 100)));
            }

            @Override
            public void onError(int errorType, String message) {
                // Released on the listener's thread before posting; the error type and message are
                // wrapped in an IllegalStateException.
                export.release();
                main.post(() -> callback.onFailure(new IllegalStateException("export failed (" + errorType + "): " + message)));
            }

            @Override
            public void onEnd() {
                export.release();
                // The result is bean.dstPath as read when the export ends.
                main.post(() -> callback.onSuccess(bean.dstPath));
            }

            @Override
            public void onExtraInfo(int extraNum, String extraInfo) {
            }
        });
        // Started only after the listener is attached, so progress and end events have a receiver.
        export.export();
    }
}
