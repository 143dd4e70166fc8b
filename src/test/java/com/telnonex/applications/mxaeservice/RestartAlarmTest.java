/*
 * Checks how the engine service gets restarted. It covers the repeating alarm's interval and
 * target receiver, and the start intents sent by the alarm receiver and the boot receiver. It also
 * checks that a service built for a binding registers for shutdown, and that a start command with
 * a restart extra runs without throwing. The service is first registered with its action in
 * meta-data, the same way EngineHost does it.
 */
package com.telnonex.applications.mxaeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.telnonex.applications.mxaeservice.ipc.ActivityEngineServiceRestartAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestartAlarmTest {

    @Test
    public void alarmAndBootRestartTheEngineService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo();
        info.name = ActivityEngineService.class.getName();
        info.packageName = app.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putString("MotionX ActivityEngine", "com.telnonex.ActivityEngine");
        shadowOf(app.getPackageManager()).addOrUpdateService(info);

        ActivityEngineServiceRestartAlarm.startRepeatingAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
        assertEquals(30 * 60 * 1000L, alarm.interval);
        // The alarm firing is simulated by handing the pending intent's saved intent straight to
        // the receiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, AlarmReceiver.class), fired.getComponent());
        new AlarmReceiver().onReceive(app, fired);
        // The restart must name the action, be limited to this package and carry the alarm_message
        // extra.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("com.telnonex.ActivityEngine", restart.getAction());
        assertEquals(app.getPackageName(), restart.getPackage());
        assertEquals("Alarm prompting ActivityEngineService restart", restart.getStringExtra("alarm_message"));

        // Boot must start the same action; its extras are not checked.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("com.telnonex.ActivityEngine", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void serviceCreatedForABindingListensForShutdown() {
        EngineHost.startEngine();
        // startEngine builds the service for a binding, after which the application must hold a
        // receiver for ACTION_SHUTDOWN.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SHUTDOWN)));
    }

    @Test
    public void startWithoutAlarmMessageKeepsTheServiceRunning() {
        Intent start = new Intent("com.telnonex.ActivityEngine").putExtra("restart", true);
        // There is no assertion: the test passes as long as create and startCommand, with the
        // restart extra and no alarm_message, throw nothing.
        Robolectric.buildService(ActivityEngineService.class, start).create().startCommand(0, 1);
    }
}
