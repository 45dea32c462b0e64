/*
 * Permission listener that, even after a grant, rechecks camera and microphone access through the
 * activity; if either is missing it reports noPermission to the callback and lets the activity
 * show the matching dialog. All three fields must be set before use.
 */
package gs.template.edit.videoeditor.component;

class AuthPermissionListener implements BaseActivity.PermissionListener {

     BaseActivity activity;
     boolean prompt;
     BaseActivity.PermissionCallback2 callback;

    @Override
    public void hasPermission() {
        boolean hasCamera = activity.hasCameraAuth(prompt);
        if (hasCamera && activity.hasAudioAuth()){
            callback.hasPermission();
        }else {
            callback.noPermission();
            activity.checkPermissionsOrPrompt(prompt);
        }
    }

    @Override
    public void noPermission() {
        callback.noPermission();
        activity.checkPermissionsOrPrompt(prompt);
    }
}
