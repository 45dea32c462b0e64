/*
 * Wraps a Dialog that the constructor builds from its layout, with the child views looked up once
 * and kept in final fields. Setters write straight to those views, so they work before and while
 * the dialog is shown. Subclasses reach the dialog and the activity through the protected fields.
 */
package gs.template.util.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import gs.template.util.R;

/**
 * A modal progress dialog: a message, a bar with the percentage and a cancel button (shown only
 * with a cancel listener). Back does not close it.
 */
public class BiugoProgressDialog {

    protected final Activity activity;
    protected final Dialog dialog;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView percentView;
    private final TextView cancelView;

    public BiugoProgressDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.util_biugo_progress_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps are blocked too, so only dismiss closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        messageView = dialog.findViewById(R.id.util_dialog_message);
        progressBar = dialog.findViewById(R.id.util_dialog_progress);
        percentView = dialog.findViewById(R.id.util_dialog_percent);
        cancelView = dialog.findViewById(R.id.util_dialog_cancel);
        // Hidden until setOnCancelClickListener gets a non-null listener; passing null hides it
        // again.
        cancelView.setVisibility(View.GONE);
    }

    public void setMessage(@StringRes int message) {
        messageView.setText(message);
    }

    /**
     * progress in percent (0..100).
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The label shows the value as given, e.g. 42 shows "42%" beside the bar.
        percentView.setText(progress + "%");
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
        cancelView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so a second call, or a call before show, does
        // nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
