/*
 * Exercises AppCacheManager's asynchronous cache measuring and clearing. Result records whichever
 * callback arrives, notes whether completion ran on the main looper and counts its latch down. The
 * test first calls without WRITE_EXTERNAL_STORAGE and expects the no-permission answer. It then
 * grants the permission and writes 1000 bytes under TEMP, 2500 nested under DATA and 10 under
 * LOCALVIDEOEDIT. It expects 3500 to be measured, then 3500 to be cleared with TEMP and DATA gone
 * and LOCALVIDEOEDIT kept, and 0 afterwards.
 */
package gs.template.util

import android.Manifest
import android.app.Activity
import android.os.Looper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppCacheManagerTest {

    private class Result : AppCacheManager.CacheHandleListener {
        val done = CountDownLatch(1)
        /**
         * -1 keeps "never reported" apart from a real size of 0.
         */
        var size = -1L
        var noPermission = false
        var onMain = true
        override fun onHandleCacheComplete(size: Long) {
            this.size = size
            onMain = Looper.myLooper() == Looper.getMainLooper()
            done.countDown()
        }

        override fun onHandleCacheNoPermission() {
            noPermission = true
            done.countDown()
        }
    }

    @Test
    fun measuresAndClearsTheCacheFoldersOffTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Without the storage permission nothing is measured.
        val refused = Result()
        AppCacheManager.asynGetCacheSize(activity, refused)
        // Checked without awaiting, so the refusal must be reported before asynGetCacheSize
        // returns.
        assertTrue(refused.noPermission)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val temp = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP)
        val data = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA)
        File(temp, "a.bin").writeBytes(ByteArray(1000))
        File(data, "nested/b.bin").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2500))
        val kept = File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT), "c.bin")
        kept.writeBytes(ByteArray(10))
        // Each cache folder has its .nomedia marker (empty).
        assertTrue(File(temp, ".nomedia").exists())

        val measured = Result()
        AppCacheManager.asynGetCacheSize(activity, measured)
        assertTrue(measured.done.await(10, TimeUnit.SECONDS))
        // 1000 + 2500 = 3500. The 10 bytes in LOCALVIDEOEDIT and the empty .nomedia markers add
        // nothing.
        assertEquals(3500L, measured.size)
        assertFalse(measured.onMain)
        // 3500 / 1024 = 3.418…, which is shown with two decimals as 3.42KB.
        assertEquals("3.42KB", FileUtil.formatFileSize(measured.size))

        val cleared = Result()
        AppCacheManager.asynClearCache(activity, cleared)
        assertTrue(cleared.done.await(10, TimeUnit.SECONDS))
        // Clearing reports the size it removed, which equals the earlier measurement.
        assertEquals(3500L, cleared.size)
        assertFalse(temp.exists())
        assertFalse(data.exists())
        assertTrue(kept.exists())

        val after = Result()
        AppCacheManager.asynGetCacheSize(activity, after)
        assertTrue(after.done.await(10, TimeUnit.SECONDS))
        assertEquals(0L, after.size)
    }
}
