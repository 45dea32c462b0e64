package gs.template.util.xml;

import android.os.SystemClock;

/**
 * Guard against taps that come too fast one after the other.
 */
public class CommonUtils {

    private static long sLastClickTime;

    /**
     * True when the previous call came less than intervalMillis ago.
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < intervalMillis;
        sLastClickTime = now;
        return fast;
    }
}
