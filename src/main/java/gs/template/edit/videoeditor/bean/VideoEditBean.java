package gs.template.edit.videoeditor.bean;

/**
 * Kinds of the video an effect plays: one merged video or a list of videos.
 */
public class VideoEditBean {
    public enum VideoType {
        MERGED_VIDEO,
        VIDEO_LIST
    }
}
