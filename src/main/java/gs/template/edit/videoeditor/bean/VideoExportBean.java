package gs.template.edit.videoeditor.bean;

import java.io.Serializable;

/**
 * What an effect export makes: the video it renders (srcPath, or the background video), the sound
 * to put under it, the material folder, whether it carries the watermark, and the file it writes.
 */
public class VideoExportBean implements Serializable {
    public String srcPath;
    public String bgVideoPath;
    public String audioPath;
    public String materialPath;
    public String dstPath;
    public int fromType;
    public int exportType;
    public boolean watermark;

    @Override
    public String toString() {
        return "VideoExportBean{src=" + srcPath + ", bg=" + bgVideoPath + ", audio=" + audioPath + ", dst=" + dstPath + ", watermark=" + watermark + "}";
    }
}
