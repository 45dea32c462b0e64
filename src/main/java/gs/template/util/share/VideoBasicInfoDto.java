package gs.template.util.share;

import java.io.Serializable;

/**
 * Basic facts of a video: its resource id and url, hashtag and music tag.
 */
public class VideoBasicInfoDto implements Serializable {
    public long resid;
    public String resUrl;
    public long hashTag;
    public String musicTagId;
}
