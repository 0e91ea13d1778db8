/*
 * Adds one calendar event with an alert for a page's schedule. addCalendarReminder checks both
 * calendar permissions and picks a calendar with findCalendar. It then inserts the event into
 * CalendarContract.Events and adds a reminder row that points at the new event's id. Missing
 * input, a missing permission, no calendar or no insert result all return -1.
 */
package vip.qufenqian.crayfish.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

import vip.qufenqian.crayfish.webbridge.CalendarScheduleEvent;

/**
 * Writes a page's schedule into the phone's calendar, with a reminder; without the calendar
 * permission it asks for it first (request 20012) and the caller tries again on the grant.
 */
public class CalendarHelper {
    public static final int REQUEST_CALENDAR = 20012;

    /** Returns the new event's id, or -1 when nothing was written. */
    public long addCalendarReminder(Activity activity, CalendarScheduleEvent event) {
        if (activity == null || event == null) {
            return -1;
        }
        // Both read and write must be granted; the checkSelfPermission and requestPermissions
        // calls on Activity exist from API 23 on.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Asks for both permissions and returns at once. The answer arrives later in
            // onRequestPermissionsResult with code 20012, where the caller must call again.
            activity.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
            return -1;
        }
        // Takes the first calendar the provider lists, whatever its account or visibility.
        long calendarId = findCalendar(activity);
        if (calendarId < 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DTSTART, event.startMillis);
        // An end before the start is raised to the start, giving a zero-length event. For example,
        // start 9:00 with end 8:00 gives 9:00 to 9:00.
        values.put(CalendarContract.Events.DTEND, Math.max(event.endMillis, event.startMillis));
        // Timed events need a time zone in the provider; the device's current zone is stored.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri uri = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        // The provider's URI for the new event ends in the new row's id.
        long eventId = Long.parseLong(uri.getLastPathSegment());
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // With zero minutes the alert fires at the event's start. The reminder insert's result is
        // not read, so the event id is returned even if that insert failed.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        activity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        return eventId;
    }

    private static long findCalendar(Activity activity) {
        try (Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
        }
        // No calendar on the device, a null cursor or a failed query all give -1.
        return -1;
    }
}
