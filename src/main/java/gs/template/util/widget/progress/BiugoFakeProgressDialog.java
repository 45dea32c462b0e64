package gs.template.util.widget.progress;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import gs.template.util.log.MLog;

/**
 * A progress dialog that keeps moving while the real progress is slow: each 300 ms the shown
 * value creeps up by 1 (up to 95); a higher real value from setProgress takes over at once.
 */
public class BiugoFakeProgressDialog extends BiugoProgressDialog {

    private static final long STEP_MS = 300;
    private static final int FAKE_LIMIT = 95;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int shown;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }
            if (shown < FAKE_LIMIT) {
                display(shown + 1);
            }
            handler.postDelayed(this, STEP_MS);
        }
    };

    public BiugoFakeProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setProgress(int progress) {
        if (progress == 0 || progress > shown) {
            display(progress);
        }
    }

    private void display(int progress) {
        shown = progress;
        super.setProgress(progress);
    }

    /**
     * Shows the dialog; the params (what is being made) go to the log.
     */
    public void show(Map<String, String> params) {
        MLog.info("BiugoFakeProgressDialog", "show %s", params);
        show();
        handler.removeCallbacks(step);
        handler.postDelayed(step, STEP_MS);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(step);
        super.dismiss();
    }
}
