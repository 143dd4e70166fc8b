/*
 * Test helper that brings up the engine service inside Robolectric and drives it with fake time
 * and sensor input. startEngine registers the service and its intent filter with the package
 * manager shadow, builds the service and wires its binder for binding. It then creates and
 * initializes the engine and idles the main looper until the delegate reports the result. advance
 * moves the shared Robolectric clock and walk feeds accelerometer events on that clock. settle and
 * the sleep at the end of walk give the engine's own threads real time to work, since moving the
 * fake clock does not run them.
 */
package com.telnonex.applications.mxaeservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.mxae.MXError;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Hosts the engine service the way the app reaches it: ActivityEngineService.create, bound
 * through the action named in the service's meta-data. Tests instrument the engine packages, so
 * the engine reads Robolectric's clock and time only moves through advance().
 */
final class EngineHost {

    private EngineHost() {
    }

    static ActivityEngine startEngine() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, ActivityEngineService.class);
        ServiceInfo info = new ServiceInfo();
        info.name = component.getClassName();
        info.packageName = app.getPackageName();
        info.metaData = new Bundle();
        // The same string is used as the intent filter action and as the action of the bind intent
        // below; the three must stay in step.
        info.metaData.putString("MotionX ActivityEngine", "com.telnonex.ActivityEngine");
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.telnonex.ActivityEngine"));
        Intent intent = new Intent("com.telnonex.ActivityEngine").setPackage(app.getPackageName());
        ActivityEngineService service = Robolectric.buildService(ActivityEngineService.class, intent).create().get();
        // Binding is wired by hand: any bindService to this component receives the binder that the
        // real onBind returned.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        // A one-element array lets the anonymous delegate hand the initialization result back to
        // this method.
        final MXError[] result = new MXError[1];
        ActivityEngine engine = ActivityEngineService.create(app);
        engine.setDelegate(new ActivityEngineDelegate() {
            public void notifyInitialized(MXError error) {
                result[0] = error;
            }

            public void notifyTerminate() {
            }
        });
        engine.initialize();
        // Runs the main looper's queued tasks so that notifyInitialized has been called before its
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MXError.OK, result[0]);
        return engine;
    }

    static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /** Lets the engine's worker threads take up what was handed to them. */
    static void settle() throws InterruptedException {
        Thread.sleep(200);
    }

    /** Walks at two steps a second: 40 accelerometer readings a second, vertical swing of 0.6 g. */
    static void walk(int seconds) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The default sensor list may lack an accelerometer. One is then added on the first call
        // and found by getDefaultSensor on later calls.
        if (accelerometer == null) {
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadow.addSensor(accelerometer);
        }
        for (int i = 0; i < 40 * seconds; i++) {
            // t is the reading's time in seconds: with 40 readings a second, i = 40 gives t = 1.0.
            double t = i / 40.0;
            // 25 ms per reading, so 40 readings move the engine's clock by exactly one second.
            advance(25);
            // sin(4πt) completes two cycles a second, one per step, swinging y by 6.0 m/s² around
            // gravity (9.81). z sways once a second and x stays at a constant 0.5.
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f,
                    (float) (9.81 + 6.0 * Math.sin(4 * Math.PI * t)), (float) (1.5 * Math.sin(2 * Math.PI * t)) }).build());
        }
        // A real one-second wait so the engine's threads process the readings before the caller
        // checks the results.
        Thread.sleep(1000);
    }
}
