package gs.template.util.share;

import java.io.Serializable;

/**
 * The music of a video: the track (cover and name) or, for an original sound, its author.
 */
public class SimpleMusicTagView implements Serializable {
    public MusicDto musicDto;
    public UserDto userDto;

    public static class MusicDto implements Serializable {
        public String imgUrl;
        public String name;
    }
}
