/*
 * Runs Android runtime permission requests for an Activity or Fragment host and reports the
 * outcome through a PermissionCallback. requestPermissionsWithCallback checks the current grants
 * and either reports success at once or asks the system. In that case the host must forward
 * onRequestPermissionsResult. If a denied permission can no longer be asked for, a dialog offers
 * the app's settings page, and onActivityResult rechecks the saved list when the user comes back.
 * The fields callback, step and manualSettingPermission carry the flow across these calls, and
 * callback is nulled after each report.
 */
package gs.template.util.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import gs.template.util.LifeCycleHelper
import gs.template.util.R
import gs.template.util.RuntimeContext
import java.util.Arrays
import tv.athena.klog.api.Logger

/**
 * 权限问题处理锅炉 简单处理基本流程
 */
class RequestPermissionHelper {
    /**
     * Wraps whichever of Activity or Fragment was passed to the constructor; every permission
     * request, rationale query, dialog context and settings launch goes through it.
     */
    private val host: HostWrapper //调用此类的对象

    //Activity/Fragment的兼容包装，以通过
    class HostWrapper {
        /**
         * Only one of these two is set, by the constructor that was used.
         */
        private var hostActivity: Activity? = null
        private var hostFragment: Fragment? = null

        /**
         * Prefers the Activity, then the Fragment's attached Activity, else the application
         * context, so a detached Fragment yields the application context.
         */
        fun context(): Context {
            val c: Context
            c = if (hostActivity != null) {
                hostActivity!!
            } else if (hostFragment?.activity != null) {
                hostFragment!!.activity!!
            } else {
                //不太可能
                RuntimeContext.getApplicationContext()
            }
            return c
        }

        //兼容Activity和Fragment启用Activity，必须二选一
        constructor(host: Activity) {
            hostActivity = host
        }

        constructor(fragment: Fragment) {
            hostFragment = fragment
        }

        /**
         * Below API 23 (M), and for a Fragment that is not added, this returns false, which
         * onRequestPermissionsResult reads as "cannot be asked again".
         */
        fun shouldShowRequestPermissionRationale(permission: String): Boolean {
            var showRequestPermissionRationale = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showRequestPermissionRationale = if (hostActivity != null) {
                    hostActivity!!.shouldShowRequestPermissionRationale(permission)
                } else if (hostFragment != null && hostFragment!!.isAdded) {
                    hostFragment!!.shouldShowRequestPermissionRationale(permission)
                } else {
                    false
                }
            }
            return showRequestPermissionRationale
        }

        /**
         * Does nothing below M or for a Fragment that is not added, so no result arrives and step
         * stays at STEP_REQUEST_PERMISSION.
         */
        fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            if (hostActivity != null) {
                hostActivity!!.requestPermissions(permissions, requestCode)
            } else if (hostFragment != null && hostFragment!!.isAdded) {
                hostFragment!!.requestPermissions(permissions, requestCode)
            }
        }

        /**
         * The settings launch is dropped when the Fragment is not added.
         */
        fun startActivityForResult(intent: Intent, requestCode: Int) {
            if (hostActivity != null) {
                hostActivity!!.startActivityForResult(intent, requestCode)
            } else if (hostFragment != null && hostFragment!!.isAdded) {
                hostFragment!!.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * 检测权限状态，直接使用ApplicationContext
     *
     * @param permissions
     * @return false表示没有权限 true表示有权限
     */
    fun checkPermissionGranted(permissions: List<String>): Boolean {
        // Returns false at the first permission not granted; an empty list returns true. It uses
        // the application context, so it works even if the host is detached.
        for (p in permissions) {
            Logger.i(TAG, "$p    ${ActivityCompat.checkSelfPermission(RuntimeContext.getApplicationContext(), p)}")
            if (ActivityCompat.checkSelfPermission(RuntimeContext.getApplicationContext(), p) != PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Holds the listener for the current flow; it is set to null after hasPermission or
     * noPermission is called.
     */
    private var callback //回调状态
            : PermissionCallback? = null
    /**
     * The list that onActivityResult rechecks after the user returns from settings.
     */
    private val manualSettingPermission //权限转到手动权限集合
            : ArrayList<String>
    /**
     * Flow state: 1 initial, 2 waiting for the system result, 3 waiting for the return from
     * settings, 4 done. Incoming results are ignored unless the step matches.
     */
    @Step
    private var step = STEP_INIT //工作流程

    constructor(activity: Activity) {
        manualSettingPermission = ArrayList()
        this.host = HostWrapper(activity)
    }

    constructor(fragment: Fragment) {
        manualSettingPermission = ArrayList()
        this.host = HostWrapper(fragment)
    }

    fun requestPermissionsWithCallback(cb: PermissionCallback, vararg permissions: String) {
        // An empty request returns without ever calling cb.
        if (permissions.isEmpty()) {
            return
        }
        Logger.i(TAG, "RequestPermissions " + Arrays.toString(permissions))
        // Each call replaces callback and clears the manual list, so a new request drops any
        // earlier pending callback.
        callback = cb
        manualSettingPermission.clear()
        // Below M the else branch reports hasPermission without checking the grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionGranted(listOf(*permissions))) {
            //无权限
            host.requestPermissions(arrayOf(*permissions), REQUEST_PERMISSION_CODE)
            step = STEP_REQUEST_PERMISSION
        } else {
            //有权限
            callback?.hasPermission()
            callback = null
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Skips foreign request codes and results that arrive when no request is pending, for
        // example after step has reached 4.
        if (requestCode != REQUEST_PERMISSION_CODE || step != STEP_REQUEST_PERMISSION) {
            return
        }
        if (verifyPermissions(permissions, grantResults)) {
            //授予权限
            Logger.i(TAG, "onRequestPermissionsResult Permission All Granted!")
            callback?.hasPermission()
            callback = null
            step = STEP_DONE
        } else {
            //没有授予权限
            //弹框提示手动授权
            //有权限Denied的，已经禁止了
            for (s in permissions) {
                // A denied permission with no rationale counts as blocked. getOrNull returns null
                // when grantResults is shorter, and null is never PERMISSION_GRANTED, so that
                // permission counts as denied too.
                if (grantResults.getOrNull(permissions.indexOf(s)) != PERMISSION_GRANTED && !host.shouldShowRequestPermissionRationale(s)) {
                    manualSettingPermission.add(s)
                }
            }
            if (!manualSettingPermission.isEmpty()) {
                //有些权限无法再请求，原因？太少次被拒绝？
                Logger.i(TAG, "onRequestPermissionsResult Forbidden! $manualSettingPermission")
                // The blocked subset is replaced with every requested permission. Example: CAMERA
                // and RECORD_AUDIO were requested and only CAMERA was blocked; both are rechecked
                // after settings.
                manualSettingPermission.clear()
                manualSettingPermission.addAll(permissions)
                showManualSettingsDialog()
                // Step 3 is what lets onActivityResult accept the return from settings.
                step = STEP_GO_SETTING
            } else {
                //部分权限已被拒绝，但是再次进来还能申请
                //语义认为是拒绝
                Logger.i(TAG, "Some Permission had Forbidden!")
                // The permission was denied but can still be asked for, so the flow ends as
                // noPermission.
                callback?.noPermission()
                callback = null
                step = STEP_DONE
            }
        }
    }

    /**
     * 重载，显示对话框后设置回调
     *
     * @param call 对话框结束后的回调
     */
    fun showManualSettingsDialog(call: PermissionCallback?) {
        showManualSettingsDialog()
        // callback is set after the dialog is shown; the buttons read it only when clicked, so
        // they still see the new value.
        callback = call
    }

    /**
     * 暴露的显示方法，外部可调用，但是回调已经预先被配置过callback
     */
    fun showManualSettingsDialog() {
        val context = host.context()
        // isValid is true when the context is an Activity that fails
        // LifeCycleHelper.isValidActivity; then no dialog is shown.
        val isValid = if (context is Activity) !LifeCycleHelper.isValidActivity(context) else if ((context as Any) is Fragment) !LifeCycleHelper.isValidActivity((context as Any) as Fragment) else false
        if (isValid) {
            Logger.e(TAG, "showManualSettingsDialog isValid")
            return
        }
        val builder = AlertDialog.Builder(host.context())
        // The dialog cannot be dismissed with back, so the user must choose a button. Confirm
        // opens settings; cancel reports noPermission.
        builder.setMessage(context.resources.getString(R.string.go_permission_setting))
                .setCancelable(false)
                .setPositiveButton(context.resources.getString(R.string.confirm), DialogInterface.OnClickListener { di, i ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI names this app, so settings opens its details page.
                    val uri = Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                    // The result returns through onActivityResult with REQUEST_PERMISSION_SETTING.
                    host.startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                }).setNegativeButton(context.resources.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
                    Logger.i(TAG, "showManualSettingsDialog Cancel!")
                    // Cancelling ends the flow, whatever the step was before.
                    if (callback != null) {
                        callback!!.noPermission()
                    }
                    callback = null
                    step = STEP_DONE
                })
        val alert = builder.create()
        alert.show()
    }

    /**
     * 调用权限请求后回调，判断结果是否有权限
     *
     * @param grants 授权结果
     * @return 是否全部授予
     */
    private fun verifyPermissions(ss: Array<String>, grants: IntArray): Boolean {
        // Empty grant results, as when a request is interrupted, count as not granted.
        if (grants.isEmpty()) {
            return false
        }
        // When the sizes differ, only the grant values are checked, with no calendar exemption.
        if (ss.size != grants.size) {
            for (i in grants) {
                if (i != PERMISSION_GRANTED) {
                    return false
                }
            }
        } else {
            //全部权限处理才返回true，否则走失败（日历权限不参与判断）
            var i = 0
            // When the sizes match, READ_CALENDAR and WRITE_CALENDAR are skipped but i still
            // advances to stay aligned. Example: [CAMERA, READ_CALENDAR] with [GRANTED, DENIED]
            // returns true.
            for (s in ss) {
                if (s == "android.permission.READ_CALENDAR") {
                    i++
                    continue
                }
                if (s == "android.permission.WRITE_CALENDAR") {
                    i++
                    continue
                }
                if (grants[i++] != PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * resultCode and data are not read; the grant state is checked directly from the system.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //返回从设置中回来，检查权限，执行回调
        if (requestCode == REQUEST_PERMISSION_SETTING && step == STEP_GO_SETTING) {
            //手动授权的步骤需要把所有权限都过一遍，不只是被拒绝的（即显示过一次后没再出现，但是已被拒绝的）
            //而不是在之前流程（步骤2）被允许的
            Logger.i(TAG, "dev=======$manualSettingPermission")
            //手动设置后才知道情况
            if (checkPermissionGranted(manualSettingPermission)) {
                //全部过后才算成功
                if (callback != null) {
                    callback!!.hasPermission()
                }
            } else {
                if (callback != null) {
                    callback!!.noPermission()
                }
            }
            // Either outcome ends the flow and releases the callback.
            step = STEP_DONE
            callback = null
        }
    }

    companion object {
        private const val TAG = "RequestPermissionHelper"
        private const val STEP_INIT = 1
        private const val STEP_REQUEST_PERMISSION = 2
        private const val STEP_GO_SETTING = 3
        private const val STEP_DONE = 4
        /**
         * The two codes differ, so onRequestPermissionsResult and onActivityResult each pick out
         * only their own result.
         */
        private const val REQUEST_PERMISSION_CODE = 1202
        private const val REQUEST_PERMISSION_SETTING = 1203

        //流程步骤，直白的游标卡尺
        @Retention(AnnotationRetention.RUNTIME)
        annotation class Step
    }
}
