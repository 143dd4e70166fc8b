package unnamed;

/**
 * Receives step data.
 */
public interface StepDataListener extends MotionClient
{
    /**
     * Called with step data after notifyOnSteps until cancelNotifyOnSteps.
     */
    void reportStepData(StepData data);   
}
