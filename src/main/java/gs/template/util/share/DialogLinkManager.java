/*
 * Shows an alert dialog with OK and cancel buttons on the activity passed to the constructor, and
 * reports the user's choice to an OkCancelDialogListener. Both the cancel button and a cancel of
 * the dialog itself lead to onCancel, so the listener cannot tell the two apart.
 */
package gs.template.util.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the simple dialogs of a screen.
 */
public class DialogLinkManager {

    private final Activity activity;

    public DialogLinkManager(Activity activity) {
        this.activity = activity;
    }

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    /**
     * A message with an OK and a cancel button; back and an outside tap count as cancel when allowed.
     */
    public void showContentMessageOkCancelDialog(String message, String okText, String cancelText,
                                                 boolean cancelable, boolean canceledOnTouchOutside,
                                                 final OkCancelDialogListener listener) {
        // When there is no activity or it is finishing, no dialog is shown and the listener is
        // never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is first used here, at the click, so it must be non-null
                        // when a button is pressed.
                        listener.onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // This runs for a back press, and for an outside tap when that is allowed.
                        // It does not run for the buttons, which dismiss the dialog rather than
                        // cancel it.
                        listener.onCancel();
                    }
                })
                .setCancelable(cancelable)
                .create();
        // This is set on the built Dialog because the Builder has no such option. Passing true
        // here also makes the dialog cancelable, even when cancelable was false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
