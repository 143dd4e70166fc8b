/*
 * Single consumer thread that acts as the "Local Core" front end. Its read and write methods
 * forward to the ActivityMonitor2 singleton and return 0, or 5 when tracker is null. The monitor
 * emits events into this thread, and process hands each SensorEvent2 to the AsyncEventSink.
 * Building the instance starts the monitor with this thread as its output, so setCallback must be
 * called before the first event arrives.
 */
package unnamed;

import com.telnonex.support.ConsumerThread;

public class LocalCore extends ConsumerThread {
    private final byte typeCodeA;
    private ActivityMonitor2 tracker;
    private static boolean initialized;
    private AsyncEventSink callback;
    public static final Object LOCK;
    private static LocalCore instance;
    private final byte typeCodeB;
    private final byte typeCodeC;
    private final byte typeCodeD;
    private final int priority;

    private LocalCore() {
        super(false, 128, null);
        this.priority = 1;
        this.typeCodeA = (byte)0xf5;
        this.typeCodeB = (byte)0xfa;
        this.typeCodeC = (byte)0x81;
        this.typeCodeD = (byte)0x82;
        this.tracker = ActivityMonitor2.getInstance();
        // Resets the monitor's counters and makes this thread the destination of its events.
        this.tracker.start("local", this);
        LocalCore.initialized = true;
    }

    public static boolean isInitialized() {
        return LocalCore.initialized;
    }

    /**
     * Synchronized so only one instance is ever built and the monitor is started once.
     */
    public static synchronized LocalCore getInstance() {
        if (LocalCore.instance == null) {
            LocalCore.instance = new LocalCore();
        }
        return LocalCore.instance;
    }

    public void setCallback(AsyncEventSink callback) {
        this.callback = callback;
    }

    /**
     * The trailing int argument here and in the other write methods is not used.
     */
    public int writeVersion(VersionSetter versionSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillVersion(versionSetter);
            result = 0;
        }
        return result;
    }

    public int writeSteps(StepsSetter stepsSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillSteps(stepsSetter);
            result = 0;
        }
        return result;
    }

    public int writeDistance(DistanceSetter distanceSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillDistance(distanceSetter);
            result = 0;
        }
        return result;
    }

    public int writeCalories(CaloriesSetter caloriesSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillCalories(caloriesSetter);
            result = 0;
        }
        return result;
    }

    public int readSlot(int slotIndex, SlotSetter slotSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            // Maps -127, -126 and -125 to 32, 31 and 30, and 0 to 0.
            switch (this.tracker.fillSlot(slotIndex, slotSetter)) {
                case -127:
                    result = 32;
                    break;
                case -126:
                    result = 31;
                    break;
                case -125:
                    result = 30;
                    break;
                case 0:
                    result = 0;
            }

        }
        return result;
    }

    public int getSlotCount() {
        return this.tracker.getSlotCount();
    }

    public int writeConfigByte(byte configByte, int n0) {
        int result = 5;
        if (this.tracker != null) {
            // A negative byte is masked to 0 to 255 inside setMode.
            this.tracker.setMode(configByte);
            result = 0;
        }

        return result;
    }

    public int writeStepCount(StepCountSetter stepCountSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillStepCount(stepCountSetter);
            result = 0;
        }

        return result;
    }

    public int writeSlotAttrs(StepTable stepTable, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillSlotAttrs(stepTable);
            result = 0;
        }
        return result;
    }

    public int writeActivityTime(ActivityTimeSetter activityTimeSetter, int n0) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillActivityTime(activityTimeSetter);
            result = 0;
        }
        return result;
    }

    /**
     * Only key and value reach the tracker; n1 is ignored.
     */
    public int setConfig(int key, int value, int n1) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.setConfig(key, value);
            result = 0;
        }
        return result;
    }

    void deliverEvent(SensorEvent2 event) {
        // A null callback throws NullPointerException here.
        this.callback.deliverAsyncEvent(event);
    }

    public String getCoreName() {
        return "Local Core";
    }

    @Override
    protected void process(Object data, int param) {
        // Only SensorEvent2 objects are passed on; other data is dropped.
        if (data instanceof SensorEvent2) {
            this.deliverEvent((SensorEvent2)data);
        }
    }

    public int resetCounters() {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.resetCounters();
            result = 0;
        }
        return result;
    }

    /**
     * row selects the histogram row; n1 is not used.
     */
    public int readHistogram(HistogramSetter histogramSetter, int row, int n1) {
        int result = 5;
        if (this.tracker != null) {
            this.tracker.fillHistogram(histogramSetter, row);
            result = 0;
        }
        return result;
    }

    public boolean isTracking() {
        return this.tracker != null && this.tracker.isActive();
    }

    static {
        LOCK = new Object();
        initialized = false;
    }
}
