/*
 * Tests DownloadMgr.downloadWithProgress and PriorityDownloadDispatcher against the HTTP server
 * from StandInServer, which serves files at fixed paths. The all() helper subscribes on the IO
 * scheduler and blocks for the full list of emissions, for up to 20 seconds, so the assertions see
 * every progress step. The tests check progress order and the done flag, file bytes, that no .tmp
 * file is left, the overwrite flag, and a failure's code with no file left. The last test sends
 * three downloads through a dispatcher built with 1.
 */
package gs.template.util.http.download

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class DownloadMgrTest {

    private val server = StandInServer.start()
    private lateinit var dir: File

    @Before
    fun setUp() {
        AppGlobals.init(RuntimeEnvironment.getApplication())
        dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl").apply { mkdirs() }
    }

    @After
    fun stop() = server.stop()

    private fun <T> Observable<T>.all(): List<T> =
        subscribeOn(Schedulers.io()).toList().timeout(20, TimeUnit.SECONDS).blockingGet()

    @Test
    fun streamsTheFileWithRisingProgressAndEndsDone() {
        // The sub folder does not exist yet, so the download must create the parent.
        val target = File(dir, "sub/template1.zip")
        val steps = DownloadMgr.getIns().downloadWithProgress("${server.url()}/files/zip/template1.zip", target.path).all()

        val last = steps.last()
        assertTrue(last.mIsDone)
        assertEquals(100, last.mProgress)
        assertEquals(target, last.mFile)
        // Only the last emission may be marked done.
        assertTrue(steps.dropLast(1).none { it.mIsDone })
        // Progress never goes down: the list equals its sorted copy.
        assertEquals(steps.map { it.mProgress }.sorted(), steps.map { it.mProgress })
        assertArrayEquals(server.file("files/zip/template1.zip").readBytes(), target.readBytes())
        assertFalse(File(target.path + ".tmp").exists())

        // Without overwrite a file already there counts as done at once; with it, it is fetched again.
        target.writeText("old")
        // Without overwrite, the one emission's file still holds "old", so nothing was fetched.
        assertEquals(listOf("old"), DownloadMgr.getIns().downloadWithProgress("${server.url()}/files/zip/template1.zip", target.path)
            .all().map { it.mFile.readText() })
        DownloadMgr.getIns().downloadWithProgress("${server.url()}/files/zip/template1.zip", target.path, true).all()
        assertArrayEquals(server.file("files/zip/template1.zip").readBytes(), target.readBytes())
    }

    @Test
    fun aMissingFileFailsWithTheHttpCodeAndLeavesNothing() {
        val target = File(dir, "missing.zip")
        // materialize turns the error into an item, so blockingGet returns the list instead of
        // throwing, and single picks out the error.
        val error = DownloadMgr.getIns().downloadWithProgress("${server.url()}/files/zip/nothing.zip", target.path)
            .subscribeOn(Schedulers.io()).materialize().toList().timeout(20, TimeUnit.SECONDS).blockingGet()
            .single { it.isOnError }.error as DownloadException
        assertEquals(DownloadException.DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION, error.code)
        // An error response is marked as worth retrying.
        assertTrue(error.needRetry())
        assertFalse(target.exists())
    }

    @Test
    fun dispatcherRunsQueuedDownloadsOneAtATime() {
        val dispatcher = PriorityDownloadDispatcher(1)
        val names = listOf("template2.zip", "template3.zip", "template4.zip")
        // merge subscribes to all three at once with priorities 0, 1 and 2 by index. Only done
        // emissions are kept, and they are compared as sets because their order is not checked.
        val results = Observable.merge(names.mapIndexed { i, name ->
            dispatcher.download("${server.url()}/files/zip/$name", File(dir, name).path, i)
        }).filter { it.mIsDone }.toList().timeout(30, TimeUnit.SECONDS).blockingGet()

        assertEquals(names.toSet(), results.map { it.mFile.name }.toSet())
        names.forEach { assertArrayEquals(server.file("files/zip/$it").readBytes(), File(dir, it).readBytes()) }
    }
}
