package gs.template.edit.videoeditor.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One input slot of a material (from the material JSON "inputList"): its type ("image",
 * "multi_image", "music", "video", "camera"...), the file name in the material folder it replaces
 * (path), its size, mask and the user's choice (selectData).
 */
public class InputBean implements Serializable {
    public String id;
    public String type;
    public String title;
    public String path;
    public String mask;
    public int width;
    public int height;
    public boolean autoScaleFit;
    public String autoScaleType = "";
    public boolean needFace;
    public boolean needFullFace;
    public boolean isFaceFillMask;
    public String venusSegmentType;
    public boolean ignoreValid;
    public int minPathCount;
    public int maxLength;
    public Object selectData;
    public ArrayList<CameraInfo> multiCameraInfo;
    public List<MultiPath> multiPath = new ArrayList<>();
    public List<ImageEffect> imageEffect;
    public List<InputVenusBean> multiVenusSegment = new ArrayList<>();

    public List<InputVenusBean> getMultiVenusSegment() {
        return multiVenusSegment;
    }

    /**
     * Extension of path including the dot (".png", ".jpg"); ".jpg" when path has none.
     */
    public String pathExtension() {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                return path.substring(dot).toLowerCase();
            }
        }
        return ".jpg";
    }

    @Override
    public String toString() {
        return "InputBean{id=" + id + ", type=" + type + ", path=" + path + ", width=" + width + ", height=" + height + "}";
    }

    /**
     * One image of a "multi_image" input.
     */
    public static class MultiPath implements Serializable {
        public String path;
        public String mask;
        public boolean autoScaleFit;
        public String autoScaleType = "";
    }

    /**
     * One take of a camera input: which camera, output size and speed, the effect to record with
     * (relative to the material folder), recorded length in seconds and countdown.
     */
    public static class CameraInfo implements Serializable {
        public boolean frontCamera;
        public boolean switchCamera;
        public boolean enableShadow;
        public int outputWidth;
        public int outputHeight;
        public float speed = 1.0f;
        public String effectPath;
        public String outputPath;
        public boolean isTakeVideo;
        public float recordDuration;
        public String backgroundMusic;
        public boolean needAlpha;
        public int countDown;
    }

    /**
     * Effect used to turn an image into a video clip: the image, the effect and its key frames,
     * and a background video, all relative to the material folder.
     */
    public static class ImageEffect implements Serializable {
        public String imagePath;
        public String effectPath;
        public String locusKeyframe;
        public String backgroundPath;
    }
}
