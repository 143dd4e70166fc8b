/*
 * Reads the device accelerometer, turns each reading into integer axes and a microsecond delta,
 * and sends the sample two ways: to the shared DataCollectorRelay sink and, through deposit, to
 * this consumer thread, whose process passes it to ActivityMonitor2.processSample and returns it
 * to SamplePool. startSensing must run before setSampleInterval or stopSensing, because it sets
 * sensorManager and accelSensor. A screen-off broadcast starts or re-arms a Watchdog thread, which
 * re-registers the listener when samples stop arriving. deliverSample takes readings back from the
 * relay's collector and feeds them down the same path.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;
import com.telnonex.support.WakeLockManager;

public class AccelerometerSensor extends ConsumerThread implements SensorEventListener {
    /**
     * Comes from DataCollectorRelay.getInstance, which keeps one relay per process, so only the
     * first sensor built becomes the relay's owner.
     */
    private DataCollectorRelay sink;
    private int sampleIntervalUs;
    /**
     * Nanoseconds derived from the wall clock; 0 means there is no previous sample, so the next
     * delta is 0.
     */
    private long lastSampleTime;
    private SensorManager sensorManager;
    private Sensor accelSensor;
    private final ActivityMonitor2 tracker;
    private AccelSensorType sensorType;
    private final BroadcastReceiver screenOffReceiver;
    /**
     * Package-private so ScreenOffReceiver can replace it; null until the first screen-off
     * broadcast.
     */
    Watchdog watchdog;
    private static final Logger LOG;

    AccelerometerSensor(ActivityMonitor2 tracker, AccelSensorType accelSensorType) {
        super(false, 4, null);
        this.sink = null;
        this.tracker = tracker;
        this.sensorType = accelSensorType;
        this.screenOffReceiver = new ScreenOffReceiver(this);
        // Assigned last because getInstance receives this sensor and the relay keeps it as its
        // owner.
        this.sink = DataCollectorRelay.getInstance(this);
    }

    AccelerometerSensor(ActivityMonitor2 tracker) {
        this(tracker, AccelSensorType.FP_CFG_ACCEL_BMA250E);
    }

    void startSensing(String name) {
        // "sensor" is the value of Context.SENSOR_SERVICE.
        this.sensorManager = (SensorManager)AppEnvironment.getContext().getSystemService("sensor");
        this.accelSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (this.accelSensor != null) {
        }
        // Registers the listener at the GAME delay; it relies on sensorManager, which is set just
        // above.
        this.setSampleInterval(25000);
        // The wake lock is held under this tag until stopSensing releases it under the same tag.
        WakeLockManager.getInstance().acquire("AccSensorCpuKeepAlive");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        AppEnvironment.getContext().registerReceiver(this.screenOffReceiver, intentFilter);
        if (!SensorRegistry.isEnabled()) {
            SensorRegistry.activate(SensorType.ACCELEROMETER);
        }
    }

    void stopSensing() {
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so the listener and wake lock are still released.
        try {
            AppEnvironment.getContext().unregisterReceiver(this.screenOffReceiver);
        } catch (Exception e) {
        }
        if (this.watchdog != null) {
            // cancel wakes the watchdog thread, so it exits without re-registering the listener.
            this.watchdog.cancel();
        }
        // A call before startSensing fails with NullPointerException, since sensorManager is still
        // null.
        this.sensorManager.unregisterListener(this);
        WakeLockManager.getInstance().release("AccSensorCpuKeepAlive");
    }

    @Override
    protected void process(Object data, int param) {
        AccelSample sample = (AccelSample)data;
        this.tracker.processSample(sample);
        // The sample goes back to the pool as soon as the tracker returns, so processSample must
        // not keep a reference to it.
        SamplePool.release(sample);
    }

    /**
     * The interval is in microseconds, and Watchdog divides it by 1000. The values map to
     * SensorManager delays: 5000 to FASTEST (0), 25000 to GAME (1), 100000 to UI (2), and 50000 or
     * anything else to NORMAL (3). Only the four listed values update sampleIntervalUs. The
     * listener is unregistered first so it is never registered twice. lastSampleTime is reset so
     * the next sample has a delta of 0.
     */
    void setSampleInterval(int sampleInterval) {
        int delay = SensorManager.SENSOR_DELAY_NORMAL;
        this.sensorManager.unregisterListener(this);
        this.lastSampleTime = 0L;
        switch (sampleInterval) {
            case 5000: {
                delay = SensorManager.SENSOR_DELAY_FASTEST;
                this.sampleIntervalUs = sampleInterval;
                break;
            }
            case 25000: {
                delay = SensorManager.SENSOR_DELAY_GAME;
                this.sampleIntervalUs = sampleInterval;
                break;
            }
            case 50000: {
                this.sampleIntervalUs = sampleInterval;
                break;
            }
            case 100000: {
                delay = SensorManager.SENSOR_DELAY_UI;
                this.sampleIntervalUs = sampleInterval;
                break;
            }
        }
        this.sensorManager.registerListener(this, this.accelSensor, delay);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are dropped whenever SensorRegistry.isEnabled() returns true.
        if (!SensorRegistry.isEnabled()) {
            final AccelSample sample = SamplePool.acquire();
            // Convert m/s^2 to units of 1/256 g, clamped to +-4 g and negated
            for (int i = 0; i < 3; i++) {
                float scaled = event.values[i] / 9.80665f;
                float clamped = Math.min(Math.max(scaled, -4.0f), 4.0f);
                // Rounds half away from zero. Example: 9.80665 m/s^2 gives 1.0 g, 256 * 1.0 + 0.5
                // = 256.5, truncated to 256, stored as -256.
                sample.axes[i] = -((int) (256.0f * clamped + (clamped >= 0.0f ? 0.5f : -0.5f)));
            }
            // Swap the first two axes
            int firstAxis = sample.axes[0];
            sample.axes[0] = sample.axes[1];
            sample.axes[1] = firstAxis;
            // Wall-clock time can step backwards, which is why a negative delta is clamped to 0
            // below.
            final long now = System.currentTimeMillis();
            // Milliseconds times 1,000,000 gives nanoseconds, and the 0.001 factor below turns the
            // delta into microseconds. Example: readings 25 ms apart store a delta of 25000.
            long nowNanos = now * 1000000L;
            if (this.lastSampleTime == 0L) {
                this.lastSampleTime = nowNanos;
            }
            // Double-to-int conversion saturates, so a gap longer than about 2147 seconds stores
            // Integer.MAX_VALUE rather than wrapping.
            sample.first = (int)((nowNanos - this.lastSampleTime) * 0.001);
            if (sample.first < 0) {
                sample.first = 0;
            }
            this.lastSampleTime = nowNanos;
            // The field receives the nanosecond value, not milliseconds.
            sample.timestampMillis = nowNanos;
            if (this.watchdog != null) {
                // Recording the arrival keeps the watchdog from re-registering the listener.
                this.watchdog.kick();
            }
            this.sendToSink(sample);
            this.deposit(sample);
        }
    }

    public DataCollectorRelay getSink() {
        return this.sink;
    }

    /**
     * Takes readings as already scaled: there is no gravity scaling, negation or axis swap here,
     * and each axis is truncated toward zero.
     */
    public void deliverSample(double timestamp, double deltaR, double[] arr) {
        AccelSample mySample = SamplePool.acquire();
        mySample.timestampMillis = (long)timestamp;
        for (int i = 0; i < 3; i++) {
            float scaled = (float) arr[i];
            mySample.axes[i] = (int) scaled;
        }
        // Rounds deltaR half up, and deltaR at or above Integer.MAX_VALUE becomes 0. Example:
        // 24999.6 + 0.5 = 25000.1, stored as 25000.
        mySample.first = (int)(0.5 + (deltaR >= 2.147483647E9 ? 0.0 : deltaR));
        if (mySample.first < 0) {
            mySample.first = 0;
        }
        this.sendToSink(mySample);
        this.deposit(mySample);
    }

    /**
     * enqueue also drops the sample when no collector was loaded.
     */
    private void sendToSink(AccelSample sample) {
        if (this.sink != null) {
            this.sink.enqueue(sample);
        }
    }

    static {
        LOG = Logger.getLogger(AccelerometerSensor.class);
    }

    // Re-registers the sensor listener when no sample has arrived for two periods
    class Watchdog extends Thread {
        private long lastKick;
        private boolean stopped;
        private int count;
        /**
         * Polling period in milliseconds, taken from the interval in microseconds.
         */
        public final int periodMs;
        public final int maxCount;
        public final int timeoutMs;

        /**
         * Example: at 25000 us, periodMs is 25, timeoutMs is 50 and maxCount is max(40, 80) = 80,
         * about two seconds of watching; at 100000 us, maxCount is max(40, 20) = 40.
         */
        public Watchdog() {
            this.lastKick = System.currentTimeMillis();
            this.periodMs = AccelerometerSensor.this.sampleIntervalUs / 1000;
            this.timeoutMs = this.periodMs * 2;
            this.maxCount = Math.max(40, 2000 / this.periodMs);
        }

        @Override
        public void run() {
            // The monitor is held for the whole loop, but wait releases it, so cancel and
            // claimRetry can run between periods; kick is not synchronized and never blocks.
            synchronized (this) {
                for (this.count = 0; this.count < this.maxCount ; ++this.count) {
                    try {
                        this.wait(this.periodMs);
                    }
                    catch (InterruptedException ex) {}
                    if (this.stopped) {
                        break;
                    }
                    // After re-registering with the current interval the loop ends, and the next
                    // screen-off creates a new watchdog.
                    if (System.currentTimeMillis() - this.lastKick > this.timeoutMs) {
                        AccelerometerSensor.this.setSampleInterval(AccelerometerSensor.this.sampleIntervalUs);
                        break;
                    }
                }
                // Once stopped, claimRetry returns false, which makes ScreenOffReceiver start a
                // fresh thread.
                this.stopped = true;
            }
        }

        public void kick() {
            this.lastKick = System.currentTimeMillis();
        }

        public synchronized void cancel() {
            this.stopped = true;
            this.notify();
        }

        /**
         * While the thread is still running, resetting count gives it another maxCount periods.
         */
        public synchronized boolean claimRetry() {
            final boolean val = !this.stopped;
            if (val) {
                this.count = 0;
            }
            return val;
        }
    }

    public enum AccelSensorType {

        FP_CFG_ACCEL_UNDEF(-1),
        FP_CFG_ACCEL_BMA150(0),
        FP_CFG_ACCEL_BMA250(1),
        FP_CFG_ACCEL_BMA250E(2),
        FP_CFG_ACCEL_BMA255(3);

        int code;

        /**
         * code is the number stored with each constant, -1 for FP_CFG_ACCEL_UNDEF.
         */
        private AccelSensorType(final int code) {
            this.code = code;
        }
    }
}
