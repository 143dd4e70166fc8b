/*
 * Checks that the pressure sensor singleton passes altitude updates to registered listeners with
 * the reading's time in seconds. A barometer is added to the sensor manager shadow and a single
 * reading is sent. The test then waits on the listener until the callback has stored the delivered
 * time and notified it.
 */
package com.telnonex.environment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telnonex.support.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystem;

import unnamed.PressureListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = { "com.telnonex.environment" })
public class PressureSensorTest {

    @Test
    public void listenersGetTheTimeOfAReadingInSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The context is set before the sensor singleton is first used below.
        AppEnvironment.setContext(app);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(barometer);
        final double[] delivered = new double[1];
        PressureListener listener = new PressureListener() {
            public void deliverRawPressureData(double timestamp, double pressure, double altitude) {
            }

            public synchronized void deliverPressureBasedAltitude(double timeSeconds, double altitude) {
                delivered[0] = timeSeconds;
                notifyAll();
            }
        };
        PressureSensor.getInstance().registerForUpdates(listener);
        // The send and the wait happen under the listener's lock. The callback is synchronized on
        // the same object, so its notifyAll can't run before wait() releases the lock, even if
        // delivery happens on another thread.
        synchronized (listener) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[] { 1000f }).build());
            // Gives up after 5 s. delivered[0] then stays 0 and the assertion fails.
            listener.wait(5000);
        }
        // Unregistering keeps this listener off the singleton for later tests in the same run. The
        // 10-second tolerance below means the check really tests the unit and the clock source,
        // not exact timing.
        PressureSensor.getInstance().unregisterForUpdates(listener);
        // The sensor package is instrumented, so it reads Robolectric's clock.
        assertEquals(ShadowSystem.currentTimeMillis() / 1000.0, delivered[0], 10);
    }
}
