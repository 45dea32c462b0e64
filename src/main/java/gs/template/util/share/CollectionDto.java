package gs.template.util.share;

import java.io.Serializable;

/**
 * The collection (hashtag) a video belongs to.
 */
public class CollectionDto implements Serializable {
    public String name;
}
