package gs.template.util.toast;

import android.support.annotation.StringRes;
import android.widget.Toast;

import gs.template.util.RuntimeContext;

/**
 * The app's plain toasts: an error or a notice stays long, a short text and a success short.
 */
public class NorToast {

    public static void error(@StringRes int resId) {
        error(RuntimeContext.getApplicationContext().getString(resId));
    }

    public static void error(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_LONG);
    }

    public static void text(@StringRes int resId) {
        text(RuntimeContext.getApplicationContext().getString(resId));
    }

    public static void text(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_LONG);
    }

    public static void shortText(@StringRes int resId) {
        ToastUtil.showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void success(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_SHORT);
    }
}
