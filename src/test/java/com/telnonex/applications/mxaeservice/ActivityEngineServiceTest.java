package com.telnonex.applications.mxaeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.telnonex.activityengine", "com.telnonex.location", "unnamed"})
public class ActivityEngineServiceTest {

    static final String ACTION = "com.telnonex.ACTIVITY_ENGINE";

    ActivityEngine startEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("TARGET " + com.telnonex.support.AppEnvironment.getUptimeMillis() + " " + new unnamed.TagSample().getTimeUtcSec());
        ComponentName component = new ComponentName(app, ActivityEngineService.class);
        ServiceInfo info = new ServiceInfo();
        info.name = component.getClassName();
        info.packageName = app.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putString("MotionX ActivityEngine", ACTION);
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION);
        ActivityEngineService service = Robolectric.buildService(ActivityEngineService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        final MXError[] result = new MXError[1];
        ActivityEngine engine = ActivityEngineService.create(app);
        engine.setDelegate(new ActivityEngineDelegate() {
            public void notifyInitialized(MXError error) { result[0] = error; }
            public void notifyTerminate() { }
        });
        engine.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MXError.OK, result[0]);
        return engine;
    }

    @Test
    public void recordsRunFromGpsFixes() throws Exception {
        ActivityEngine engine = startEngine();
        assertTrue(engine.enableLocations(true));
        ActivityRecording recording = engine.getActivityRecorder().startNewRecording(RecordingType.RUNWALK);
        assertNotNull(recording);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 15; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(37.0 + i * 0.00003);
            l.setLongitude(-122.0);
            l.setAltitude(10);
            l.setAccuracy(5);
            l.setSpeed(3.3f);
            l.setTime(System.currentTimeMillis());
            slm.simulateLocation(l);
            Thread.sleep(100);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        }
        recording.pause();
        recording.resume();
        recording.finish();
        ActivityRecordingSummary s = recording.getSummary();
        System.out.println("SUMMARY " + s);
        for (com.telnonex.mxae.ActivityLocation loc : recording.getSegment(0).getLocations()) System.out.println("LOC " + loc.locationUpdateTimeUtcSec + " " + loc.latitudeDegrees + " d=" + loc.distanceMeters + " v=" + loc.speedMetersPerSec + " f=" + Integer.toHexString(loc.statusFlags));
        for (com.telnonex.mxae.ActivityRecordingSlot sl : recording.getSlots(com.telnonex.mxae.SlotResolution.TEN_SECONDS)) System.out.println("SLOT " + sl.startTimeUtcS + " d=" + sl.distanceM + " v=" + sl.speedMetersPerSec);
    }

    @Test
    public void walkExperiment() throws Exception {
        ActivityEngine engine = startEngine();
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        org.robolectric.shadows.ShadowSensorManager ssm = shadowOf(sm);
        android.hardware.Sensor acc = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        ssm.addSensor(acc);
        ActivityRecording recording = engine.getActivityRecorder().startNewRecording(RecordingType.TREADMILL);
        Thread.sleep(300);
        System.out.println("LISTENERS " + ssm.getListeners().size());
        for (int i = 0; i < 40 * 30; i++) {
            double t = i * 0.025;
            boolean still = i >= 400 && i < 800;
            android.hardware.SensorEvent e = org.robolectric.shadows.SensorEventBuilder.newBuilder(acc, new float[] {0.5f, (float) (9.81 + (still ? 0 : 6.0 * Math.sin(2 * Math.PI * 2.0 * t))), (float) (still ? 0 : 1.5 * Math.sin(2 * Math.PI * 1.0 * t))}).build();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(25));
            ssm.sendSensorEventToListeners(e);
            if (i % 40 == 0) Thread.sleep(20);
        }
        Thread.sleep(500);
        recording.finish();
        System.out.println("WALK " + recording.getSummary() + " suitable=" + recording.isSuitableForCalibration());
        for (com.telnonex.mxae.ActivityRecordingSlot sl : recording.getSlots(com.telnonex.mxae.SlotResolution.ONE_MINUTE)) System.out.println("WSLOT " + sl.startTimeUtcS + " steps=" + sl.stepCount + " d=" + sl.distanceM);
    }
}
