/*
 * Checks the file logger end to end. After the level is set to DEBUG, one line is logged at each
 * level and the test waits for LogWriter.flush to answer through its callback. It then reads the
 * single log file whose name starts with "app__" and looks for each formatted line. The expected
 * text shows " L/Tag: message" lines, printf arguments applied when given, and an exception
 * appended after a newline.
 */
package tv.athena.klog

import android.util.Log
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.klog.api.IKLogFlush
import tv.athena.klog.api.Logger
import tv.athena.klog.hide.config.LogConfig
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun writesFormattedLinesAtOrAboveTheLevelToTheLogFile() {
        AppGlobals.init(RuntimeEnvironment.getApplication())
        // the app's start (BaseProcessInit) has set the file log up already, tag "app"; the level is set again here
        LogConfig.setLogLevel(Log.DEBUG)

        // VERBOSE is below DEBUG, so this line must not reach the file.
        Logger.v("Probe", "verbose is below the level")
        Logger.d("Probe", "debug %d of %s", 1, "two")
        // No arguments: the "%" must stay as written and not be read as a format pattern.
        Logger.i("Probe", "plain 100% text")
        Logger.w("Probe", "warned")
        Logger.e("Probe", "failed", IllegalStateException("broken"))
        val flushed = CountDownLatch(1)
        // The latch waits for the flush callback, so the file is read only after the logged lines
        // are written.
        LogWriter.flush(object : IKLogFlush {
            override fun onFlush(success: Boolean) = flushed.countDown()
        })
        assertTrue(flushed.await(5, TimeUnit.SECONDS))

        // Exactly one file is expected with this prefix.
        val files = File(LogConfig.getLogPath()!!).listFiles()!!.filter { it.name.startsWith("app__") }
        assertEquals(1, files.size)
        val text = files[0].readText()
        assertFalse(text.contains("verbose is below"))
        assertTrue(text.contains(" D/Probe: debug 1 of two\n"))
        assertTrue(text.contains(" I/Probe: plain 100% text\n"))
        assertTrue(text.contains(" W/Probe: warned\n"))
        assertTrue(text.contains(" E/Probe: failed \nException occurs at java.lang.IllegalStateException: broken"))
    }
}
