package gs.template.edit.videoeditor.media;

import java.io.Serializable;

/**
 * A piece of music picked for a material: the file.
 */
public class MusicBean implements Serializable {
    public String path;
}
