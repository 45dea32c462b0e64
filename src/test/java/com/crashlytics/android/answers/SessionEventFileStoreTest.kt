package com.crashlytics.android.answers

import io.fabric.sdk.android.services.common.else_
import io.fabric.sdk.android.services.events.EventFileStore
import io.fabric.sdk.android.services.settings.if_
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The session-event pipeline: events go to the working file, roll over at the byte limit of the
 * settings, and the oldest rolled files are deleted first beyond the number kept.
 */
@RunWith(RobolectricTestRunner::class)
class SessionEventFileStoreTest {

    private fun event(executionId: String) = SessionEvent.do_(SessionEvent.Type.START).build(
        SessionMetadata("app", executionId, "install", false, null, "b", "15", "model", "1", "1.0")
    )

    private fun File.executionIds() = readLines().map { Regex("\"executionId\":\"(\\w+)\"").find(it)!!.groupValues[1] }

    @Test
    fun eventsRollOverAtTheLimitAndOldestFilesGoFirst() {
        val context = RuntimeEnvironment.getApplication()
        val dir = File(context.filesDir, "answers").apply { deleteRecursively(); mkdirs() }
        var now = 1000L
        val store = SessionEventFileStore(context, continue_(), else_ { now++ },
            EventFileStore(context, dir, "session_analytics.tap", "to_send"))
        val eventSize = continue_().serialize(event("e1")).size
        // two events fit in one file; one rolled file is kept
        store.setCurrentSettings(if_(2 * eventSize, 1))

        listOf("e1", "e2", "e3", "e4", "e5").forEach { store.writeEvent(event(it)) }
        assertEquals(listOf("e5"), File(dir, "session_analytics.tap").executionIds())
        store.rollFileOver()

        val rolled = { File(dir, "to_send").listFiles()!!.sortedBy { store.parseTimestamp(it.name) } }
        assertEquals(listOf(listOf("e1", "e2"), listOf("e3", "e4"), listOf("e5")), rolled().map { it.executionIds() })
        assertEquals(0L, File(dir, "session_analytics.tap").length())

        store.deleteOldestFiles()
        assertEquals(listOf(listOf("e5")), rolled().map { it.executionIds() })

        store.deleteSentFiles(store.sendableFiles)
        assertEquals(0, rolled().size)
    }
}
