/*
 * Defines a boolean access probe, plus CursorTest.read, which moves to the first row and reads
 * column 0 as a string unless that value is null or a blob, so data is actually fetched.
 */
package tv.athena.util.permissions.storage

import android.database.Cursor

interface PermissionTest {
    fun test(): Boolean
    object CursorTest {
        /** Touches the first value of the cursor so the data is actually read. */
        fun read(cursor: Cursor) {
            val count = cursor.count
            // With an empty cursor nothing is read and no error is raised.
            if (count > 0) {
                cursor.moveToFirst()
                when (cursor.getType(0)) {
                    Cursor.FIELD_TYPE_NULL -> {
                    }
                    Cursor.FIELD_TYPE_INTEGER, Cursor.FIELD_TYPE_FLOAT, Cursor.FIELD_TYPE_STRING -> {
                        cursor.getString(0)
                    }
                    Cursor.FIELD_TYPE_BLOB -> {
                    }
                    else -> cursor.getString(0)
                }
            }
        }
    }
}
