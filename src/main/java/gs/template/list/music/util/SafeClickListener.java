package gs.template.list.music.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per interval: onSafeClick for a click, onClickIgnored for a click
 * that follows the last one too soon (a double tap).
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            onClickIgnored();
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);

    protected abstract void onClickIgnored();
}
