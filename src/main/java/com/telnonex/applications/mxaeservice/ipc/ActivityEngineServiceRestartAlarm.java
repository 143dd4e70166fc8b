/*
 * Schedules and cancels device-waking alarms that broadcast to a receiver class found by name. The
 * two alarms share one intent builder and differ only in request code and timing: one repeats
 * every 30 minutes, the other fires once after 2 minutes. Each alarm's PendingIntent is held in a
 * static field so a cancel can reuse it. A cancel with no held intent rebuilds an equal one from
 * the same request code.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.telnonex.support.Logger;

public class ActivityEngineServiceRestartAlarm {

    /**
     * Calling this again while the alarm exists replaces it, since the rebuilt PendingIntent
     * equals the held one.
     */
    public static void startRepeatingAlarm(Context context) {
        boolean monitoring = true;
        ActivityEngineServiceRestartAlarm.monitorAlarmIntent = ActivityEngineServiceRestartAlarm.scheduleAlarm(context, monitoring);
    }

    /**
     * Schedules a single fire two minutes from now under request code 12346, kept apart from the
     * repeating alarm's 12345.
     */
    public static void startRestartAlarm(Context context) {
        boolean monitoring = false;
        ActivityEngineServiceRestartAlarm.restartAlarmIntent = ActivityEngineServiceRestartAlarm.scheduleAlarm(context, monitoring);
    }

    /**
     * ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. The
     * repeating alarm first fires one interval from now and then every 1,800,000 ms; the one-shot
     * alarm fires once after 120,000 ms.
     */
    private static PendingIntent scheduleAlarm(Context context, boolean repeating) {
        PendingIntent alarmIntent = ActivityEngineServiceRestartAlarm.createAlarmIntent(context, repeating);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating) {
            mgr.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ActivityEngineServiceRestartAlarm.SERVICE_CHECKIN_INTERVAL_MS,
                    ActivityEngineServiceRestartAlarm.SERVICE_CHECKIN_INTERVAL_MS,
                    alarmIntent
            );
        }
        else {
            mgr.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ActivityEngineServiceRestartAlarm.SERVICE_RESTART_WAIT_MS,
                    alarmIntent
            );
        }
        return alarmIntent;
    }

    public static void cancelRepeatingAlarm(Context context) {
        boolean monitoring = true;
        cancelAlarm(context, ActivityEngineServiceRestartAlarm.monitorAlarmIntent, monitoring);
        // Clearing the field means a later cancel rebuilds the intent instead of reusing this one.
        ActivityEngineServiceRestartAlarm.monitorAlarmIntent = null;
    }

    private static void cancelAlarm(Context context, PendingIntent intent, boolean repeating) {
        // With no held intent, for example after the process restarted and the static fields
        // reset, an intent with the same request code and receiver is rebuilt. AlarmManager treats
        // it as equal and cancels the pending alarm.
        if (intent == null) {
            intent = ActivityEngineServiceRestartAlarm.createAlarmIntent(context, repeating);
        }
        if (intent != null) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(intent);
        }
    }

    /**
     * Builds the broadcast intent for the alarm receiver; the receiver class
     * is looked up by name.
     */
    private static PendingIntent createAlarmIntent(Context context, boolean repeating)  {
        PendingIntent result = null;

        Class alarmReceiverClass = null;
        String receiverName = "com.telnonex.applications.mxaeservice.AlarmReceiver";
        try {
            alarmReceiverClass = Class.forName(receiverName);
        }
        catch (ClassNotFoundException cnfe) {
            // A missing receiver class becomes an unchecked exception, so scheduling or cancelling
            // fails instead of going ahead without a target.
            throw new RuntimeException("ActivityEngineServiceRestartAlarm.startAlarm: required class not found: "+receiverName);
        }

        Intent intent = new Intent(context, alarmReceiverClass);
        intent.putExtra(ActivityEngineServiceRestartAlarm.EXTRA_MESSAGE, "Alarm prompting ActivityEngineService restart");
        int code = (repeating) ? ActivityEngineServiceRestartAlarm.MONITOR_ALARM_REQUEST_CODE : ActivityEngineServiceRestartAlarm.RESTART_ALARM_REQUEST_CODE;
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and refreshes its extras
        // rather than creating a second one.
        result = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return result;
    }

    // alarm intervals, intent extra key and request codes
    private static final long   SERVICE_CHECKIN_INTERVAL_MS   = 30 * 60 * 1000;
    /**
     * 2 * 60 * 1000 = 120,000 ms; the check-in interval above is 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long   SERVICE_RESTART_WAIT_MS       =  2 * 60 * 1000;
    private static final String EXTRA_MESSAGE                 = "alarm_message";
    private static final int    MONITOR_ALARM_REQUEST_CODE    = 12345;
    private static final int    RESTART_ALARM_REQUEST_CODE    = 12346;

    private static PendingIntent monitorAlarmIntent = null;
    private static PendingIntent restartAlarmIntent = null;

    private final static Logger log = Logger.getLogger(ActivityEngineServiceRestartAlarm.class);

}
