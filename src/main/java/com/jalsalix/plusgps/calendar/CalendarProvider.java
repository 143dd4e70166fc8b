/*
 * Keeps a local Android calendar and the run events in it, all through the platform calendar
 * content provider. getCalendarId finds the calendar by its name, and createLocalCalendar inserts
 * it when missing; doesCalendarExist and createEvent chain the two so the calendar is made lazily.
 * Events are one hour long, and createEvent also adds a 15-minute alert reminder. updateEvent,
 * removeRunningEvent and getNextRunningEvent work on event ids or on the calendar id. The only
 * shared state is the Context that supplies the content resolver, and -1 marks "no calendar" or
 * "no event" throughout.
 */
package com.jalsalix.plusgps.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarProvider
{
    private static final String TAG = CalendarProvider.class.getSimpleName();

    // Calendar
    private static final String CALENDAR_URI = "content://com.android.calendar/calendars";
    /**
     * Serves both as the display name and name of a new calendar and as the value getCalendarId
     * matches, so changing it makes calendars created earlier invisible to the lookup.
     */
    private static final String MY_CALENDAR_NAME = "Run Calendar";
    private static final String MY_ACCOUNT_NAME = "running";
    private static final String MY_OWNER_ACCOUNT = "owner@calendar.example";
    /**
     * Matches the CalendarContract owner access level, so the app holds full rights over the
     * calendar it creates.
     */
    private static final int CAL_ACCESS_OWNER = 700;
    private static final int ACCESS_PRIVATE = 2;

    /**
     * The authority for the calendar provider.
     */
    private static final String CALENDAR_BASE_URI = "content://com.android.calendar";
    private static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
    private static final String ACCOUNT_NAME = "account_name";
    private static final String ACCOUNT_TYPE_LOCAL = "LOCAL";
    private static final String ACCOUNT_TYPE = "account_type";

    // Events
    private static final String EVENT_URI = "content://com.android.calendar/events";

    // Reminders
    private static final String REMINDER_URI = "content://com.android.calendar/reminders";
    private static final String CALENDAR_ID = "calendar_id";
    private static final String CALENDAR_ACCESS_LEVEL = "calendar_access_level";
    private static final String CALENDAR_COLOR = "calendar_color";
    private static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";
    private static final String EVENT_TIMEZONE = "eventTimezone";
    private static final String DTSTART = "dtstart";
    private static final String DTEND = "dtend";
    private static final String NAME = "name";
    private static final String OWNER_ACCOUNT = "ownerAccount";
    private static final int MINUTES_BEFORE_REMINDER = 15;
    private static final String CAL_ACCESS_LEVEL = "access_level";
    private static final String EVENT_ID = "event_id";
    private static final String TITLE = "title";
    private static final String _ID = "_id";
    private static final String MINUTES = "minutes";
    private static final String METHOD = "method";
    private static final String ALL_DAY = "allDay";
    private static final String ACCESS_LEVEL = "accessLevel";
    private static final int METHOD_ALERT = 1;

    /**
     * Supplies the content resolver for every provider call, and the package name used as the
     * account in createLocalCalendar.
     */
    private Context context;

    public CalendarProvider(Context context)
    {
        this.context = context;
    }

    /**
     * Creates a new local calendar
     *
     * @return the id of the new calendar, or -1 if it could not be created
     */
    private long createLocalCalendar()
    {
        // Stays -1 unless both the insert and the id parsing succeed.
        long calendarId = -1;

        ContentValues calValues = new ContentValues();
        calValues.put(CALENDAR_COLOR, -2089727);
        calValues.put(ACCOUNT_NAME, MY_ACCOUNT_NAME);
        calValues.put(ACCOUNT_TYPE, ACCOUNT_TYPE_LOCAL);
        calValues.put(CALENDAR_DISPLAY_NAME, MY_CALENDAR_NAME);
        calValues.put(CALENDAR_ACCESS_LEVEL, CAL_ACCESS_OWNER);
        calValues.put(NAME, MY_CALENDAR_NAME);
        calValues.put(OWNER_ACCOUNT, MY_OWNER_ACCOUNT);

        // The calendar provider only accepts inserts into the calendars table from a sync adapter,
        // so the URI carries the account name, the LOCAL account type and
        // caller_is_syncadapter=true.
        Uri.Builder uriBuilder = Uri.parse(CALENDAR_URI).buildUpon();
        uriBuilder.appendQueryParameter(ACCOUNT_NAME, context.getPackageName());
        uriBuilder.appendQueryParameter(ACCOUNT_TYPE, ACCOUNT_TYPE_LOCAL);
        uriBuilder.appendQueryParameter(CALLER_IS_SYNCADAPTER, "true");

        try
        {
            Uri calendarUri = context.getContentResolver().insert(uriBuilder.build(), calValues);
            // The inserted row's URI ends in the new id, so ".../calendars/5" gives 5; a null URI
            // or a non-numeric segment throws, and the catch below leaves -1.
            calendarId = new Long(calendarUri.getLastPathSegment());
        }
        catch (Exception e)
        {
            // Calendar could not be created; -1 is returned
        }

        return calendarId;
    }

    /**
     * Gets the id of the running calendar. If the calendar is not present, will return -1
     */
    private long getCalendarId()
    {
        long calendarId = -1;

        String[] projection = new String[0];
        Uri calendarUri = Uri.parse(CALENDAR_URI);
        Cursor calCursor = null;
        calCursor =
            context.getContentResolver().query(calendarUri, projection, null, null, null);

        if (calCursor != null)
        {
            calCursor.moveToFirst();
            String userAttribute;
            String recordId;

            // Walks the rows in cursor order, and the first row whose name column equals
            // MY_CALENDAR_NAME wins; any later duplicates are ignored.
            while (!calCursor.isAfterLast())
            {
                userAttribute =
                    calCursor.getString(calCursor.getColumnIndex(NAME));
                recordId = calCursor.getString(calCursor.getColumnIndex(_ID));

                // Find the calendar with our constant name
                if (userAttribute != null && userAttribute.equals(MY_CALENDAR_NAME))
                {
                    calendarId = Integer.parseInt(recordId);
                    break;
                }

                calCursor.moveToNext();
            }
            calCursor.close();
        }

        return calendarId;
    }

    /**
     * Check if the running calendar exists, and if it doesn't, create it
     * 
     * @return true if the calendar exists
     */
    public boolean doesCalendarExist()
    {
        // An existing calendar is reused, and one is created only when the lookup returns -1, so
        // this check can insert a calendar as a side effect.
        long calendarId = getCalendarId();

        if (calendarId != -1)
        {
            return true;
        }

        calendarId = createLocalCalendar();
        return calendarId != -1;
    }

    /**
     * Adds a one-hour event at dateInMs plus a 15-minute alert reminder, and returns the new event
     * id taken from the last segment of the inserted URI, or -1 when no event could be stored.
     */
    public long createEvent(long dateInMs, String eventText)
    {
        // Same lookup-then-create chain as doesCalendarExist, so an event can be added even when
        // that method was never called.
        long calendarId = getCalendarId();

        if (calendarId == -1)
            calendarId = createLocalCalendar();

        if (calendarId == -1)
            return -1;

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues eventValues = new ContentValues();

        // Insert the event
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMs);
        eventValues.put(DTSTART, calendar.getTimeInMillis());
        // Adds one hour to the start, so a start of 1000 ms stores a dtend of 3601000 ms.
        calendar.add(Calendar.HOUR_OF_DAY, 1); // event is 1 hour
        eventValues.put(DTEND, calendar.getTimeInMillis());
        eventValues.put(TITLE, eventText);
        eventValues.put(CALENDAR_ID, calendarId);
        // The provider requires a time zone on event inserts; the device default is used.
        eventValues.put(EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventUri =
            contentResolver.insert(CalendarContract.Events.CONTENT_URI, eventValues);

        if (eventUri == null)
            return -1;

        // The new event id is the last segment of the inserted URI, in the same way as the
        // calendar id.
        long eventId = new Long(eventUri.getLastPathSegment());

        // Set reminder for the event
        ContentValues reminderValues = new ContentValues();
        reminderValues.put(EVENT_ID, eventId);
        reminderValues.put(METHOD, METHOD_ALERT);
        reminderValues.put(MINUTES, MINUTES_BEFORE_REMINDER);

        // The reminder fires as an alert 15 minutes before the start; its insert result is not
        // checked, so the event id is returned even if no reminder was stored.
        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

        return eventId;
    }

    /**
     * Updates the event with new time
     * 
     * @param eventId
     * @param newDateInMs
     * @return true if an event was updated
     */
    public boolean updateEvent(long eventId, long newDateInMs)
    {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues eventValues = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newDateInMs);
        eventValues.put(DTSTART, calendar.getTimeInMillis());
        calendar.add(Calendar.HOUR_OF_DAY, 1); // event is 1 hour
        eventValues.put(DTEND, calendar.getTimeInMillis());
        eventValues.put(EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        // The id-appended URI targets a single event, so count is 0 when no event with that id
        // exists.
        int count = contentResolver.update(eventUri, eventValues, null, null);

        return count > 0;
    }

    /**
     * Removes the event
     *
     * @param eventId
     * @return true if an event was deleted
     */
    public boolean removeRunningEvent(long eventId)
    {
        boolean success = false;

        ContentResolver contentResolver = context.getContentResolver();

        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        // Move the event to time 0 before deleting it
        updateEvent(eventId, 0);
        // Only the delete count decides the result; the result of the updateEvent call above is
        // ignored.
        int count = contentResolver.delete(eventUri, null, null);
        success = count > 0;

        return success;
    }

    /**
     * Gets the next event in the running calendar
     *
     * @return the next event, or null if there is none
     */
    public RunningEvent getNextRunningEvent()
    {
        RunningEvent event = null;

        long calendarId = getCalendarId();

        if (calendarId != -1)
        {
            String[] projection =
                new String[] {
                    _ID,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND };

            // Binds in order to the two placeholders: the calendar id first, then the current time
            // in milliseconds.
            String[] args =
                new String[] {
                    String.valueOf(calendarId),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()) };

            Uri uri = CalendarContract.Events.CONTENT_URI;
            // Sorting by start ascending makes the first row the earliest event that starts
            // strictly after now; events already under way are excluded.
            Cursor cur = context.getContentResolver()
                .query(uri, projection, "calendar_id = ? AND dtstart > ? ", args,
                    "dtstart ASC");

            if (cur.moveToFirst())
            {
                event = new RunningEvent();
                // Indexes 0, 1 and 2 follow the projection order: id, start and end.
                event.setId(cur.getLong(0));
                event.setStartTime(cur.getLong(1));
                event.setEndTime(cur.getLong(2));
            }
            cur.close();
        }

        return event;
    }
}
