/*
 * Probes call log read access by querying three columns and touching the first value; a null
 * cursor counts as failure.
 */
package tv.athena.util.permissions.storage

import android.content.ContentResolver
import android.content.Context
import android.provider.CallLog

class CallLogReadTest(context: Context) : PermissionTest {
    private val mResolver: ContentResolver = context.contentResolver
    override fun test(): Boolean {
        val cursor = mResolver.query(CallLog.Calls.CONTENT_URI,
                arrayOf<String?>(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE), null, null, null)
        // use closes the cursor even when read throws.
        cursor?.use {
            PermissionTest.CursorTest.read(it)
            return true
        }
        return false
    }
}
