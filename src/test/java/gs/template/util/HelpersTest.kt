/*
 * Covers several static helpers against the Robolectric application, which is put into
 * RuntimeContext before each test. The first test covers preferences stored under plain string
 * keys and under string resource ids. The second covers YYTaskExecutor's worker, database and
 * main-thread queues, along with toasts. The third covers NetworkUtil and NetworkUtils reading the
 * shadow ConnectivityManager's active network. The last covers FileUtil's unzip, read, copy, size,
 * type and delete helpers on a folder under the cache dir.
 */
package gs.template.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.template.util.toast.NorToast
import gs.template.util.toast.ToastUtil
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = RuntimeContext.init(app)

    @Test
    fun prefsKeyedByAStringResourceUseItsText() {
        // Stored under the resource id. It is read back below both by the resource's text and by
        // the id overload, so both forms reach the same entry.
        SharedPrefUtils.put(R.string.cancel, true)
        SharedPrefUtils.put("count", 3)
        // 5 000 000 000 is above Int.MAX_VALUE, so reading it back checks that the long is not
        // narrowed.
        SharedPrefUtils.put("time", 5_000_000_000L)
        assertTrue(SharedPrefUtils.getBoolean(app.getString(R.string.cancel), false))
        assertTrue(SharedPrefUtils.getBoolean(R.string.cancel, false))
        assertEquals(3, SharedPrefUtils.getInt("count", 0))
        assertEquals(5_000_000_000L, SharedPrefUtils.getLong("time", 0))
        // Nothing is stored under confirm, and the overload without a default gives null.
        assertEquals(null, SharedPrefUtils.getString(R.string.confirm))
        assertEquals("x", SharedPrefUtils.getString("absent", "x"))
        // The debug country chosen on the country screen is the server country.
        assertTrue(CommonUtils.isServerCountryEmpty())
        CommonUtils.setDebugCountry("BR")
        assertEquals("BR", CommonUtils.getServerCountry())
    }

    @Test
    fun workRunsOffTheMainThreadAndResultsComeBackOnIt() {
        val order = Collections.synchronizedList(ArrayList<Int>())
        val done = CountDownLatch(1)
        val onMain = ArrayList<Boolean>()
        // Five database tasks queued in order. The expected list 1..5 below needs them to run in
        // the order they were submitted.
        for (i in 1..5) YYTaskExecutor.dbThreadExecute { order.add(i) }
        YYTaskExecutor.execute {
            val worker = YYTaskExecutor.isMainThread()
            // worker is false on an executor thread, so the recorded value is true only if the
            // task ran off the main thread and the posted block ran on it.
            YYTaskExecutor.postToMainThread { onMain.add(!worker && YYTaskExecutor.isMainThread()) }
            // A toast asked for from a worker thread is shown on the main thread.
            NorToast.error(R.string.go_permission_setting)
            done.countDown()
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        val last = CountDownLatch(1)
        // Queued after the five numbered tasks. Since they run in order, awaiting this one also
        // waits for those.
        YYTaskExecutor.dbThreadExecute { last.countDown() }
        assertTrue(last.await(10, TimeUnit.SECONDS))
        // Runs the posted main-thread work, the onMain entry and the toast, before they are
        // asserted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2, 3, 4, 5), order)
        assertEquals(listOf(true), onMain)
        assertEquals(app.getString(R.string.go_permission_setting), ShadowToast.getTextOfLatestToast())
        ToastUtil.showToast("direct")
        assertEquals("direct", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun networkTypeFollowsTheActiveConnection() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes a NetworkInfo of the given type, subtype and state the active one; it is available
        // and counts as connected only when the state is CONNECTED.
        fun active(type: Int, subType: Int, state: NetworkInfo.DetailedState) = shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, type, subType, true, state == NetworkInfo.DetailedState.CONNECTED))
        active(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.DetailedState.CONNECTED)
        // The expected codes are 1 for Wi-Fi, 4 for LTE, 2 for EDGE, 5 for a UMTS network still
        // connecting, and -1 with no active network.
        assertEquals(1, NetworkUtil.getNetWorkType())
        assertTrue(NetworkUtils.isWifiActive(null))
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.DetailedState.CONNECTED)
        assertEquals(4, NetworkUtils.getNetworkType(app))
        assertFalse(NetworkUtils.isWifi(app))
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.DetailedState.CONNECTED)
        assertEquals(2, NetworkUtil.getNetWorkType())
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, NetworkInfo.DetailedState.CONNECTING)
        assertEquals(5, NetworkUtil.getNetWorkType())
        // A network that is still connecting still gets a type code but does not count as
        // available.
        assertFalse(NetworkUtil.isAvailable(app))
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(-1, NetworkUtil.getNetWorkType())
    }

    @Test
    fun filesAreUnzippedCopiedMeasuredAndDeleted() {
        val dir = File(app.cacheDir, "files")
        val zip = File(dir, "pack.zip").apply { parentFile!!.mkdirs() }
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("effect/effect0.ofeffect")); out.write("abc".toByteArray()); out.closeEntry()
            out.putNextEntry(ZipEntry("readme.txt")); out.write("hello".toByteArray()); out.closeEntry()
        }
        val unzipped = File(dir, "out")
        assertTrue(FileUtil.unZip(zip.path, unzipped.path))
        assertEquals("abc", FileUtil.readFile(File(unzipped, "effect/effect0.ofeffect").path))
        // "abc" (3 bytes) plus "hello" (5 bytes) gives 8; the folders themselves add nothing.
        assertEquals(8L, FileUtil.getFileOrDirSize(unzipped.path))
        assertTrue(FileUtil.copyFile(File(unzipped, "readme.txt").path, File(dir, "copy/readme.txt").path))
        assertTrue(FileUtil.isFileExist(File(dir, "copy/readme.txt").path))
        // isFileExist is expected to be false for the copy folder, even though the folder exists.
        assertFalse(FileUtil.isFileExist(File(dir, "copy").path))
        // A missing archive gives false rather than an exception.
        assertFalse(FileUtil.unZip(File(dir, "none.zip").path, unzipped.path))
        // The extension check ignores case, so .JPG counts as an image.
        assertTrue(FileUtil.isImage("/a/b.JPG") && FileUtil.isGif("gif") && !FileUtil.isImage("/a/video.mp4"))

        // keepDir empties the folder and keeps it; otherwise the folder goes too.
        FileUtil.deleteDirWithFile(unzipped.path, true)
        assertTrue(unzipped.isDirectory && unzipped.list()!!.isEmpty())
        FileUtil.deleteDirWithFile(dir.path, false)
        assertFalse(dir.exists())
    }
}
