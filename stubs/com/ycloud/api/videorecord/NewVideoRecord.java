/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.ycloud.api.config.AspectRatioType;
import com.ycloud.api.config.ResolutionType;
import com.ycloud.api.media.MediaProbe;
import com.ycloud.datamanager.AudioDataManager;
import com.ycloud.datamanager.VideoDataManager;
import com.ycloud.facedetection.IFaceDetectionListener;
import com.ycloud.gpuimagefilter.filter.RecordFilterSessionWrapper;
import com.ycloud.mediarecord.VideoRecordException;
import com.ycloud.toolbox.camera.core.CameraInfoX;
import com.ycloud.toolbox.camera.core.ICameraEventCallback;
import com.ycloud.toolbox.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The camera recorder. A camera device is not there, so it makes its own frames: while recording
 * it makes one frame per 1/30 s of recorded time (a solid colour that changes with the time and
 * the camera facing) and stopRecord writes them to the output path as a stream of JPEG frames.
 * Snapshots write the current frame as an image. All listener calls arrive on the main thread;
 * the clock is the main looper (progress every 100 ms of real time, times the record speed).
 */
public class NewVideoRecord {

    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RecordFilterSessionWrapper filterWrapper = new RecordFilterSessionWrapper();
    private int width;
    private int height;
    private CameraDataUtils.CameraFacing cameraFacing = CameraDataUtils.CameraFacing.FacingFront;
    private boolean previewing;
    private boolean recording;
    private boolean released;
    private float recordSpeed = 1f;
    private float recordedSeconds;
    private int zoom;
    private String outputPath;
    private String backgroundMusic;
    private boolean enableAudioRecord = true;
    private ByteArrayOutputStream frames = new ByteArrayOutputStream();

    private IVideoRecordListener recordListener;
    private IAudioRecordListener audioRecordListener;
    private IPreviewSnapshotListener snapshotListener;
    private MediaRecordErrorListener errorListener;
    private IFaceDetectionListener faceDetectionListener;
    private ICameraEventCallback cameraEventCallback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            float step = TICK_MS / 1000f * recordSpeed;
            int before = (int) (recordedSeconds * MediaProbe.FRAME_RATE);
            recordedSeconds += step;
            int after = (int) (recordedSeconds * MediaProbe.FRAME_RATE);
            for (int i = before; i < after; i++) {
                addFrame(i);
            }
            if (audioRecordListener != null && enableAudioRecord) {
                audioRecordListener.onVolume(50, 0);
            }
            if (recordListener != null) {
                recordListener.onProgress(recordedSeconds);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public NewVideoRecord(Context context, VideoSurfaceView surfaceView, ResolutionType resolution) {
        width = resolution.width;
        height = resolution.height;
    }

    public RecordFilterSessionWrapper getRecordFilterSessionWrapper() {
        return filterWrapper;
    }

    public void startPreview(final IVideoPreviewListener listener) throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
        previewing = true;
        handler.post(() -> {
            if (released) {
                return;
            }
            if (cameraEventCallback != null) {
                cameraEventCallback.onCameraOpenSuccess(cameraFacing);
                CameraInfoX info = new CameraInfoX();
                info.previewWidth = width;
                info.previewHeight = height;
                cameraEventCallback.onCameraPreviewParameter(cameraFacing, info);
            }
            if (faceDetectionListener != null) {
                faceDetectionListener.onFaceStatus(1);
            }
            if (listener != null) {
                listener.onStart();
            }
        });
    }

    public void onResume() throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
    }

    public void onPause() {
        pauseRecord();
    }

    public void startRecord() {
        if (recording || released) {
            return;
        }
        recording = true;
        recordedSeconds = 0f;
        frames = new ByteArrayOutputStream();
        VideoDataManager.instance().addSegment();
        if (enableAudioRecord || backgroundMusic != null) {
            AudioDataManager.instance().addSegment();
        }
        handler.post(() -> {
            if (recordListener != null) {
                recordListener.onStart(true);
            }
        });
        handler.postDelayed(tick, TICK_MS);
    }

    public void pauseRecord() {
        handler.removeCallbacks(tick);
        recording = false;
    }

    /**
     * Ends the take: the frames made so far are written to the output path, then onStop reports
     * whether that worked.
     */
    public void stopRecord() {
        boolean wasRecording = recording;
        pauseRecord();
        boolean ok = wasRecording && writeFrames();
        handler.post(() -> {
            if (!ok && errorListener != null && wasRecording) {
                errorListener.onVideoRecordError(-1, "cannot write " + outputPath);
            }
            if (recordListener != null) {
                recordListener.onStop(ok);
            }
        });
    }

    private boolean writeFrames() {
        if (outputPath == null) {
            return false;
        }
        if (frames.size() == 0) {
            addFrame(0);
        }
        FileUtils.createFile(outputPath);
        try (OutputStream out = new FileOutputStream(outputPath)) {
            frames.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int frameColor(int index) {
        float hue = (index * 6) % 360;
        float value = cameraFacing == CameraDataUtils.CameraFacing.FacingFront ? 0.9f : 0.6f;
        return Color.HSVToColor(new float[]{hue, 0.8f, value});
    }

    private Bitmap makeFrame(int index, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frameColor(index));
        return bitmap;
    }

    private void addFrame(int index) {
        Bitmap bitmap = makeFrame(index, width / 4, height / 4);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, frames);
        bitmap.recycle();
    }

    /**
     * Writes the current frame (scaled to w x h) to path as JPEG, or PNG when path ends in .png,
     * then reports it to the snapshot listener.
     */
    public void takePreviewSnapshot(final String path, int w, int h, int rotation, int quality, boolean mirror) {
        int index = (int) (recordedSeconds * MediaProbe.FRAME_RATE);
        Bitmap bitmap = makeFrame(index, w > 0 ? w : width, h > 0 ? h : height);
        boolean ok = false;
        if (path != null) {
            FileUtils.createFile(path);
            try (OutputStream out = new FileOutputStream(path)) {
                ok = bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            } catch (IOException e) {
                ok = false;
            }
        }
        bitmap.recycle();
        final boolean written = ok;
        // the frame is grabbed from the next rendered frame
        handler.postDelayed(() -> {
            if (snapshotListener != null) {
                snapshotListener.onScreenSnapshot(written ? 0 : -1, path);
            }
        }, TICK_MS);
    }

    public void switchCamera() {
        final CameraDataUtils.CameraFacing old = cameraFacing;
        cameraFacing = old == CameraDataUtils.CameraFacing.FacingFront ? CameraDataUtils.CameraFacing.FacingBack : CameraDataUtils.CameraFacing.FacingFront;
        if (previewing) {
            final CameraDataUtils.CameraFacing now = cameraFacing;
            handler.post(() -> {
                if (cameraEventCallback != null) {
                    cameraEventCallback.onCameraRelease(old);
                    cameraEventCallback.onCameraOpenSuccess(now);
                }
            });
        }
    }

    public CameraDataUtils.CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {
        cameraFacing = facing;
    }

    public void release() {
        pauseRecord();
        released = true;
        previewing = false;
        handler.removeCallbacksAndMessages(null);
        if (cameraEventCallback != null) {
            cameraEventCallback.onCameraRelease(cameraFacing);
        }
    }

    public void seek(int ms) {
        recordedSeconds = ms / 1000f;
    }

    public void setRecordSpeed(float speed) {
        recordSpeed = speed > 0 ? speed : 1f;
    }

    public void setEnableAudioRecord(boolean enable) {
        enableAudioRecord = enable;
    }

    public void enableAudioFrequencyCalculate(boolean enable) {
        enableAudioRecord = enable;
    }

    public void setBackgroundMusic(String path, int start, int end, boolean loop, int volume) {
        backgroundMusic = path;
    }

    public void removeAllAudioFile() {
        backgroundMusic = null;
    }

    public void restoreVideoSize() {
        width = ResolutionType.R540P.width;
        height = ResolutionType.R540P.height;
    }

    public void adjustVideoSize(int w, int h) {
        if (w > 0 && h > 0) {
            width = w;
            height = h;
        }
    }

    public void setAspectRatio(AspectRatioType type, int offsetX, int offsetY) {
        if (type == AspectRatioType.ASPECT_RATIO_1_1) {
            height = width;
        }
    }

    public void setYyVersion(String version) {
    }

    public void focusAndMetering(float x, float y, boolean lock) {
    }

    public int getMaxZoom() {
        return 10;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(zoom, getMaxZoom()));
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setRecordListener(IVideoRecordListener listener) {
        recordListener = listener;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        audioRecordListener = listener;
    }

    public void setPreviewSnapshotListener(IPreviewSnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setMediaRecordErrorListener(MediaRecordErrorListener listener) {
        errorListener = listener;
    }

    public void setFaceDetectionListener(IFaceDetectionListener listener) {
        faceDetectionListener = listener;
    }

    public void setCameraEventCallback(ICameraEventCallback callback) {
        cameraEventCallback = callback;
    }
}
