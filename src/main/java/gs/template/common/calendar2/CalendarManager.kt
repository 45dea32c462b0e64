/*
 * Keeps festival events in a local calendar that the app owns, through the Android calendar
 * provider. The calendar is found by its account name, which is the package name, and by the local
 * account type. addFestivalEvents creates the calendar when it is missing and skips festivals
 * already present with the same title and start time. It adds each remaining festival as an event
 * with an alert reminder. removeFestivalEvents deletes the calendar's events and then the calendar
 * row itself.
 */
package gs.template.common.calendar2

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import mt.service.festival.Festival
import tv.athena.klog.api.Logger

/**
 * The app's own local calendar on the device (calendar provider): festival events with a reminder
 * are added to it; removing them removes the calendar too.
 */
object CalendarManager {
    private const val TAG = "CalendarManager"
    /**
     * A local account type means the calendar lives only on the device and belongs to no synced
     * account.
     */
    private const val ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL
    /**
     * Events start at 9 o'clock and last one hour. ONE_HOUR is in milliseconds, the unit of the
     * provider's DTSTART and DTEND.
     */
    private const val EVENT_HOUR = 9
    private const val ONE_HOUR = 3600_000L

    /**
     * The id of the app's calendar, or -1 when it has none.
     */
    fun checkCalendarAccount(context: Context?): Int {
        // A null context, a null cursor and no matching row all give -1, which callers treat as no
        // calendar.
        context ?: return -1
        val cursor = context.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID),
            "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ?", arrayOf(accountName(context), ACCOUNT_TYPE), null)
            ?: return -1
        // Only the first matching row is read. cursor.use closes the cursor even when reading
        // throws.
        return cursor.use { if (it.moveToFirst()) it.getInt(0) else -1 }
    }

    /**
     * Adds each festival (at 9:00 on its day, reminded then) that the app's calendar does not hold yet,
     * making the calendar first when there is none.
     */
    fun addFestivalEvents(context: Context, festivals: List<Festival>) {
        var calendarId = checkCalendarAccount(context)
        // Ids below 1 count as missing, so both -1 and 0 lead to creating the calendar. If
        // creating it also fails, nothing is added.
        if (calendarId < 1) {
            calendarId = addCalendarAccount(context)
        }
        if (calendarId < 1) {
            Logger.w(TAG, "no calendar to add festivals to")
            return
        }
        // Dates are parsed in the default time zone, so a festival's date becomes local midnight
        // of that day. Adding 9 × 3,600,000 = 32,400,000 ms then gives 9:00 local time.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        for (festival in festivals) {
            val day = format.parse(festival.date) ?: continue
            val start = day.time + EVENT_HOUR * ONE_HOUR
            // The duplicate check matches the title and the exact start time within this calendar.
            // Calling again with the same list adds nothing twice, but a renamed festival is added
            // as a new event.
            if (hasEvent(context, calendarId, festival.name, start)) {
                continue
            }
            val event = ContentValues().apply {
                put(Events.CALENDAR_ID, calendarId)
                put(Events.TITLE, festival.name)
                put(Events.DTSTART, start)
                put(Events.DTEND, start + ONE_HOUR)
                put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                // HAS_ALARM marks the event as having reminders; the reminder row inserted below
                // supplies the reminder.
                put(Events.HAS_ALARM, 1)
            }
            // When the provider returns no uri, the festival is skipped and gets no reminder.
            // Otherwise the id parsed from the uri links the reminder to the event.
            val eventUri = context.contentResolver.insert(Events.CONTENT_URI, event) ?: continue
            val reminder = ContentValues().apply {
                put(Reminders.EVENT_ID, ContentUris.parseId(eventUri))
                // Zero minutes makes the alert fire at the event's start, 9:00.
                put(Reminders.MINUTES, 0)
                put(Reminders.METHOD, Reminders.METHOD_ALERT)
            }
            context.contentResolver.insert(Reminders.CONTENT_URI, reminder)
        }
    }

    /**
     * Removes the app's calendar with all its festival events.
     */
    fun removeFestivalEvents(context: Context) {
        val calendarId = checkCalendarAccount(context)
        if (calendarId < 1) {
            return
        }
        // Events are deleted by calendar id first so their count can be logged. The calendar row
        // is then deleted through the same sync-adapter URI form that was used to create it.
        val removed = context.contentResolver.delete(Events.CONTENT_URI, "${Events.CALENDAR_ID} = ?", arrayOf("$calendarId"))
        context.contentResolver.delete(ContentUris.withAppendedId(asSyncAdapter(context, Calendars.CONTENT_URI), calendarId.toLong()), null, null)
        Logger.i(TAG, "removed $removed festival events")
    }

    /**
     * True when this calendar already has an event with the same title and start; a null cursor
     * counts as no event.
     */
    private fun hasEvent(context: Context, calendarId: Int, title: String, start: Long): Boolean {
        val cursor = context.contentResolver.query(Events.CONTENT_URI, arrayOf(Events._ID),
            "${Events.CALENDAR_ID} = ? AND ${Events.TITLE} = ? AND ${Events.DTSTART} = ?",
            arrayOf("$calendarId", title, "$start"), null) ?: return false
        return cursor.use { it.count > 0 }
    }

    private fun addCalendarAccount(context: Context): Int {
        // The app's label serves as both the internal name and the displayed name of the calendar.
        val name = context.applicationInfo.loadLabel(context.packageManager).toString()
        val values = ContentValues().apply {
            put(Calendars.NAME, name)
            put(Calendars.ACCOUNT_NAME, accountName(context))
            put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(Calendars.CALENDAR_DISPLAY_NAME, name)
            put(Calendars.VISIBLE, 1)
            put(Calendars.CALENDAR_COLOR, Color.BLUE)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(Calendars.OWNER_ACCOUNT, accountName(context))
        }
        // Calendars are inserted as the sync adapter of the app's account, because the calendar
        // provider only lets sync adapters create calendars. A null uri gives -1.
        val uri = context.contentResolver.insert(asSyncAdapter(context, Calendars.CONTENT_URI), values) ?: return -1
        return ContentUris.parseId(uri).toInt()
    }

    /**
     * Marks the call as coming from the sync adapter; the account name and type parameters must
     * match the calendar row's.
     */
    private fun asSyncAdapter(context: Context, uri: Uri): Uri = uri.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName(context))
        .appendQueryParameter(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
        .build()

    /**
     * The package name is the account name, so lookups find the same calendar again on every run.
     */
    private fun accountName(context: Context): String = context.packageName
}
