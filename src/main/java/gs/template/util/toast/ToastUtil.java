/*
 * Each public overload ends in the package-private showToast(String, int). Resource ids are turned
 * into text on the caller's thread, and a Runnable then builds the toast with the application
 * context, passes it through SafetyToastUtil.wrap and shows it.
 */
package gs.template.util.toast;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import gs.template.util.RuntimeContext;

/**
 * Shows a toast with the app context, from any thread (it is shown on the main thread).
 */
public class ToastUtil {

    public static void showToast(@StringRes int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(@StringRes int resId, int duration) {
        showToast(RuntimeContext.getApplicationContext().getString(resId), duration);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    static void showToast(final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                SafetyToastUtil.wrap(Toast.makeText(RuntimeContext.getApplicationContext(), text, duration)).show();
            }
        };
        // On the main thread the toast is shown at once; any other thread posts the same Runnable
        // to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
