/*
 * Dialog for scheduling the next run reminder: a seven-day flipper starting tomorrow and a time
 * picker. The constructor loads the next running event from the calendar, then builds the UI,
 * which preselects that event's day and time if there is one. It then requests a forecast for the
 * last known location; if the dialog is showing when the forecast arrives, weather icons are drawn
 * on the days. Done creates or updates the calendar event at the chosen day and time and sets the
 * stored reminder flag, and Remove deletes the existing event.
 */
package com.jalsalix.plusgps.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.calendar.CalendarProvider;
import com.jalsalix.plusgps.calendar.RunningEvent;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.WeatherProvider;
import com.jalsalix.plusgps.model.WeatherUndergroundTenDayForecast;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class RunReminderDialog extends AlertDialog implements DialogInterface.OnClickListener
{

    /**
     * A fixed 86,400,000 ms, used to turn a time difference into a count of days.
     */
    private static final long DAY_MILIS = 24 * 60 * 60 * 1000;

    protected View view;
    protected Context context;

    private WeatherProvider weatherProvider;
    private SharedPreferencesWrapper settings;

    private CalendarProvider calendarProvider;
    private RunningEvent event;

    protected WeatherUndergroundTenDayForecast tenDayForecast;
    private TimePicker timePicker;

    RunReminderDateFlipper dateFlipper;
    private ArrayList<RunReminderDay> dayReminder;

    public RunReminderDialog(Context context)
    {
        super(context);
        weatherProvider = WeatherProvider.getInstance(context);
        settings = SharedPreferencesWrapper.getInstance(context);
        this.context = context;

        calendarProvider = new CalendarProvider(context);
        // May be null; build() reads it, so it must be loaded first.
        event = calendarProvider.getNextRunningEvent();
        // Runs before loadWeather so that view exists when the forecast callback posts to it.
        build();
        // Get the last known location and load the weather for the next week
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, then the network provider; with neither, no forecast is requested
        // and the days show only their dates.
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation == null)
        {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (lastLocation != null)
        {
            loadWeather(lastLocation);
        }
    }

    private void loadWeather(Location location)
    {
        weatherProvider.getWeatherUndergroundTenDayForecast(location, new ResultListener<WeatherUndergroundTenDayForecast>()
        {
            @Override
            public void onResponse(WeatherUndergroundTenDayForecast response)
            {
                // The forecast is kept in any case, but icons are drawn only if the dialog is
                // showing at this moment; post runs the refresh on the view's UI thread.
                tenDayForecast = response;
                if (isShowing())
                {
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshWeatherIcons();
                        }
                    });
                }
            }

            // A failed request is ignored, and the days keep only their dates.
            @Override
            public void onFailure(int errorCode)
            {
            }
        });
    }

    protected void build()
    {
        setTitle(R.string.runreminder_nextmove_dialog_title);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.run_reminder_dialog, null);
        setView(view);

        timePicker = (TimePicker)view.findViewById(R.id.time_picker);
        // A default of 07:30 stays unless an existing event supplies its own time.
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(30);

        boolean is24HF = DateFormat.is24HourFormat(context);
        timePicker.setIs24HourView(is24HF);

        dateFlipper = (RunReminderDateFlipper)view.findViewById(R.id.date_flipper);
        populateDayFlipper();

        // On devices whose manufacturer is "samsung", the stored flag must also be set; everywhere
        // else only the event matters. Both cases need a non-null event.
        if ((Build.MANUFACTURER.equals("samsung") ? settings.getUserHasRunReminderSet() : event != null) && event != null)
        { // render schedule
            // Whole days from today's midnight to the event, less one, so tomorrow gives 0.
            Calendar midnight = Calendar.getInstance();
            CalendarHelper.zeroTimePart(midnight);
            // For example, an event tomorrow at 08:00 is 32 hours after today's midnight, which
            // gives 1 - 1 = 0, the first flipper item.
            final int n = (int)((event.getStartTime() - midnight.getTimeInMillis()) / DAY_MILIS) - 1;
            // Events today or earlier, or more than 7 days out, leave the selection where it is.
            if (n >= 0 && n < 7)
            {
                dateFlipper.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dateFlipper.setSelectedItem(n);
                    }
                }, 100);
            }
            // Check that it is in the future
            if (event.getStartTime() > Calendar.getInstance().getTimeInMillis())
            {
                // Remove is offered only for events still in the future.
                setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.runreminder_nextmove_remove), this);
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(event.getStartTime());
            // The picker shows the existing event's hour and minute instead of 07:30.
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }
        else
        {
            // Forgetting the event makes Done create a new event instead of updating one.
            settings.setUserHasRunReminderSet(false);
            event = null;
        }

        setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.done), this);
    }

    protected void populateDayFlipper()
    {
        dayReminder = new ArrayList<RunReminderDay>();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Calendar now = Calendar.getInstance();
        // Sets today's date with a time of 00:00:00; the loop adds a day before each item, so item
        // i is i + 1 days ahead, matching build() and onClick.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        int width = context.getResources().getDimensionPixelSize(R.dimen.reminder_day_width);
        for (int i = 0; i < 7; i++)
        {
            now.add(Calendar.DAY_OF_YEAR, 1);
            RunReminderDay weekDay = (RunReminderDay)inflater.inflate(R.layout.run_reminder_day, null);
            // Uses the same reminder_day_width dimension as the flipper, so its scroll arithmetic
            // lines up with the items.
            weekDay.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            weekDay.setDayName(getWeatherDayString(now.getTimeInMillis()));
            dayReminder.add(weekDay);
        }

        dateFlipper.setViews(dayReminder);
    }

    final void refreshWeatherIcons()
    {
        if (tenDayForecast != null)
        {
            Integer weatherIconResId;

            // Forecast entry i + 1 is paired with day i, so entry 0 is never read.
            if (tenDayForecast.getTenDayForecast().size() >= dayReminder.size())
            {
                for (int i = 0; i < dayReminder.size(); i++)
                {
                    RunReminderDay day = dayReminder.get(i);

                    WeatherUndergroundTenDayForecast.ForecastType forecast = WeatherUndergroundTenDayForecast.ForecastType.fromString(tenDayForecast.getTenDayForecast().get(i + 1).getIcon());
                    weatherIconResId = null;
                    // Five icon groups; any other forecast type leaves that day's icon as it was.
                    switch (forecast)
                    {
                        case CHANCE_RAIN:
                        case RAIN:
                        case CHANCE_TSTORMS:
                        case TSTORMS:
                            weatherIconResId = R.drawable.notes_weather_rainy_on;
                            break;

                        case CHANCE_FLURRIES:
                        case CHANCE_SLEET:
                        case CHANCE_SNOW:
                        case FLURRIES:
                        case SLEET:
                        case SNOW:
                            weatherIconResId = R.drawable.notes_weather_snowy_on;
                            break;

                        case FOG:
                        case HAZY:
                        case MOSTLY_CLOUDY:
                        case CLOUDY:
                            weatherIconResId = R.drawable.notes_weather_cloudy_on;
                            break;

                        case PARTLY_CLOUDY:
                        case PARTLY_SUNNY:
                            weatherIconResId = R.drawable.notes_weather_partial_day_on;
                            break;

                        case MOSTLY_SUNNY:
                        case CLEAR:
                        case SUNNY:
                            weatherIconResId = R.drawable.notes_weather_sunny_day_on;
                            break;

                        default:
                            weatherIconResId = null;
                            break;
                    }

                    if (weatherIconResId != null)
                    {
                        day.setDayIcon(weatherIconResId);
                    }
                }
                dateFlipper.invalidate();
            }
        }
    }

    /**
     * Formats any timestamp as a date in the device's locale date format.
     */
    protected String getWeatherDayString(long today)
    {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(today);
        return DateFormat.getDateFormat(this.getContext()).format(start.getTime());
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        int n = dateFlipper.getSelectedItem();
        Calendar today = Calendar.getInstance();

        // Item n becomes n + 1 days from now at the picked hour and minute; for example, item 2 at
        // 07:30 means three days from now at 07:30, with seconds carried over from the current
        // time.
        today.add(Calendar.DAY_OF_YEAR, n + 1);
        today.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        today.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        if (which == AlertDialog.BUTTON_NEGATIVE)
        {
            // Remove does nothing without an event, and only then clears the stored flag.
            if (event != null)
            {
                calendarProvider.removeRunningEvent(event.getId());
                settings.setUserHasRunReminderSet(false);
            }
        }
        else
        {
            if (event != null)
            { // Modify if exists
                // The existing event gets the new time; otherwise a new event is created with the
                // reminder title.
                calendarProvider.updateEvent(event.getId(), today.getTimeInMillis());
            }
            else
            { // Create if does not exist
                calendarProvider.createEvent(today.getTimeInMillis(), context.getString(R.string.runreminder_nextmove_calendar_event_title));
            }
            settings.setUserHasRunReminderSet(true);
        }
        dialog.dismiss();
    }

}
