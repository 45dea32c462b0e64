package gs.template.edit.videoeditor.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gs.template.edit.videoeditor.pojo.InputBean;
import gs.template.edit.videoeditor.pojo.PlayWithoutPayConfig;
import gs.template.edit.videoeditor.pojo.VideoInputBean;
import gs.template.edit.videoeditor.pojo.VideoOutputBean;

/**
 * What the editor (VideoEditFragment) gets for one material: where its unzipped resources lie,
 * its inputs, how to render (video input) and what to write (video output), the output folder
 * and whether the result carries the watermark.
 */
public class VideoEditOptions implements Serializable {

    public enum SubmitFrom {
        OLD_BTN
    }

    public String materialId;
    public String materialName;
    public String materialUrl;
    public String inputResourcePath;
    public String inputWaterPath;
    public String fontResourcePath;
    public String playid;
    public String memoryId;
    public String resid;
    public String blStrategy;
    public String dispatchId;
    public String strategy;
    public String outputVideoPath;
    public String coverUrl;
    public int mListPosi;
    public int mFromFlag;
    public float score;
    public VideoInputBean videoInputBean;
    public VideoOutputBean videoOutputBean;
    public boolean needWatermark;
    public boolean isAutoPlay;
    public int pay;
    public int freeConfig;
    public PlayWithoutPayConfig playWithoutPayConfig;
    public SubmitFrom mSubmitFrom;

    private ArrayList<InputBean> inputBeanList = new ArrayList<>();

    public void setInputBeanList(List<InputBean> list) {
        inputBeanList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<InputBean> getInputBeanList() {
        return inputBeanList;
    }

    public boolean containCameraType() {
        for (InputBean bean : inputBeanList) {
            if ("camera".equals(bean.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A path of the material (relative, with or without a leading "/") under its folder; null when
     * the path is null.
     */
    public static String getResAbsolutePath(String resourceDir, String path) {
        if (path == null) {
            return null;
        }
        if (resourceDir == null || resourceDir.isEmpty()) {
            return path;
        }
        String dir = resourceDir.endsWith(File.separator) ? resourceDir.substring(0, resourceDir.length() - 1) : resourceDir;
        return path.startsWith(File.separator) ? dir + path : dir + File.separator + path;
    }
}
