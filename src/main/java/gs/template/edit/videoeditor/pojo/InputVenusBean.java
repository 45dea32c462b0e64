package gs.template.edit.videoeditor.pojo;

import java.io.Serializable;

/**
 * One segmentation output of an image input: venusSegment is the mask file (relative to the
 * material folder) the segmentation writes, skyOfanim an optional sky animation image, venusType
 * the kind of segmentation the model runs (for example "sky", "hair", "body").
 */
public class InputVenusBean implements Serializable {
    public String venusSegment;
    public String skyOfanim;
    public String venusType;

    public String venusConfig() {
        return venusType;
    }
}
