/*
 * Integer keys and values for engine options; setOption reports success as a boolean, and FAIL
 * holds -1.
 */
package com.telnonex.mxae;

public interface ActivityEngineOptions {
    public static final int ACTIVITY_MONITOR_ENABLED = 100;
    public static final int ACTIVITY_MONITOR_START_TIME_SECS = 200;
    public static final int AUTO_CALIBRATION_ENABLED = 400;
    public static final int AUTO_PAUSE_ENABLED = 500;
    public static final int AUTO_RESUME_WAIT_TIME_SECS = 600;
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final int FAIL = -1;

    int getOption(int option);

    boolean setOption(int option, int value);
}
