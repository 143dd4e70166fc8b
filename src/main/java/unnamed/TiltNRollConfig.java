package unnamed;

/**
 * Process-wide mutable settings. setConfigValue writes them, and TiltNRollService.start reads them
 * when building a detector and controller.
 */
class TiltNRollConfig {
    // Specifies the controller configuration
    // Use to set controller params.
    public static long controllerWindow = 500L;
    public static long controllerRange  = 325L;
    public static long controllerCount  = 100L;

    // Specifies the roll configuration
    public static long rollWindow       = 500L;
    public static long rollRange        = 500L;
    public static long rollCount        = 500L;

    public static int  tiltStartAngle   = -120;
    public static int  tiltStartOffset  = 0;
    public static int  rollStartAngle   = -180;

    // Stability detection: sample count, tolerance and settle delay in ms
    public static int  primaryLevelMin  = 10;
    public static int  primaryLevelMax  = 20;
    public static long settleDelay      = 5000L;

    // Specifies tilt threshold parameters.  Used to set threshold levels (tiltThresholds)
    public static int  rollLevel1       = 35;
    public static int  rollLevel2       = 70;
    public static int  rollLevel3       = 105;

    // Specifies roll parameters.  Used to set roll levels (rollThresholds)
    public static int  shakeLevel1      = 60;
    public static int  shakeLevel2      = 120;
    public static int  shakeLevel3      = 180;

    public static long sampleIntervalMs = 500L;
}
