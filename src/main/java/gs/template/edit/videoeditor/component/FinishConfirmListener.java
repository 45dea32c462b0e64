/*
 * Confirm-dialog listener that finishes the given activity when the user confirms, unless the
 * activity is already finishing or, from API 17, already destroyed, so finish is never called
 * twice.
 */
package gs.template.edit.videoeditor.component;

import android.os.Build;

import gs.template.util.widget.ConfirmDialog;

class FinishConfirmListener implements ConfirmDialog.Builder.ConfirmListener {

    final BaseActivity activity;

    FinishConfirmListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            activity.finish();
        }
    }
}
