/*
 * Tests RequestPermissionHelper on a Robolectric AppCompatActivity, recording each callback answer
 * as "yes" or "no" in answers. The first test requests CAMERA, reads the request the shadow
 * activity captured, and feeds a granted result back through onRequestPermissionsResult. It then
 * checks a repeated result and a permission that was already granted. The second test denies
 * CAMERA and presses the dialog's positive button, expecting an application-details settings
 * launch for this package. It answers from onActivityResult once the permission is granted, and a
 * settings dialog cancelled with its negative button answers no.
 */
package gs.template.util.permission

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import gs.template.util.RuntimeContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RequestPermissionHelperTest {

    /**
     * A new test instance is made for each test, so each test starts with an empty list.
     */
    private val answers = ArrayList<String>()
    private val callback = object : PermissionCallback {
        override fun hasPermission() { answers.add("yes") }
        override fun noPermission() { answers.add("no") }
    }
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun asksThenAnswersFromTheResult() {
        val helper = RequestPermissionHelper(activity)
        helper.requestPermissionsWithCallback(callback, Manifest.permission.CAMERA)
        // The shadow keeps the last request with its request code, which is used below to deliver
        // the result.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // No answer is given until the result comes back.
        assertTrue(answers.isEmpty())

        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("yes"), answers)
        // A late duplicate result is ignored: the request is done.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("yes"), answers)

        // Already granted: answered at once, nothing asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        RequestPermissionHelper(activity).requestPermissionsWithCallback(callback, Manifest.permission.RECORD_AUDIO)
        // The second "yes" arrives at once when the request is made.
        assertEquals(listOf("yes", "yes"), answers)
    }

    @Test
    fun aRefusalThatCannotBeAskedAgainGoesThroughTheSettingsPage() {
        val helper = RequestPermissionHelper(activity)
        helper.requestPermissionsWithCallback(callback, Manifest.permission.CAMERA)
        val asked = shadowOf(activity).lastRequestedPermission
        // Reading the prompt here means the next read below returns the settings launch.
        shadowOf(activity).nextStartedActivityForResult // the system's permission prompt
        // Refused and no rationale to show: only the settings page can grant it now.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work so the settings activity is started.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + activity.packageName, settings.intent.dataString)

        // Back from settings with the permission on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The result code is CANCELED, yet the answer is yes: the answer follows the permission
        // that is now granted, not the result code.
        helper.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("yes"), answers)

        // Cancelling the settings dialog answers no.
        RequestPermissionHelper(activity).showManualSettingsDialog(callback)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the negative button's posted work before the answers are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("yes", "no"), answers)
    }
}
