/*
 * Contract for the motion service. Clients register with an app name, then subscribe with a
 * priority and an exclusive flag to gestures by event id, raw samples by category and interval,
 * state changes or steps; each subscription has a matching cancel. Other methods control storage
 * processing and the histogram, read slot, histogram and cumulative step data, reset counters, set
 * sample intervals and load a calibration row.
 */
package unnamed;

public interface MotionServicesApi
{
    int register(MotionClient listener, String appName);
    void waitForInitialization();
    void cancelNotifyOnEvent(GestureListener listener, int eventId);
    void cancelNotifyOnRaw(RawDataListener listener, int category);
    void cancelNotifyOnStateChange(StateChangeListener listener);
    void cancelNotifyOnSteps(StepDataListener listener);
    void resetHistogram();
    int enableStorageProcessor(boolean enabled);
    int enableStorageProcessorHistogram(boolean enabled);
    int getCurrentSlotId();
    long[] getSlotData(int slotId);
    int[] getHistogramEntry(int row);
    int resetCumulativeActivity();
    int resetStepClock();
    int notifyOnEvent(GestureListener listener, int eventId, int priority, boolean exclusive);
    /**
     * TiltNRollService passes category 0 here and cancels with category 0.
     */
    int notifyOnRaw(RawDataListener listener, int category, int interval, int priority, boolean exclusive);
    int notifyOnStateChange(StateChangeListener listener, int priority, boolean exclusive);
    int notifyOnSteps(StepDataListener listener, int priority, boolean exclusive);
    int[] getCumulativeStepData();
    boolean maybeStillStepping();
    void setSampleInterval(MotionClient client, int category, int interval);
    int setCalibrationRowEntry(StepTable step_table);
}
