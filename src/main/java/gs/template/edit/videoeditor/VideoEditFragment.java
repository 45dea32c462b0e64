/*
 * The input rows are rebuilt from the options in onViewCreated and on updateOptions, and activity
 * results are offered to them in order. A make runs in three stages. startExport checks every row
 * on the caller's thread, runHandlers chains the camera rows' steps through the main handler, and
 * render moves to a thread named VideoEditExport. On that thread, export copies files and
 * runExport blocks until the encoder ends. The volatile cancelled flag and videoExport are shared
 * across these threads. Progress runs 0–50 for a slideshow and 50–100 for the encode, and results
 * from the export thread reach the callback through the main handler.
 */
package gs.template.edit.videoeditor;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.content.Intent;

import com.ycloud.api.config.ImageItem;
import com.ycloud.api.media.MediaInfo;
import com.ycloud.api.media.MediaProbe;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.ImagesToVideo;
import com.ycloud.api.process.VideoExport;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gs.template.edit.R;
import gs.template.edit.videoeditor.bean.VideoEditOptions;
import gs.template.edit.videoeditor.component.InputCameraComponent;
import gs.template.edit.videoeditor.component.InputCameraHandler;
import gs.template.edit.videoeditor.component.InputComponent;
import gs.template.edit.videoeditor.component.InputImageComponent;
import gs.template.edit.videoeditor.component.InputOpenCameraComponent;
import gs.template.edit.videoeditor.component.InputOpenCameraHandler;
import gs.template.edit.videoeditor.component.InputVideoExComponent;
import gs.template.edit.videoeditor.component.OnHandleListener;
import gs.template.edit.videoeditor.component.StepHandler;
import gs.template.edit.videoeditor.export.ExportCallback;
import gs.template.edit.videoeditor.exportable.VideoExportable;
import gs.template.edit.videoeditor.media.VideoEditException;
import gs.template.edit.videoeditor.pojo.InputBean;
import gs.template.share.util.WatermarkMaskManager;
import gs.template.util.FileUtil;
import gs.template.util.MaterialMediaPlayerProtocol;
import gs.template.util.image.IImageService;
import io.reactivex.disposables.Disposable;
import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;

/**
 * The editor of a prepared material: it plays the material's video (the unzipped resources in
 * inputResourcePath) over its cover, shows one input row per input (picture: InputImageComponent,
 * camera: InputCameraComponent, camera screen: InputOpenCameraComponent) and makes the result.
 * Making checks the rows, lets the camera rows' handlers put their takes in place, puts the user's
 * pictures (each input's selectData file) in place of the material's files, then writes the output into
 * outputVideoPath: the material video re-encoded with the official watermark when asked, or, for
 * a material without a video, a video of its pictures; an image output is the first picture.
 */
public class VideoEditFragment extends Fragment implements VideoExportable, MaterialMediaPlayerProtocol {

    private static final String TAG = "VideoEditFragment";
    private static final String ARG_OPTIONS = "edit_options";

    /**
     * Public and replaced by updateOptions. export reads it once into a local, so one make uses a
     * single set of options.
     */
    public VideoEditOptions editOptions;

    /**
     * Work that finishes on other threads is posted here, so the callback hears of it on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YYPlayerProtocol player;
    private ImageView coverView;
    private FrameLayout previewContainer;
    private String outputPath;
    /**
     * volatile because the export thread sets it in runExport and cancelExport reads it on the
     * main thread.
     */
    private volatile VideoExport videoExport;
    private final List<InputComponent<?>> rows = new ArrayList<>();
    private LinearLayout inputContainer;
    /**
     * Reset by each startExport. The handler steps, the export thread and render's posted results
     * all read it, so a cancelled make delivers no result.
     */
    private volatile boolean cancelled;

    public static VideoEditFragment newInstance(VideoEditOptions options) {
        VideoEditFragment fragment = new VideoEditFragment();
        Bundle bundle = new Bundle();
        // Options travel in the arguments bundle, so they must be Serializable; onCreate reads
        // them back.
        bundle.putSerializable(ARG_OPTIONS, options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, editOptions stays null, and the screen shows no rows and no video
        // until updateOptions.
        if (getArguments() != null) {
            editOptions = (VideoEditOptions) getArguments().getSerializable(ARG_OPTIONS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ve_fragment_video_edit, container, false);
        previewContainer = root.findViewById(R.id.ve_edit_preview_container);
        coverView = root.findViewById(R.id.ve_edit_cover);
        inputContainer = root.findViewById(R.id.ve_edit_input_container);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildRows();
        refreshEdit();
    }

    private void buildRows() {
        // Old views and rows are cleared first, so a rebuild from updateOptions does not duplicate
        // them.
        inputContainer.removeAllViews();
        rows.clear();
        if (editOptions == null) {
            return;
        }
        // position counts every input, including types that get no row, so it is an index into the
        // input list, not into rows.
        int position = 0;
        for (InputBean bean : editOptions.getInputBeanList()) {
            InputComponent<?> row = null;
            if ("image".equals(bean.type)) {
                row = new InputImageComponent(requireContext(), inputContainer, position);
            } else if ("camera".equals(bean.type)) {
                row = new InputCameraComponent(requireContext(), inputContainer, position);
            } else if ("open_camera".equals(bean.type)) {
                row = new InputOpenCameraComponent(requireContext(), inputContainer, position);
            }
            if (row != null) {
                View view = row.attach(this, bean, editOptions.inputResourcePath);
                // A row may attach without a view. It still joins rows, so it is validated and
                // receives activity results.
                if (view != null) {
                    inputContainer.addView(view);
                }
                rows.add(row);
            }
            position++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each row is offered the result in order, and the first that returns true consumes it.
        for (InputComponent<?> row : rows) {
            if (row.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    /**
     * Shows the cover and plays the material's video again.
     */
    public void refreshEdit() {
        if (editOptions == null || coverView == null) {
            return;
        }
        IImageService imageService = Axis.Companion.getService(IImageService.class);
        // The cover loads only with both the image service and a non-empty coverUrl; the video
        // part runs either way.
        if (imageService != null && !TextUtils.isEmpty(editOptions.coverUrl)) {
            imageService.universalLoadUrl(editOptions.coverUrl, coverView, 0, -1);
        }
        String video = materialVideo();
        if (video == null) {
            return;
        }
        // One player is made per view and set to loop without end; a later refresh only plays the
        // path again.
        if (player == null) {
            YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
            config.mIsTextureView = true;
            player = YYPlayerProtocol.Factory.createYYPlayer(getContext(), null, config);
            player.setNumberOfLoops(-1);
            Object view = player.getPlayerView();
            if (view instanceof TextureView) {
                previewContainer.addView((TextureView) view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        player.playUrl(video);
        // Without auto-play, playUrl is still called and then paused right away.
        if (!editOptions.isAutoPlay) {
            player.pausePlay();
        }
    }

    public void updateOptions(VideoEditOptions options) {
        editOptions = options;
        if (inputContainer != null) {
            buildRows();
        }
        refreshEdit();
    }

    /**
     * The material's video (videoInputBean.video_path under its folder), null when it has none.
     */
    private String materialVideo() {
        if (editOptions == null || editOptions.videoInputBean == null || TextUtils.isEmpty(editOptions.videoInputBean.mVideoPath)) {
            return null;
        }
        String path = VideoEditOptions.getResAbsolutePath(editOptions.inputResourcePath, editOptions.videoInputBean.mVideoPath);
        // A path that does not name an existing file counts as no video, and export then builds a
        // slideshow from the pictures.
        return path != null && new File(path).isFile() ? path : null;
    }

    public List<String> getLabels() {
        // At most one label, the material name, in a new mutable list on each call.
        return editOptions == null || TextUtils.isEmpty(editOptions.materialName)
                ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(editOptions.materialName));
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * The camera inputs are done recording: the preview stops so the result can be made.
     */
    public void finishRecord() {
        pausePreview();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        for (InputComponent<?> row : rows) {
            // Only InputVideoExComponent rows take touches, and the first that claims one ends the
            // search.
            if (row instanceof InputVideoExComponent && ((InputVideoExComponent) row).checkTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startExport(final boolean needWatermark, final ExportCallback callback) {
        // Cleared first, so a make can run after an earlier cancel.
        cancelled = false;
        final long start = SystemClock.elapsedRealtime();
        // The callback gets its cancel handle before any check runs. Disposing it calls
        // cancelExport, and isDisposed mirrors the flag.
        callback.onSubscribe(new Disposable() {
            @Override
            public void dispose() {
                cancelExport();
            }

            @Override
            public boolean isDisposed() {
                return cancelled;
            }
        });
        for (InputComponent<?> row : rows) {
            // Every row must pass checkValid. The first empty one fails the make before any
            // handler step or file copy.
            if (!row.checkValid(true)) {
                callback.onFailure(new VideoEditException(getString(R.string.str_app_material_prepare), "input " + row.getInputBean().id + " is empty"));
                return;
            }
        }
        // The handlers start at row 0, and render runs only after the last row. start is taken at
        // this call, so the reported cost includes the handler steps.
        runHandlers(0, () -> render(needWatermark, callback, start), callback);
    }

    /**
     * Runs the step of each camera row (its takes are copied into the material folder) one after
     * another, then next.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runHandlers(int index, Runnable next, ExportCallback callback) {
        // Index past the last row: every handler step is done.
        if (index >= rows.size()) {
            next.run();
            return;
        }
        InputComponent<?> row = rows.get(index);
        StepHandler handler = null;
        if (row instanceof InputCameraComponent) {
            handler = new InputCameraHandler(requireContext(), editOptions.inputResourcePath);
        } else if (row instanceof InputOpenCameraComponent) {
            handler = new InputOpenCameraHandler(requireContext(), editOptions.inputResourcePath);
        }
        // Picture rows have no step and are skipped at once, on the same call stack.
        if (handler == null) {
            runHandlers(index + 1, next, callback);
            return;
        }
        // Set by onError, so an execute that arrives after a failure does not move the chain on.
        final boolean[] failed = new boolean[1];
        handler.execute2(row, new OnHandleListener() {
            @Override
            public boolean isCanceled() {
                return cancelled;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void execute(InputComponent component, StepHandler stepHandler, boolean passFlag) {
                if (!failed[0]) {
                    // The next step is posted rather than called, so the chain goes on from the
                    // main thread whatever thread the handler reported from.
                    mainHandler.post(() -> runHandlers(index + 1, next, callback));
                }
            }

            @Override
            public void onError(InputComponent component, VideoEditException e) {
                failed[0] = true;
                // Marks the chain as failed and reports the error on the main thread.
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    private void render(boolean needWatermark, ExportCallback callback, long start) {
        new Thread(() -> {
            try {
                // The whole make runs on this thread, and each progress value is posted to the
                // main thread.
                String result = export(needWatermark, progress -> mainHandler.post(() -> callback.onProgress(progress)));
                outputPath = result;
                // Elapsed seconds with a fraction; for example, 12345 ms gives 12.345.
                double cost = (SystemClock.elapsedRealtime() - start) / 1000.0;
                mainHandler.post(() -> {
                    // A make cancelled in the meantime reports nothing, even though outputPath has
                    // already been set.
                    if (!cancelled) {
                        callback.exportVideo(result, null, cost);
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, "export failed", e);
                mainHandler.post(() -> {
                    if (!cancelled) {
                        callback.onFailure(e);
                    }
                });
            }
        }, "VideoEditExport").start();
    }

    private interface Progress {
        void on(int percent);
    }

    /**
     * Works on a background thread; returns the made file.
     */
    private String export(boolean needWatermark, Progress progress) throws Exception {
        VideoEditOptions options = editOptions;
        if (options == null) {
            throw new VideoEditException(getString(R.string.str_app_param_error), "no options");
        }
        List<String> pictures = new ArrayList<>();
        for (InputBean bean : options.getInputBeanList()) {
            // Where this input's own file sits in the material folder; the user's choice is copied
            // over it.
            String target = VideoEditOptions.getResAbsolutePath(options.inputResourcePath, bean.path);
            // Copies only when selectData is a path that differs from the target. A choice already
            // in place, or a selectData that is not a String, leaves the file unchanged.
            if (bean.selectData instanceof String && target != null && !target.equals(bean.selectData)) {
                if (!FileUtil.copyFile((String) bean.selectData, target)) {
                    throw new VideoEditException(getString(R.string.video_ex_copy_video_fail), "cannot copy " + bean.selectData);
                }
            }
            // Each input whose target is an existing picture file joins the list, in input order,
            // whether or not the user chose it.
            if (target != null && FileUtil.isImage(target) && new File(target).isFile()) {
                pictures.add(target);
            }
        }
        // No output bean, or an empty type, means mp4.
        String type = options.videoOutputBean == null || TextUtils.isEmpty(options.videoOutputBean.type) ? "mp4" : options.videoOutputBean.type;
        boolean image = FileUtil.isImage(type);
        File dir = new File(options.outputVideoPath);
        dir.mkdirs();
        // The name comes from the clock, as make_<millis>.mp4. An image type keeps its own
        // extension, and any other type becomes mp4.
        File output = new File(dir, "make_" + System.currentTimeMillis() + "." + (image ? type : "mp4"));
        if (image) {
            // An image output is a plain copy of the first picture, and progress jumps straight to
            // 100.
            if (pictures.isEmpty()) {
                throw new VideoEditException(getString(R.string.str_app_local_video_error), "no picture");
            }
            if (!FileUtil.copyFile(pictures.get(0), output.getAbsolutePath())) {
                throw new VideoEditException(getString(R.string.str_app_local_video_error), "cannot write " + output);
            }
            progress.on(100);
            return output.getAbsolutePath();
        }
        String video = materialVideo();
        if (video == null) {
            if (pictures.isEmpty()) {
                throw new VideoEditException(getString(R.string.str_app_local_video_error), "no video and no picture");
            }
            // The slideshow is written to its own file in the same folder and then exported like a
            // material video.
            File slides = new File(dir, "slides_" + System.currentTimeMillis() + ".mp4");
            ImagesToVideo task = new ImagesToVideo(getContext());
            List<ImageItem> items = new ArrayList<>();
            for (String picture : pictures) {
                items.add(new ImageItem(picture, 2f));
            }
            task.setImageList(items);
            task.setOutputFile(slides.getAbsolutePath());
            final String[] error = new String[1];
            // Slideshow progress fills 0 to 50 percent. error[0] is read as soon as execute
            // returns.
            task.setMediaListener(new Listener(progress, 0, 50, error));
            task.execute();
            if (error[0] != null) {
                throw new VideoEditException(getString(R.string.str_app_local_video_error), error[0]);
            }
            video = slides.getAbsolutePath();
        }
        // A material video has no first stage, so its progress starts at 50.
        runExport(video, output, needWatermark, progress);
        return output.getAbsolutePath();
    }

    private void runExport(String video, File output, boolean needWatermark, Progress progress) throws Exception {
        final VideoExport export = new VideoExport(getContext(), video, output.getAbsolutePath(), null);
        if (needWatermark) {
            // The probed duration times 1000 goes to the watermark; with no info it passes 0.
            MediaInfo info = MediaProbe.getMediaInfo(video, false);
            double durationMs = info == null ? 0 : info.duration * 1000;
            WatermarkMaskManager.getInstance().addOfficialWatermark(export.getPlayerFilterSessionWrapper(), getContext(), editOptions.materialId, durationMs);
        }
        // error, done and finished are shared with the listener. finished lets the waiting loop
        // tell a real end from an early wakeup.
        final String[] error = new String[1];
        final Object done = new Object();
        final boolean[] finished = new boolean[1];
        // Both end and error set finished and wake the waiting thread; onError first records the
        // message through the base class.
        export.setMediaListener(new Listener(progress, 50, 100, error) {
            @Override
            public void onError(int errorType, String message) {
                super.onError(errorType, message);
                synchronized (done) {
                    finished[0] = true;
                    done.notifyAll();
                }
            }

            @Override
            public void onEnd() {
                synchronized (done) {
                    finished[0] = true;
                    done.notifyAll();
                }
            }
        });
        videoExport = export;
        // Checked after videoExport is published. A cancel before this point is caught here, and
        // one after it reaches export.cancel through cancelExport.
        if (cancelled) {
            export.release();
            videoExport = null;
            throw new VideoEditException(getString(R.string.str_app_cancel_generate), "cancelled");
        }
        export.export();
        // Blocks the export thread until onEnd or onError. It is a loop because wait can return
        // early.
        synchronized (done) {
            while (!finished[0]) {
                done.wait();
            }
        }
        // The task is released and unpublished whether it ended or failed; a recorded error
        // message then becomes a failure.
        export.release();
        videoExport = null;
        if (error[0] != null) {
            throw new VideoEditException(getString(R.string.str_app_local_video_error), error[0]);
        }
    }

    /**
     * Maps a task's progress (0..1) into [from, to] percent of the whole make.
     */
    private static class Listener implements IMediaListener {
        private final Progress progress;
        private final int from;
        private final int to;
        private final String[] error;

        Listener(Progress progress, int from, int to, String[] error) {
            this.progress = progress;
            this.from = from;
            this.to = to;
            this.error = error;
        }

        @Override
        public void onProgress(float value) {
            // For example, from 50, to 100 and value 0.4 give 50 + 20 = 70; the int cast drops any
            // fraction.
            progress.on(from + (int) ((to - from) * value));
        }

        @Override
        public void onError(int errorType, String message) {
            error[0] = message;
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onExtraInfo(int extraNum, String extraInfo) {
        }
    }

    @Override
    public void cancelExport() {
        // Set first, so the export thread and the posted results see it; a task that is already
        // running is cancelled as well.
        cancelled = true;
        VideoExport export = videoExport;
        if (export != null) {
            export.cancel();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void pausePreview() {
        if (player != null) {
            player.pausePlay();
        }
    }

    @Override
    public void forceResumePreview() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public boolean getVisibleRect(Rect rect) {
        // Both visibility checks return false when there is no view.
        View view = getView();
        return view != null && view.getGlobalVisibleRect(rect);
    }

    @Override
    public boolean isScrollVisibleRect(Rect rect) {
        View view = getView();
        return view != null && view.getLocalVisibleRect(rect);
    }

    @Override
    public void onDestroyView() {
        // The player goes with the view, and refreshEdit on a new view makes another.
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroying the fragment cancels any running make, so its result is not delivered.
        cancelExport();
        super.onDestroy();
    }
}
