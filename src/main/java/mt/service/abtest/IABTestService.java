package mt.service.abtest;

import android.support.annotation.Keep;

/**
 * A/B test groups of this user.
 */
@Keep
public interface IABTestService {
    /**
     * Whether the make dialog offers the quality choice (low / high quality) for this user.
     */
    boolean makeDialogIsQuality();
}
