package unnamed;

/**
 * Motion service contract. Each notifyOn registration is undone by its matching cancelNotifyOn
 * call.
 */
public interface MotionServicesApi
{
    int register(MotionClient listener, String appName);
    void waitForInitialization();
    void cancelNotifyOnEvent(GestureListener listener, int sensorType);
    void cancelNotifyOnRaw(RawDataListener listener, int period);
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
    int notifyOnEvent(GestureListener listener, int sensorType, int hardwareId, boolean immediate);
    /**
     * TiltNRollService passes period 0 here and cancels with period 0.
     */
    int notifyOnRaw(RawDataListener listener, int period, int raw, int sensitivity, boolean immediateCompleted);
    int notifyOnStateChange(StateChangeListener listener, int sensitivity, boolean immediateCompleted);
    int notifyOnSteps(StepDataListener listener, int sensitivity, boolean immediateCompleted);
    int[] getCumulativeStepData();
    boolean maybeStillStepping();
    void setSampleInterval(MotionClient client, int interval, int mode);
    int setCalibrationRowEntry(StepTable step_table);
}
