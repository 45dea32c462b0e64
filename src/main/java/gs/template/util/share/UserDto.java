package gs.template.util.share;

import java.io.Serializable;

/**
 * A user shown with a video: name and icon.
 */
public class UserDto implements Serializable {
    public String nickname;
    public String iconUrl;

    public String getIconResourceUrl() {
        return iconUrl;
    }
}
