package gs.template.edit.videoeditor.media;

/**
 * A failure of the editor: the text to show the user and, for the log, what went wrong.
 */
public class VideoEditException extends Exception {

    private final String uiTips;

    public VideoEditException(String uiTips, Throwable cause) {
        super(uiTips, cause);
        this.uiTips = uiTips;
    }

    public VideoEditException(String uiTips, String detail) {
        super(detail);
        this.uiTips = uiTips;
    }

    public String getUiTips() {
        return uiTips;
    }
}
