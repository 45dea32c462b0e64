package gs.template.util;

import android.graphics.Rect;

/**
 * A preview player that the page pauses and resumes as it scrolls in and out of sight.
 */
public interface MaterialMediaPlayerProtocol {

    boolean isPlaying();

    void pausePreview();

    void forceResumePreview();

    /**
     * Fills rect with the part of the player on screen; false when none of it is.
     */
    boolean getVisibleRect(Rect rect);

    boolean isScrollVisibleRect(Rect rect);
}
