package gs.template.util.permission;

/**
 * The answer of a permission request (RequestPermissionHelper).
 */
public interface PermissionCallback {

    void hasPermission();

    void noPermission();
}
