package tv.athena.util.permissions.storage

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CallLog

class CallLogWriteTest(context: Context) : PermissionTest {
    private val mResolver: ContentResolver = context.contentResolver
    override fun test(): Boolean {
        // A dummy entry is inserted and removed again to probe write access
        val record = ContentValues().apply {
            put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE)
            put(CallLog.Calls.NUMBER, "1")
            put(CallLog.Calls.DATE, 20080808)
            put(CallLog.Calls.NEW, "0")
        }

        // The finally block also runs when insert throws or returns null, which makes uri!!
        // throw.
        var uri: Uri? = null
        return try {
            uri = mResolver.insert(CallLog.Calls.CONTENT_URI, record)
            val id: Long = ContentUris.parseId(uri!!)
            // Only a positive row id counts as proof of write access.
            id > 0
        } finally {
            // Removes only the probe row that was inserted above.
            uri?.let { mResolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", arrayOf(ContentUris.parseId(it).toString())) }
        }
    }
}
