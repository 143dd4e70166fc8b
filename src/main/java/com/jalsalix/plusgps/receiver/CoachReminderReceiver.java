/*
 * Schedules a daily wake-up alarm at REMINDER_HOUR that broadcasts to this receiver, and on each
 * broadcast may post a notification for tomorrow's workout of the pending coach program.
 * scheduleRunReminder and cancelRunReminder both get their PendingIntent from getReminderIntent,
 * so cancel removes exactly what schedule set. onReceive posts only when a pending program and
 * tomorrow's workout exist, the workout is a run and it was not reminded yet; it then marks the
 * workout reminded and stores it.
 */
package com.jalsalix.plusgps.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;

import java.util.Calendar;

/**
 * The coach's run reminder: every evening at REMINDER_HOUR, when the pending program has a run
 * workout tomorrow that was not reminded yet, a notification opens that workout's card
 * (MainFragmentActivity with run_tomorrow, PROGRAM_ID and REMINDER_DATE, the day of the run).
 */
public class CoachReminderReceiver extends BroadcastReceiver {

    /**
     * Hour of day on the 24-hour clock in the device's time zone, so 20 is 8 in the evening.
     */
    private static final int REMINDER_HOUR = 20;

    /**
     * A fixed id, so a newer reminder replaces a posted one instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * Sets the daily alarm; setting it again replaces it.
     */
    public static void scheduleRunReminder(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: called at 21:30, today's 20:00 has passed, so the first alarm moves to 20:00
        // tomorrow; called at 09:00, it stays at 20:00 today.
        if (next.before(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift delivery, so the broadcast may arrive some time
        // after 20:00; RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                getReminderIntent(context));
    }

    public static void cancelRunReminder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getReminderIntent(context));
    }

    private static PendingIntent getReminderIntent(Context context) {
        // Every call uses the same request code, target component and flag, so schedule and cancel
        // resolve to the same matching PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, CoachReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CoachProvider coachProvider = CoachProvider.getInstance(context);
        Calendar dayOfRun = Calendar.getInstance();
        dayOfRun.add(Calendar.DATE, 1);

        ProgramEntity program = coachProvider.getPendingProgramFromCacheSync();
        WorkoutEntity workout = coachProvider.getWorkoutFromPendingProgram(dayOfRun);
        if (program == null || workout == null || workout.isShownReminder()
                || !coachProvider.isARunWorkout(context, workout)) {
            return;
        }

        Intent cardIntent = new Intent(context, MainFragmentActivity.class);
        cardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cardIntent.putExtra(MainFragmentActivity.RUN_TOMORROW, true);
        cardIntent.putExtra("PROGRAM_ID", program.getProgramId());
        cardIntent.putExtra("REMINDER_DATE", dayOfRun.getTimeInMillis());

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.nikerunning))
                .setContentText(CoachProvider.getCoachString(context, workout.getName()))
                .setContentIntent(PendingIntent.getActivity(context, 0, cardIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

        // Storing the flag is what keeps a second broadcast for the same run day from notifying
        // again.
        workout.setShownReminder(true);
        coachProvider.update(workout);
    }
}
