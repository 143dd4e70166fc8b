/*
 * Defines an activity engine: initialize returns an MXError, a delegate receives callbacks, and
 * accessors expose options, monitor, recorder, calibrator, live cadence, elevation and speed, an
 * int engine state and the last ErrorReport; areBackgroundSensorsSupported answers with an int,
 * not a boolean.
 */
package com.telnonex.mxae;

public interface ActivityEngine {
    final int ENGINE_STATE_ACTIVE = 13;
    final int ENGINE_STATE_IDLE = 11;
    final int ENGINE_STATE_WAITING_TO_IDLE = 12;
    final int NO = 2;
    final int UNKNOWN = 21;
    final int YES = 1;

    public static final class ErrorReport {
        public String description;
        public String exception;
        public String source;
        public String stackTrace;
    }

    MXError initialize();

    void setDelegate(ActivityEngineDelegate activityEngineDelegate);

    void terminate();

    void flush();

    ActivityEngineOptions getActivityEngineOptions();

    ActivityMonitor getActivityMonitor();

    ActivityRecorder getActivityRecorder();

    Calibrator getCalibrator();

    int getCurrentCadence();

    int getCurrentElevation();

    double getCurrentSpeed();

    int getEngineState();

    ErrorReport getLastError();

    int areBackgroundSensorsSupported();

    boolean enableLocations(boolean enabled);
}
