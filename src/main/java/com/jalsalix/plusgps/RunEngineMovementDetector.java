package com.jalsalix.plusgps;

import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.temp.Log;

/**
 * Movement Detector fires events in these cases:
 * == INDOORS ==
 * - No Movement Indoors after a predefined period.
 * - Movement Indoors.
 * == PAUSE STATE ==
 * - Movement in Pause.
 * == ALL ==
 * - No Movement Cancel Period.
 */
public class RunEngineMovementDetector {

    /**
     * Minimum speed (in m/s) used to detect movement during pause.
     * Any speed bigger than this value counts as movement while paused.
     */
    private static final double MINIMUM_SPEED_PAUSED = 1.34;


    /**
     * The period (in ms) after which a no movement indoors is assessed and alert is triggered.
     */
    private static final int NO_MOVEMENT_INDOOR_PERIOD = 30000;


    /**
     * The period (in ms) after which a during pause, the app detects movement (Pause in Run settings).
     */
    private static final int MOVEMENT_PAUSE_ALERT_PERIOD = 15000;


    /**
     * The period (in ms) without movement to start cancel cool down period (30 mins).
     */
    private static final int NO_MOVEMENT_CANCEL_PERIOD = 1800000;


    /**
     * TAG.
     */
    private static final String TAG = RunEngineMovementDetector.class.getSimpleName();


    /**
     * Fired Events related to no movement detection.
     */
    private RunEngineMovementListener listener;


    /**
     * Time detecting no movement (cancel period).
     */
    private long lastNoMovementTime = 0;


    /**
     * Time detecting no movement, indoors.
     */
    private long lastNoMovementIndoorTime = 0;


    /**
     * Time detecting movement in pause.
     */
    private long lastPauseMovementTime = 0;


    /**
     * Sets a Run Engine Movement Listener.
     *
     * @param listener listener to attach.
     */
    public void setRunEngineMovementListener(RunEngineMovementListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the last no movement time.
     *
     * @param lastNoMovementTime last no movement time.
     */
    public void setLastNoMovementTime(long lastNoMovementTime) {
        // For these timers, 0 means "not started". Passing 0 to a setter clears the timer; any
        // other value seeds its start time.
        this.lastNoMovementTime = lastNoMovementTime;
    }


    /**
     * Sets the last no movement indoors time.
     *
     * @param lastNoMovementIndoorTime last no movement indoors time.
     */
    public void setLastNoMovementIndoorTime(long lastNoMovementIndoorTime) {
        this.lastNoMovementIndoorTime = lastNoMovementIndoorTime;
    }


    /**
     * Sets the last pause movement time.
     *
     * @param lastPauseMovementTime last pause movement time.
     */
    public void setLastPauseMovementTime(long lastPauseMovementTime) {
        this.lastPauseMovementTime = lastPauseMovementTime;
    }


    /**
     * Updates Movement Detection Logic.
     *
     * @param speed          current speed.
     * @param isIndoor       indoor run flag.
     * @param isPausedAction Pause status.
     */
    public void updateMovement(UnitValue speed, boolean isIndoor, boolean isPausedAction) {
        // Only a speed of exactly 0 counts as no movement. Any other value, however small, is
        // handled as movement. The raw value is compared without checking its unit.
        if (speed.value == 0) {
            handleNoMovement(isIndoor, isPausedAction);
        } else {
            handleMovement(speed, isIndoor, isPausedAction);
        }
    }


    /**
     * Handles No Movement Cases.
     *
     * @param isIndoor       indoor run flag.
     * @param isPausedAction Pause status.
     */
    private void handleNoMovement(boolean isIndoor, boolean isPausedAction) {

        // Any idle reading clears the pause-movement timer, so the pause alert needs continuous
        // readings above the speed threshold.
        lastPauseMovementTime = 0;
        Log.w(TAG, "Movement Detector: NO MOVEMENT-- isRunPasued: " + isPausedAction + ", isIndoor: " + isIndoor);
        // While paused, both idle timers are cleared, so paused time never counts toward the
        // cancel or indoor periods.
        if (isPausedAction) {
            //Reset all other counters
            lastNoMovementTime = 0;
            lastNoMovementIndoorTime = 0;
        } else {

            //Detecting cancel period
            detectNoMovementCancelPeriod();

            //Detect No Movement Indoors
            if (isIndoor) {
                detectNoMovementIndoors();
            }
        }
    }


    /**
     * Detect a No Movement period.
     */
    private void detectNoMovementCancelPeriod() {
        // The first idle reading starts the timer. The event fires on the first idle reading more
        // than 1,800,000 ms (30 min) later, and the timer then restarts. With no listener, the
        // timer keeps running and never fires.
        if (lastNoMovementTime == 0) {
            lastNoMovementTime = System.currentTimeMillis();
        } else {
            if (listener != null) {

                if (System.currentTimeMillis() - lastNoMovementTime > NO_MOVEMENT_CANCEL_PERIOD) {
                    listener.onNoMovementDuringCancelPeriod();
                    lastNoMovementTime = 0;
                }
            }
        }
    }


    /**
     * Detect No Movement Indoors.
     */
    private void detectNoMovementIndoors() {
        // Same pattern, with a 30,000 ms period. The event fires again after each further 30 s of
        // idle readings.
        if (lastNoMovementIndoorTime == 0) {
            lastNoMovementIndoorTime = System.currentTimeMillis();
        } else if (listener != null) {

            if (System.currentTimeMillis() - lastNoMovementIndoorTime > NO_MOVEMENT_INDOOR_PERIOD) {
                listener.onNoMovementIndoors();
                lastNoMovementIndoorTime = 0;
            }
        }
    }


    /**
     * Handle Movement Cases.
     *
     * @param speed          current speed.
     * @param isIndoor       Indoor flag.
     * @param isPausedAction Pause flag.
     */
    private void handleMovement(UnitValue speed, boolean isIndoor, boolean isPausedAction) {
        // Any moving reading resets both idle timers.
        lastNoMovementTime = 0;
        lastNoMovementIndoorTime = 0;

        //Notify Movement Indoors
        if (isIndoor && listener != null) {
            // This fires on every moving reading indoors, not only on a change from idle to
            // moving.
            listener.onMovementIndoors();
        }

        //Detect Movement in Pause
        if (isPausedAction && speed.value > MINIMUM_SPEED_PAUSED) {
            if (lastPauseMovementTime == 0) {
                Log.d(TAG, "Movement Detector: Starting Movement in Pause");
                lastPauseMovementTime = System.currentTimeMillis();
            } else {
                if (listener != null) {
                    Log.d(TAG, "Movement Detector: Moving in Pause");

                    if (System.currentTimeMillis() - lastPauseMovementTime > MOVEMENT_PAUSE_ALERT_PERIOD) {
                        Log.d(TAG, "Movement Detector: Alert in Pause");
                        listener.onMovementDuringPause();
                        // After an alert, another one needs a new starting reading plus more than
                        // 15 s of movement.
                        lastPauseMovementTime = 0;
                    }
                }
            }
        } else {
            lastPauseMovementTime = 0;
        }
    }


    /**
     * Movement Listener.
     */
    public interface RunEngineMovementListener {

        void onNoMovementIndoors();

        void onMovementIndoors();

        void onNoMovementDuringCancelPeriod();

        void onMovementDuringPause();
    }

}
