/*
 * Title and message go into the AlertDialog.Builder at once. Button texts and the OK listener are
 * only held in fields and applied in show, so those setters may be called in any order before
 * show.
 */
package gs.template.util.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * A plain alert: title, message, an OK and a cancel button. The listener hears the OK button;
 * cancel just closes.
 */
public class NorAlertDialog {

    private final Activity activity;
    private final AlertDialog.Builder builder;
    private int okText = android.R.string.ok;
    private int cancelText = android.R.string.cancel;
    private DialogInterface.OnClickListener listener;

    public NorAlertDialog(Activity activity) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(@StringRes int title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setOkBtnText(@StringRes int text) {
        okText = text;
    }

    public void setCancelBtnText(@StringRes int text) {
        cancelText = text;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Nothing is shown for a finishing activity. Otherwise each call builds and shows a new
        // dialog from the same builder.
        if (activity.isFinishing()) {
            return;
        }
        builder.setPositiveButton(okText, listener);
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }
}
