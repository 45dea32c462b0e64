/*
 * Tests the permission request builder against a FragmentActivity. request chains onGranted and
 * onDenied collectors onto PermissionRequest and starts it. answer plays the system dialog by
 * passing the last recorded request back into onRequestPermissionsResult. Robolectric's
 * application shadow decides which permissions are already granted, and the activity shadow
 * records what was asked.
 */
package tv.athena.util.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.permissions.helper.Action

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {

    /**
     * JUnit makes a new instance per test, so each test has a fresh activity and empty result
     * lists.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val granted = ArrayList<List<String>>()
    private val denied = ArrayList<List<String>>()

    private fun request(vararg permissions: String) =
        PermissionRequest.requestPermissions(activity, *permissions)
            .onGranted(object : Action<List<String>> { override fun onAction(data: List<String>) { granted.add(data) } })
            .onDenied(object : Action<List<String>> { override fun onAction(data: List<String>) { denied.add(data) } })
            .start()

    /** The system dialog answers with [result] for every permission it was asked about. */
    private fun answer(result: Int) {
        // The code and permissions of the most recent requestPermissions call on the activity.
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { result })
        // 200 ms of main-looper time lets main-thread work from the result run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun alreadyGrantedCallsGrantedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        request(Manifest.permission.CAMERA)
        assertEquals(listOf(listOf(Manifest.permission.CAMERA)), granted)
        // Nothing was asked: an already granted permission skips the dialog.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun asksOnlyForTheMissingOnesAndReportsTheRefusal() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // READ_CALENDAR is already granted, so only WRITE_CALENDAR is asked.
        assertEquals(listOf(Manifest.permission.WRITE_CALENDAR), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(PackageManager.PERMISSION_DENIED)
        // The denial lists only the refused permission, and granted stays empty even though
        // READ_CALENDAR was held.
        assertEquals(listOf(listOf(Manifest.permission.WRITE_CALENDAR)), denied)
        assertEquals(emptyList<List<String>>(), granted)
    }

    @Test
    fun grantOnAskingCallsGranted() {
        request(Manifest.permission.WRITE_CALENDAR)
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(listOf(Manifest.permission.WRITE_CALENDAR)), granted)
        assertEquals(emptyList<List<String>>(), denied)
    }
}
