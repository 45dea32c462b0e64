/*
 * Permission listener that passes a grant straight to its callback; on denial it shows the
 * no-camera confirm dialog on the activity before reporting failure. Both fields must be set
 * first.
 */
package gs.template.edit.videoeditor.component;

import gs.template.edit.R;

class CameraPermissionListener implements BaseActivity.PermissionListener {

    BaseActivity.PermissionCallback2 callback;
    BaseActivity activity;

    @Override
    public void hasPermission() {
        callback.hasPermission();
    }

    @Override
    public void noPermission() {
        activity.showConfirmDialog(activity.getString(R.string.no_camera_permission), null);
        callback.noPermission();
    }
}
