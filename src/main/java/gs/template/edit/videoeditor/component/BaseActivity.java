/*
 * Base activity for the editor. onCreate refuses to start when internal storage is below a fixed
 * threshold; otherwise it subscribes to SlyBridge, prepares a static reflective handle on a vendor
 * GestureBoostManager's context, and defers onReady until after the first layout pass. Permission
 * requests go through requestPermissionsWithCallback, which stores the listener and optional
 * result handler, asks the system with request code 202 and resolves them in
 * onRequestPermissionsResult. A permanent denial parks the request as pending, offers the app
 * settings screen, and retries it when that screen returns with request code 203. onDestroy undoes
 * the subscriptions and clears reflective references that could keep this activity alive.
 */
package gs.template.edit.videoeditor.component;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import gs.template.edit.R;
import gs.template.util.log.MLog;
import gs.template.util.toast.SafetyToastUtil;
import gs.template.util.widget.ConfirmDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import tv.athena.core.sly.Sly;
import tv.athena.core.sly.SlyBridge;
import tv.athena.klog.api.Logger;
import tv.athena.util.AuthChecker;

public class BaseActivity extends RxAppCompatActivity {

    private Context mContext;
    private Toast mToast;
    /**
     * Bound to the main looper; it carries the deferred onReady call, and onDestroy removes
     * everything queued on it so onReady cannot run after destruction.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean startupFlag = false;

    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * The in-flight request: listener and optional result handler. Both are cleared once a result
     * has been delivered, and a new request overwrites them.
     */
    public PermissionListener permissionListener;
    private PermissionResultHandler permissionCallback;
    /**
     * A permanently denied request parked while the user visits the settings screen;
     * onActivityResult replays it and then clears all three fields.
     */
    public PermissionListener pendingListener;
    private PermissionResultHandler pendingCallback;
    public String[] pendingPermissions;

    /**
     * Static, so every instance shares them and the reflective lookup runs at most once per
     * process after it succeeds.
     */
    private static Object huaweiManagerInstance;
    private static Field huaweiContextField;

    /**
     * Subscribed to Sly only between onResume and onPause.
     */
    private LifecycleToken lifecycleToken = new LifecycleToken();

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    @android.support.annotation.CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before any subscription. On failure the user gets a toast and the
        // activity finishes, and the return skips every later step, including onPostCreateHook and
        // onReady.
        if (!isInternalStorageReady2()) {
            SafetyToastUtil.wrap(
                    Toast.makeText(getApplicationContext(), getString(R.string.low_space_warning), Toast.LENGTH_SHORT)
            ).show();
            finish();
            return;
        }
        SlyBridge.INSTANCE.subscribe(this);
        mContext = this;
        initHuaweiGestureBoost();

        onPostCreateHook();

        // The decor view runs the post once the window is attached, and postMainThreadCheck posts
        // again to the main handler. As a result, onReady runs at least two message-loop turns
        // after onCreate, after any subclass onCreate code has finished.
        getWindow().getDecorView().post(this::postMainThreadCheck);
    }

    private void postMainThreadCheck() {
        mHandler.post(this::runDeferredInit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        MLog.info("BaseActivity", "startActivityForResult :  %s -> %s", this, intent.getComponent());
    }

    /**
     * 不留白全屏，隐藏状态栏和导航栏
     **/
    public void setFullScreen() {
        Window mWindow = getWindow();
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            mWindow.getDecorView().setSystemUiVisibility(visibility);
        }
    }

    /**
     * 清理InputMethodManager中持有本页面View的引用，避免内存泄漏。
     */
    protected void releaseInputMethodViews() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<String> targetFieldNames = Arrays.asList("mCurRootView", "mServedView", "mNextServedView");
        clearViewReferences(inputMethodManager, targetFieldNames);
    }

    /**
     * init 华为加速引擎 hook泄漏context引用对象
     **/
    private void initHuaweiGestureBoost() {
        if (!"HUAWEI".equals(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        if (huaweiContextField != null && huaweiManagerInstance != null) {
            return;
        }

        try {
            Class<?> gestureBoostManagerClass = Class.forName("android.gestureboost.GestureBoostManager");
            Field sGestureBoostManagerField = gestureBoostManagerClass.getDeclaredField("sGestureBoostManager");
            sGestureBoostManagerField.setAccessible(true);
            // The field is static, so the argument passed to get is ignored and the shared manager
            // instance is returned.
            huaweiManagerInstance = sGestureBoostManagerField.get(gestureBoostManagerClass);
            huaweiContextField = gestureBoostManagerClass.getDeclaredField("mContext");
            huaweiContextField.setAccessible(true);
        } catch (Throwable t) {
            MLog.error("BaseActivity", "initHuaWeiGestureBoostManagerClassContextField t:" + t);
        }
    }

    /**
     * 清除华为GestureBoostManager持有的Context引用
     **/
    protected void clearHuaweiGestureBoostLeak() {
        if (!"HUAWEI".equals(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // If initialization failed, the fields are null; the resulting exception is caught here
        // and only logged.
        try {
            if (huaweiContextField.get(huaweiManagerInstance) != null) {
                huaweiContextField.set(huaweiManagerInstance, null);
            }
        } catch (Throwable t) {
            MLog.error("BaseActivity", "fixHuaWeiMemoryLeak t:" + t);
        }
    }

    /**
     * 目标对象的type为View类型
     *
     * @param typedObject      目标容器
     * @param targetFieldNames 目标属性名
     */
    protected void clearViewReferences(Object typedObject, List<String> targetFieldNames) {
        if (typedObject == null) {
            return;
        }
        if (targetFieldNames == null || targetFieldNames.isEmpty()) {
            return;
        }
        Class<?> imClass = typedObject.getClass();
        Field[] declaredFields = null;
        if (imClass != null) {
            declaredFields = imClass.getDeclaredFields();
        }
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field f : declaredFields) {
                if (!targetFieldNames.contains(f.getName())) {
                    continue;
                }
                Object valueObj = null;
                try {
                    if (!f.isAccessible()) {
                        f.setAccessible(true);
                    }
                    valueObj = f.get(typedObject);
                    if (valueObj != null) {
                        if (valueObj instanceof View) {
                            View valueView = (View) valueObj;
                            Context valueContext = valueView.getContext();
                            // Identity comparison: a View from another activity using the same
                            // field is left untouched.
                            if (valueContext == this) {
                                f.set(typedObject, null);
                            } else if (valueContext instanceof ContextWrapper
                                    && ((ContextWrapper) valueContext).getBaseContext() == this) {
                                f.set(typedObject, null);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @Override
    @android.support.annotation.CallSuper
    protected void onResume() {
        // An IllegalArgumentException from super.onResume is logged, so resumed is still set and
        // the token still subscribed.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            Logger.error("BaseActivity", "onResume error", e);
        }

        resumed = true;
        Sly.Companion.subscribe(lifecycleToken);
    }

    /**
     * onCreate之后延迟到主线程回调，子类可在此进行初始化。
     */
    @android.support.annotation.CallSuper
    public void onReady() {

    }

    /**
     * Called synchronously at the end of onCreate, before onReady is scheduled; skipped when the
     * storage check fails.
     */
    public void onPostCreateHook() {
    }

    /**
     * Synchronized on the activity so the deferred onReady never overlaps other synchronized work
     * on this instance.
     */
    private synchronized void runDeferredInit() {
        onReady();
    }

    /**
     * Free space is blockSize times availableBlocks, computed in long. With 4096-byte blocks, 100
     * free blocks give 409600 bytes, which is below 524288 (512*1024), so the result is false; 128
     * blocks reach exactly 524288, so the result is true.
     */
    protected boolean isInternalStorageReady2() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        long availableStorage = blockSize * availableBlocks;

        boolean isStorageReady = availableStorage >= 512 * 1024;
        MLog.debug("BaseActivity", "isInternalStorageReady():" + isStorageReady + ", availableStorage = " + availableStorage);
        return isStorageReady;
    }

    /**
     * Passes no result handler, so onRequestPermissionsResult falls back to allPermissionsGranted.
     */
    public void requestPermissions(PermissionListener parent, @NonNull String... perms) {
        requestPermissionsWithCallback(parent, null, perms);
    }

    /**
     * An empty or null array returns without notifying anyone. Below API 23, or when every
     * permission is already held, the listener is answered at once and the stored request cleared.
     * Otherwise a RationalePermissionListener sees showRationale before the system dialog opens.
     */
    public void requestPermissionsWithCallback(PermissionListener parent, PermissionResultHandler callback, @NonNull String... perms) {
        if (perms == null || perms.length == 0) {
            return;
        }
        this.permissionListener = parent;
        this.permissionCallback = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkAllPermissionsGranted(perms)) {
            if (permissionListener != null) {
                permissionListener.hasPermission();
                permissionListener = null;
                permissionCallback = null;
            }
            return;
        }
        if (permissionListener instanceof RationalePermissionListener) {
            ((RationalePermissionListener) permissionListener).showRationale();
        }
        requestSystemPermissions(perms);
    }

    /**
     * 相机或麦克风权限缺失时弹窗提示，缺失时返回true
     */
    final boolean checkPermissionsOrPrompt(boolean isToShow) {
        if (!hasCameraAuth(isToShow)) {
            showConfirmDialog(getString(R.string.no_camera_permission), null);
            return true;
        }
        if (!hasAudioAuth()) {
            showConfirmDialog(getString(R.string.no_mic_permission), null);
            return true;
        }
        return false;
    }

    public void showConfirmDialog(String title, ConfirmDialog.Builder.ConfirmListener listener) {
        showConfirmDialogWithOptions(title, true, listener);
    }

    /**
     * hideCancel leaves a single confirm button; a null listener means confirming only closes the
     * dialog.
     */
    public void showConfirmDialogWithOptions(String title, boolean canceledOutside,
                                             ConfirmDialog.Builder.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .title(title)
                .canceledOnTouchOutside(canceledOutside)
                .confirmText(getString(R.string.btn_confirm))
                .confirmListener(listener)
                .hideCancel(true)
                .build()
                .show(this);
    }

    public boolean hasCameraAuth(boolean isToShow) {
        return AuthChecker.checkCameraAuth(isToShow);
    }

    public boolean hasAudioAuth() {
        return AuthChecker.checkAudioAuth();
    }

    /**
     * Below API 23 no check is made and the result is true; an empty array also yields true.
     */
    protected boolean checkAllPermissionsGranted(String... perms) {
        boolean result = true;
        for (String p : perms) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 弹出系统权限申请窗口
     */
    public void requestSystemPermissions(String... permissions) {
        // The request code 202 must match the one tested in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions,202);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 202) {
            // A supplied handler decides the outcome; without one, every result must be a grant.
            boolean handleResult = false;
            if (permissionCallback != null) {
                handleResult = permissionCallback.handleResult(permissions, grantResults);
            } else {
                handleResult = allPermissionsGranted(grantResults);
            }

            if (handleResult) {
                Logger.i("BaseActivity", " onPermisssResults true" + permissionListener);
                if (permissionListener != null) {
                    permissionListener.hasPermission();
                    permissionListener = null;
                    permissionCallback = null;
                }
            } else {
                Logger.i("BaseActivity", " onPermisssResults false" + permissionListener);
                if (permissionListener != null) {
                    permissionListener.noPermission();
                    // The loop stops at the shorter array. The first denial for which the platform
                    // no longer offers a rationale, which it reports after a permanent refusal,
                    // parks the request and opens the settings dialog once. For example,
                    // permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] and no
                    // rationale for audio trigger at i=1.
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        String perm = permissions[i];
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                            pendingListener = permissionListener;
                            pendingPermissions = permissions;
                            pendingCallback = permissionCallback;
                            showSettingsDialog();
                            break;
                        }
                    }
                    // Cleared whether or not the request was parked; the pending fields keep their
                    // own copy.
                    permissionListener = null;
                    permissionCallback = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Confirm opens the app's settings page; cancel does nothing, so the pending fields stay set
     * until a later return with code 203.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.allow_permission_in_setting_hint)
                .setPositiveButton(R.string.btn_confirm, this::openAppSettings)
                .setNegativeButton(R.string.btn_cancel, BaseActivity::onSettingsDialogCancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Code 203 is what onActivityResult checks to replay the pending request.
        startActivityForResult(intent, 203);
    }

    private static void onSettingsDialogCancel(DialogInterface dialog, int which) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored. The replay rechecks grants, so a permission enabled in
        // settings reaches hasPermission without a new system dialog.
        if (requestCode == 203) {
            if (pendingListener != null && pendingPermissions.length > 0) {
                requestPermissionsWithCallback(pendingListener, pendingCallback, pendingPermissions);
                pendingListener = null;
                pendingCallback = null;
                pendingPermissions = null;
            }
        }
    }

    /**
     * An empty result array counts as not granted, unlike checkAllPermissionsGranted, where an
     * empty input yields true.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    @android.support.annotation.CallSuper
    public void onPause() {
        // The token is unsubscribed before super.onPause, mirroring onResume, where it is
        // subscribed after super.
        Sly.Companion.unSubscribe(lifecycleToken);
        resumed = false;
        super.onPause();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MLog.info("BaseActivity", this + " onNewIntent() intent = " + intent);
        super.onNewIntent(intent);
    }

    @Override
    @android.support.annotation.CallSuper
    protected void onDestroy() {
        // Handler callbacks are removed before the reflective cleanup so a queued onReady cannot
        // run on a destroyed activity; the disposables go last, after super.onDestroy.
        SlyBridge.INSTANCE.unSubscribe(this);
        mHandler.removeCallbacksAndMessages(null);
        releaseInputMethodViews();
        clearHuaweiGestureBoostLeak();
        super.onDestroy();
        unSubscribe();
    }

    /**
     * Disposes the composite when one has been set; a disposed composite also disposes anything
     * added to it later.
     */
    public void unSubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }


    /**
     * Empty marker class with one instance per activity, subscribed and unsubscribed by identity.
     */
    public final class LifecycleToken {
    }


    /**
     * Each completed request reaches exactly one of these methods, and only when a listener was
     * set.
     */
    public interface PermissionListener {
        void hasPermission();

        void noPermission();
    }

    public interface PermissionResultHandler{
        // 返回 return false 表示有权限不允许，进入设置界面流程。
        boolean handleResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Downstream callback that AuthPermissionListener and CameraPermissionListener forward their
     * outcome to.
     */
    public interface PermissionCallback2 {
        void hasPermission();
        void noPermission();
    }

    /**
     * 申请系统权限之前回调
     */
    public interface RationalePermissionListener extends PermissionListener {
        void showRationale();
    }
}
