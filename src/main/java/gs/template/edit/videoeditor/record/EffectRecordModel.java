package gs.template.edit.videoeditor.record;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ycloud.api.process.IMediaListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gs.template.edit.videoeditor.bean.VideoEditOptions;
import gs.template.edit.videoeditor.component.camera.MaterialItemInfo;
import gs.template.edit.videoeditor.media.EffectRecordData;
import gs.template.edit.videoeditor.pojo.InputBean;
import gs.template.edit.videoeditor.util.VeFFMpegHelper;
import gs.template.util.BasicConfig;

/**
 * State of the effect camera, shared by the camera screen, its fragment and the camera input of the
 * editor: the camera input (one take per entry of multiCameraInfo), which take is current, the
 * recorded files, lengths, first frames and shadow (last frame) images per take, and the record
 * state. A take ends when its progress reaches the camera's recordDuration (seconds).
 * With a replaceIndex other than -1 only that one take is recorded again.
 */
public class EffectRecordModel extends ViewModel {

    private InputBean inputBean;
    private String inputResourcePath;
    private int index = 0;
    private int replaceIndex = -1;

    private final MutableLiveData<RecordState> recordState = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> videoList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Float>> durationList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> shadowList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> firstFrameList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Float>> progressData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> shadowImages = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> snapshotPaths = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> outputPaths = new MutableLiveData<>();
    private final MutableLiveData<InputBean.CameraInfo> cameraInfoData = new MutableLiveData<>();
    private final MutableLiveData<List<MaterialItemInfo>> materialList = new MutableLiveData<>();

    public EffectRecordModel() {
        recordState.setValue(RecordState.NONE);
        videoList.setValue(new ArrayList<>());
        durationList.setValue(new ArrayList<>());
        shadowList.setValue(new ArrayList<>());
        firstFrameList.setValue(new ArrayList<>());
        progressData.setValue(new ArrayList<>());
        shadowImages.setValue(new ArrayList<>());
        snapshotPaths.setValue(new ArrayList<>());
        outputPaths.setValue(new ArrayList<>());
        materialList.setValue(new ArrayList<>());
    }

    public InputBean getInputBean() {
        return inputBean;
    }

    public void setInputBean(InputBean inputBean) {
        this.inputBean = inputBean;
        cameraInfoData.setValue(getCurrentCameraInfo());
    }

    public void setInputResourcePath(String path) {
        inputResourcePath = path;
    }

    /**
     * The material folder the camera input belongs to, else a folder of the app's cache.
     */
    public String getResourceDir() {
        if (inputResourcePath != null && !inputResourcePath.isEmpty()) {
            return inputResourcePath;
        }
        File dir = new File(BasicConfig.getInstance().getAppContext().getCacheDir(), "effect_record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public MutableLiveData<RecordState> getRecordState() {
        return recordState;
    }

    public MutableLiveData<ArrayList<String>> getVideoList() {
        return videoList;
    }

    public MutableLiveData<ArrayList<Float>> getDurationList() {
        return durationList;
    }

    public MutableLiveData<ArrayList<String>> getShadowList() {
        return shadowList;
    }

    public MutableLiveData<ArrayList<String>> getFirstFrameList() {
        return firstFrameList;
    }

    public MutableLiveData<ArrayList<Float>> getProgressData() {
        return progressData;
    }

    public MutableLiveData<ArrayList<String>> getShadowImages() {
        return shadowImages;
    }

    public MutableLiveData<ArrayList<String>> getSnapshotPaths() {
        return snapshotPaths;
    }

    public MutableLiveData<ArrayList<String>> getOutputPaths() {
        return outputPaths;
    }

    public MutableLiveData<InputBean.CameraInfo> getCameraInfoData() {
        return cameraInfoData;
    }

    public MutableLiveData<List<MaterialItemInfo>> getMaterialList() {
        return materialList;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Makes take i the current one.
     */
    public void setIndex(int i) {
        index = Math.max(0, i);
        cameraInfoData.setValue(getCurrentCameraInfo());
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setReplaceIndex(int replaceIndex) {
        this.replaceIndex = replaceIndex;
        cameraInfoData.setValue(getCurrentCameraInfo());
    }

    public int getRequestId() {
        return replaceIndex != -1 ? replaceIndex : index;
    }

    /**
     * The camera of the current take (of the replaced take in replace mode); null without one.
     */
    public InputBean.CameraInfo getCurrentCameraInfo() {
        if (inputBean == null || inputBean.multiCameraInfo == null || inputBean.multiCameraInfo.isEmpty()) {
            return null;
        }
        int i = replaceIndex != -1 ? replaceIndex : index;
        if (i < 0 || i >= inputBean.multiCameraInfo.size()) {
            return null;
        }
        return inputBean.multiCameraInfo.get(i);
    }

    public InputBean.CameraInfo getCameraInfo() {
        return getCurrentCameraInfo();
    }

    /**
     * Video takes unless the camera says photo; no camera counts as video.
     */
    public boolean isTakeVideo() {
        InputBean.CameraInfo info = getCurrentCameraInfo();
        return info == null || info.isTakeVideo;
    }

    public boolean hasNextCamera() {
        if (replaceIndex != -1 || inputBean == null || inputBean.multiCameraInfo == null) {
            return false;
        }
        return index + 1 < inputBean.multiCameraInfo.size();
    }

    /**
     * Moves to the next take and waits for it.
     */
    public void nextCamera() {
        if (hasNextCamera()) {
            setIndex(index + 1);
        }
        recordState.setValue(RecordState.NONE);
    }

    public String getBackgroundMusic() {
        InputBean.CameraInfo info = getCurrentCameraInfo();
        if (info == null || info.backgroundMusic == null || info.backgroundMusic.isEmpty()) {
            return null;
        }
        return VideoEditOptions.getResAbsolutePath(getResourceDir(), info.backgroundMusic);
    }

    public String getSnapshotPath() {
        return getResourceDir() + File.separator + "effect_record_snapshot_" + index + ".jpg";
    }

    public String getFinishSnapshotPath() {
        return getResourceDir() + File.separator + "effect_record_finish_" + index + ".jpg";
    }

    public String getVideoOutputPath() {
        return getResourceDir() + File.separator + "effect_record_" + index + ".mp4";
    }

    /**
     * Progress (seconds) of the current take. In video mode the first progress means the take is
     * recording, and reaching the camera's recordDuration ends it: its file and length are kept
     * and the state becomes FINISH.
     */
    public void updateProgress(float progress) {
        ArrayList<Float> list = new ArrayList<>(orEmpty(progressData.getValue()));
        set(list, index, progress);
        progressData.setValue(list);
        if (isTakeVideo() && progress > 0 && recordState.getValue() == RecordState.NONE) {
            recordState.setValue(RecordState.RECORDING);
        }
        if (isTakeVideo() && recordState.getValue() == RecordState.RECORDING) {
            InputBean.CameraInfo info = getCurrentCameraInfo();
            float duration = info == null || info.recordDuration <= 0 ? 1000f : info.recordDuration;
            if (progress >= duration) {
                finishTake(getVideoOutputPath(), progress);
            }
        }
    }

    private void finishTake(String output, float duration) {
        ArrayList<String> videos = new ArrayList<>(orEmpty(videoList.getValue()));
        set(videos, index, output);
        videoList.setValue(videos);
        ArrayList<Float> durations = new ArrayList<>(orEmpty(durationList.getValue()));
        set(durations, index, duration);
        durationList.setValue(durations);
        ArrayList<String> outputs = new ArrayList<>(orEmpty(outputPaths.getValue()));
        set(outputs, index, output);
        outputPaths.setValue(outputs);
        recordState.setValue(RecordState.FINISH);
    }

    /**
     * The snapshot taken when a take starts: its first frame.
     */
    public void setRecordSnapshot(String path) {
        ArrayList<String> frames = new ArrayList<>(orEmpty(firstFrameList.getValue()));
        set(frames, index, path);
        firstFrameList.setValue(frames);
        ArrayList<String> snapshots = new ArrayList<>(orEmpty(snapshotPaths.getValue()));
        set(snapshots, index, path);
        snapshotPaths.setValue(snapshots);
    }

    /**
     * The snapshot of the end of a take: kept as its shadow image, shown over the next take.
     */
    public void setOutputSnapshot(String path) {
        ArrayList<String> shadows = new ArrayList<>(orEmpty(shadowList.getValue()));
        set(shadows, index, path);
        shadowList.setValue(shadows);
        ArrayList<String> images = new ArrayList<>();
        if (path != null) {
            images.add(path);
        }
        shadowImages.setValue(images);
    }

    /**
     * A photo take: the snapshot is its output.
     */
    public void setPreviewSnapshot(String path) {
        ArrayList<String> videos = new ArrayList<>(orEmpty(videoList.getValue()));
        set(videos, index, path);
        videoList.setValue(videos);
        ArrayList<Float> durations = new ArrayList<>(orEmpty(durationList.getValue()));
        set(durations, index, 0f);
        durationList.setValue(durations);
        ArrayList<String> outputs = new ArrayList<>(orEmpty(outputPaths.getValue()));
        set(outputs, index, path);
        outputPaths.setValue(outputs);
    }

    /**
     * Drops the running take: its progress goes back to 0 and the camera waits again.
     */
    public void cancelRecord() {
        ArrayList<Float> list = new ArrayList<>(orEmpty(progressData.getValue()));
        set(list, index, 0f);
        progressData.setValue(list);
        recordState.setValue(RecordState.NONE);
    }

    /**
     * Removes the last finished take and makes it the current one again.
     */
    public void deleteLastVideo() {
        int last = index > 0 ? index - 1 : 0;
        truncate(videoList, last);
        truncate(durationList, last);
        truncate(shadowList, last);
        truncate(firstFrameList, last);
        truncate(progressData, last);
        truncate(snapshotPaths, last);
        truncate(outputPaths, last);
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> shadows = orEmpty(shadowList.getValue());
        if (!shadows.isEmpty() && shadows.get(shadows.size() - 1) != null) {
            images.add(shadows.get(shadows.size() - 1));
        }
        shadowImages.setValue(images);
        setIndex(last);
        recordState.setValue(RecordState.NONE);
    }

    public EffectRecordData getRecordData() {
        EffectRecordData data = new EffectRecordData();
        RecordState state = recordState.getValue();
        data.setState(state == null ? 0 : state.ordinal());
        data.setIndex(index);
        data.setReplaceIndex(replaceIndex);
        data.setVideoList(new ArrayList<>(orEmpty(videoList.getValue())));
        data.setDurationList(new ArrayList<>(orEmpty(durationList.getValue())));
        data.setShadowList(new ArrayList<>(orEmpty(shadowList.getValue())));
        data.setFirstFrameList(new ArrayList<>(orEmpty(firstFrameList.getValue())));
        return data;
    }

    /**
     * The camera asks for a GIF when its output file is a ".gif".
     */
    public boolean needConvertGif() {
        InputBean.CameraInfo info = getCurrentCameraInfo();
        return info != null && info.outputPath != null && info.outputPath.toLowerCase().endsWith(".gif") && isTakeVideo();
    }

    /**
     * Turns the current take into a GIF beside it, on the calling (main) thread; on success the GIF
     * becomes the take's output before the callback hears of it.
     */
    public void convertVideoToGif(final ConvertCallback callback) {
        final String video = orEmpty(videoList.getValue()).size() > index ? videoList.getValue().get(index) : null;
        if (video == null) {
            callback.onError(getRequestId(), "no video");
            return;
        }
        final String gif = video.substring(0, video.lastIndexOf('.') < 0 ? video.length() : video.lastIndexOf('.')) + ".gif";
        final VeFFMpegHelper helper = new VeFFMpegHelper();
        helper.videoToGif(video, gif, new IMediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError(int errorType, String message) {
                helper.release();
                callback.onError(getRequestId(), message);
            }

            @Override
            public void onEnd() {
                helper.release();
                ArrayList<String> outputs = new ArrayList<>(orEmpty(outputPaths.getValue()));
                set(outputs, index, gif);
                outputPaths.setValue(outputs);
                ArrayList<String> videos = new ArrayList<>(orEmpty(videoList.getValue()));
                set(videos, index, gif);
                videoList.setValue(videos);
                callback.onSuccess();
            }

            @Override
            public void onExtraInfo(int extraNum, String extraInfo) {
            }
        });
    }

    private static <T> ArrayList<T> orEmpty(ArrayList<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    private static <T> void set(ArrayList<T> list, int i, T value) {
        while (list.size() <= i) {
            list.add(null);
        }
        list.set(i, value);
    }

    private static <T> void truncate(MutableLiveData<ArrayList<T>> data, int size) {
        ArrayList<T> list = new ArrayList<>(orEmpty(data.getValue()));
        while (list.size() > size) {
            list.remove(list.size() - 1);
        }
        data.setValue(list);
    }
}
