/*
 * A ContentProvider over an in-memory SQLite database, registered by install() under the calendar
 * authority so the app's calendar calls land here and tests read back what it wrote with rows().
 * The first path segment names the table, and an optional second segment selects one row by _id.
 */
package gs.template.common.setting

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric

/**
 * The device's calendar provider for tests: calendars, events and reminders tables in an in-memory
 * database, answering content://com.android.calendar/{calendars,events,reminders}[/id].
 */
class CalendarStandIn : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) makes a database held only in memory, so each provider instance
     * starts with empty tables; untyped columns take any value.
     */
    private val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount)")
        execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, dtstart INTEGER, dtend INTEGER, eventTimezone, hasAlarm)")
        execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes, method)")
    }

    override fun onCreate() = true

    private fun table(uri: Uri) = uri.pathSegments[0]

    /**
     * An id segment overrides the caller's selection: a path such as events/7 gives the clause _id
     * = ? with the argument 7.
     */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<out String>?> =
        if (uri.pathSegments.size > 1) "_id = ?" to arrayOf(uri.pathSegments[1]) else selection to args

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.query(table(uri), projection, w, a, null, null, sortOrder)
    }

    /**
     * The returned URI ends in the new row id, or in -1 when the insert fails.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.delete(table(uri), w, a)
    }

    /**
     * Updates change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(): CalendarStandIn = Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
    }

    /** The rows of a table, each as column -> value text. */
    fun rows(table: String): List<Map<String, String?>> = db.query(table, null, null, null, null, null, "_id").use { c ->
        generateSequence { if (c.moveToNext()) c.columnNames.associateWith { n -> c.getString(c.getColumnIndex(n)) } else null }.toList()
    }
}
