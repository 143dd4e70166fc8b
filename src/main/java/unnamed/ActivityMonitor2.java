/*
 * Single shared tracker that turns accelerometer samples into events for an output ConsumerThread.
 * For each sample, processSample adds the delta to a running total, emits an AccelBurst whenever
 * recording reaches the threshold, feeds the Pedometer, and maps Pedometer state changes to event
 * codes that activityMask filters; the buffered codes go out as one GestureEvent. setConfig
 * switches features on and off, and several switches take or give back a reference that starts or
 * stops the shared AccelerometerSensor. The fill* methods copy counters from the Pedometer's
 * ActivityLog into setter objects. start must run before samples arrive, because it creates the
 * Pedometer and sets output.
 */
package unnamed;

import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;

public class ActivityMonitor2 {
    /**
     * volatile so the unsynchronized fast path in getInstance sees a fully published instance.
     */
    private static volatile ActivityMonitor2 instance;
    private Pedometer pedometer;
    private AccelerometerSampler headingTracker;
    private volatile boolean recording;
    /**
     * Bit n-1 enables event code n in recordEvent; non-zero also means one sensor reference is
     * held.
     */
    private volatile int activityMask;
    /**
     * Holds up to five event codes; eventCount tells how many entries are valid.
     */
    private final int[] recentEvents;
    private int refCount;
    private int eventCount;
    /**
     * Microseconds collected toward the next AccelBurst; it stays 0 while not recording.
     */
    private int accumulated;
    /**
     * Microseconds between bursts; setConfig code 64 also passes it to the sensor as the sample
     * interval.
     */
    private int threshold;
    private int sequence;
    private ConsumerThread output;
    /**
     * The interval processSample returns; state 0 sets 1 second and state 1 sets 25 ms.
     */
    private int intervalUs;
    private static AccelerometerSensor accelSource;
    private String name;
    private static final Logger LOG;

    private ActivityMonitor2() {
        this.recentEvents = new int[5];
    }

    /**
     * Resets counters and makes a new Pedometer; refCount, recentEvents and headingTracker keep
     * their values across calls.
     */
    public ActivityMonitor2 start(String name, ConsumerThread output) {
        this.recording = false;
        this.activityMask = 0;
        this.eventCount = 0;
        this.accumulated = 0;
        this.threshold = 24000;
        this.sequence = 0;
        this.intervalUs = 25000;
        this.pedometer = new Pedometer(this);
        this.pedometer.reset();
        this.name = name;
        this.output = output;
        return this;
    }

    /**
     * Checks again under the lock so two racing callers cannot both create an instance; the sensor
     * gets the new monitor before it is published.
     */
    private static synchronized ActivityMonitor2 createInstance() {
        if (ActivityMonitor2.instance == null) {
            final ActivityMonitor2 created = new ActivityMonitor2();
            ActivityMonitor2.accelSource = new AccelerometerSensor(created);
            ActivityMonitor2.instance = created;
        }
        return ActivityMonitor2.instance;
    }

    public static ActivityMonitor2 getInstance() {
        return (ActivityMonitor2.instance == null) ? createInstance() : ActivityMonitor2.instance;
    }

    public AccelerometerListener getCollector() {
        return ActivityMonitor2.accelSource.getSink();
    }

    void deliver(AxisSampleRecord sample) {
        emit(sample);
    }

    int processSample(AccelSample sample) {
        final int deltaTime = sample.first;
        final int prevState = this.pedometer.getState();
        // Example: with the default threshold 24000 and 25000 us between samples, the first sample
        // after a reset has delta 0, and every later sample reaches 25000 and emits one burst.
        this.accumulated = this.recording ? this.accumulated + deltaTime : 0;
        if (this.recording && this.accumulated >= this.threshold) {
            // sequence rises by one per burst.
            emit(new AccelBurst(sample.axes[0], sample.axes[1], sample.axes[2], this.accumulated, this.sequence++));
            this.accumulated = 0;
        }
        final int newState = this.pedometer.process(sample);
        // State 2 yields event 6 only when coming from state 3; any other new state leaves the
        // events and interval unchanged.
        if (newState != prevState) {
            switch (newState) {
                case 0: {
                    this.recordEvent(5);
                    this.intervalUs = 1000000;
                    break;
                }
                case 1: {
                    this.recordEvent(6);
                    this.intervalUs = 25000;
                    break;
                }
                case 2: {
                    if (prevState == 3) {
                        this.recordEvent(6);
                        break;
                    }
                    break;
                }
                case 3: {
                    this.recordEvent(22);
                    break;
                }
            }
        }
        // Events are flushed only while the mask is non-zero; each code is cut to its low byte and
        // the buffer is emptied before emitting.
        if (this.activityMask != 0 && this.eventCount > 0) {
            final int[] array = new int[this.eventCount];
            for (int i = 0; i < this.eventCount; ++i) {
                array[i] = (this.recentEvents[i] & 0xFF);
            }
            final GestureEvent gesture = new GestureEvent(this.eventCount, array);
            this.eventCount = 0;
            emit(gesture);
        }
        return this.intervalUs;
    }

    // Records only events enabled in the mask; keeps the latest five
    private void recordEvent(final int type) {
        // Shift binds tighter than &, so the test is (1 << (type - 1)) & mask. Example: type 6
        // checks bit 5, 0x20.
        if ((1 << type - 1 & this.activityMask) != 0x0) {
            if (this.eventCount < 5) {
                this.recentEvents[this.eventCount++] = type;
            } else {
                // With five codes stored, the oldest one is shifted out to make room.
                System.arraycopy(this.recentEvents, 1, this.recentEvents, 0, 4);
                this.recentEvents[4] = type;
            }
        }
    }

    /**
     * Codes 0 to 3 become events 8, 9, 10 and 7; other codes are ignored.
     */
    void onStateEvent(final int code) {
        switch (code) {
            case 0: {
                this.recordEvent(8);
                break;
            }
            case 1: {
                this.recordEvent(9);
                break;
            }
            case 2: {
                this.recordEvent(10);
                break;
            }
            case 3: {
                this.recordEvent(7);
                break;
            }
        }
    }

    /**
     * Goes through the same mask check as the built-in events.
     */
    void logEvent(final int eventId) {
        this.recordEvent(eventId);
    }

    void emitSegment(final int distance, final int calories, final int period, final int oddStep) {
        emit(new MotionSummary(distance, calories, period, oddStep));
    }

    /**
     * Sensing starts on the 0-to-1 transition. A consumer takes one reference when setConfig
     * switches it on and gives it back when setConfig switches it off.
     */
    private synchronized void acquireRef() {
        if (this.refCount == 0) {
            ActivityMonitor2.accelSource.startSensing(this.name);
        }
        ++this.refCount;
    }

    /**
     * A release with no reference held takes refCount to -1, which is not 0, so sensing is not
     * stopped again; the second check puts it back to 0.
     */
    private synchronized void releaseRef() {
        if (--this.refCount == 0) {
            this.refCount = 0;
            ActivityMonitor2.accelSource.stopSensing();
        }
        if (this.refCount < 0) {
            this.refCount = 0;
        }
    }

    /**
     * null events are dropped; output must already be set by start.
     */
    private void emit(final SensorEvent2 event) {
        if (event != null) {
            this.output.deposit(event);
        }
    }

    /**
     * Reports the fixed version 2.2.1.
     */
    public void fillVersion(final VersionSetter setter) {
        setter.setMajorVersion(2);
        setter.setMinorVersion(2);
        setter.setIncrementalVersion(1);
    }

    public void fillSteps(final StepsSetter setter) {
        setter.setCumulativeSteps(this.pedometer.getSinkHolder().getSampleCount());
    }

    public void fillDistance(final DistanceSetter setter) {
        setter.setCumulativeDistance(this.pedometer.getSinkHolder().getTotalDistance());
    }

    public void fillCalories(final CaloriesSetter setter) {
        setter.setCumulativeCalories(this.pedometer.getSinkHolder().getTotalCalories());
    }

    /**
     * Returns -125 for slots at or above 60400, -127 for slots past the current absolute slot,
     * -126 for slots outside the retained window, and 0 after filling every setter.
     */
    public int fillSlot(final int absoluteSlot, final SlotSetter setter) {
        int result = 0;
        final ActivityLog history = this.pedometer.getSinkHolder();
        if (absoluteSlot >= 60400) {
            result = -125;
        } else if (absoluteSlot > history.absoluteSlot()) {
            result = -127;
        } else if (history.isInWindow(absoluteSlot)) {
            setter.setSlotSteps(history.getSteps(absoluteSlot));
            setter.setSlotAerobic(history.isClosed(absoluteSlot));
            setter.setSlotDistance(history.getDistance(absoluteSlot));
            setter.setSlotTime(history.getDuration(absoluteSlot));
            setter.setSlotCalories(history.getCalories(absoluteSlot));
            setter.setSlotStartTime(history.getStartTime(absoluteSlot));
        } else {
            result = -126;
        }
        return result;
    }

    public int getSlotCount() {
        // Reports the current absolute slot, which is also the upper bound checked in fillSlot.
        return this.pedometer.getSinkHolder().absoluteSlot();
    }

    public void setMode(final int mode) {
        // Masking turns a negative byte into 0 to 255. Example: (byte) 0xF5 is -11 and becomes
        // 245.
        this.pedometer.setMode(mode & 0xFF);
    }

    public void fillStepCount(final StepCountSetter setter) {
        setter.setStepCount(this.pedometer.getSinkHolder().getStreakSteps());
    }

    public void fillSlotAttrs(final StepTable table) {
        final byte row = table.getRow();
        // Rows 32 and above are ignored.
        if (row < 32) {
            final ActivityLog history = this.pedometer.getSinkHolder();
            history.bins[row].limit = table.getMinCadence();
            history.bins[row].distance = table.getDistancePerStep();
            history.bins[row].calories = table.getCaloriesPerStep();
        }
    }

    public void fillActivityTime(final ActivityTimeSetter setter) {
        setter.setActivityTime(this.pedometer.getSinkHolder().getElapsedSeconds());
    }

    /**
     * Codes 1 and 2 take or give back a reference only when their on/off state changes, whereas
     * codes 3 and 4 do so on every call, so sending value 1 twice takes two references.
     */
    public void setConfig(final int code, final int value) {
        switch (code) {
            case 1: {
                final boolean wasRecording = this.recording;
                this.recording = (value == 1);
                if (this.recording == wasRecording) {
                    break;
                }
                if (this.recording) {
                    this.acquireRef();
                    break;
                }
                this.releaseRef();
                break;
            }
            case 2: {
                final boolean wasActive = this.activityMask != 0;
                this.activityMask = value;
                if ((this.activityMask != 0) == wasActive) {
                    break;
                }
                if (this.activityMask != 0) {
                    this.acquireRef();
                    break;
                }
                this.releaseRef();
                break;
            }
            case 3: {
                final boolean active = value == 1;
                this.pedometer.setEnabled(active);
                if (active) {
                    this.acquireRef();
                    break;
                }
                this.releaseRef();
                break;
            }
            case 4: {
                final boolean active = value == 1;
                this.pedometer.setCalibrating(active);
                if (active) {
                    this.acquireRef();
                    break;
                }
                this.releaseRef();
                break;
            }
            case 5: {
                this.pedometer.setEnabledMask(0xFFFF & value);
                break;
            }
            case 6: {
                // Value 1 opens a heading tracker only if none exists; any call while one exists
                // closes it, whatever the value.
                if (value == 1 && this.headingTracker == null) {
                    (this.headingTracker = new AccelerometerSampler(this)).open("heading");
                    break;
                }
                if (this.headingTracker != null) {
                    this.headingTracker.close();
                    this.headingTracker = null;
                    break;
                }
                break;
            }
            case 66: {
                if (this.headingTracker != null) {
                    this.headingTracker.startSampling(value);
                    break;
                }
                break;
            }
            case 65: {
                break;
            }
            case 64: {
                // The same value sets the burst threshold and the sensor interval, and the sensor
                // keeps its interval only for 5000, 25000, 50000 or 100000.
                this.threshold = value;
                if (ActivityMonitor2.accelSource != null) {
                    ActivityMonitor2.accelSource.setSampleInterval(this.threshold);
                    break;
                }
                break;
            }
            case 32: {
                final boolean enable = value == 1;
                this.pedometer.getSinkHolder().setRecording(enable);
                break;
            }
            case 33: {
                final boolean enable = value == 1;
                this.pedometer.getSinkHolder().setBinning(enable);
                break;
            }
            default: {
                // Codes from 128 up address an axis setting, with index code - 128.
                if (code >= 128) {
                    this.pedometer.setAxisValue(code - 128, value);
                    break;
                }
                break;
            }
        }
    }

    public void resetCounters() {
        this.pedometer.getSinkHolder().clearBins();
    }

    public void fillHistogram(final HistogramSetter setter, final int row) {
        // stats[0] holds the cadence and stats[1] the step count for the row.
        final int[] stats = this.pedometer.getSinkHolder().getBinStats(row);
        setter.setHistogramCadence(stats[0]);
        setter.setHistogramStepCount(stats[1]);
    }

    public boolean isActive() {
        return this.pedometer.isActive();
    }

    static {
        LOG = Logger.getLogger(ActivityMonitor2.class);
    }
}
