package com.telnonex.mxae;

/**
 * The resolution of each slot in the summary data bins
 */
public class SlotResolution {

    /** each slot contains data from 10 seconds */
    public static final SlotResolution TEN_SECONDS  = new SlotResolution(10);
    /** each slot contains data from 1 minute */
    public static final SlotResolution ONE_MINUTE   = new SlotResolution(60);
    /** each slot contains data from 1 hour */
    public static final SlotResolution ONE_HOUR     = new SlotResolution(60 * 60);
    /** each slot contains data from 1 day */
    public static final SlotResolution ONE_DAY      = new SlotResolution(60 * 60 * 24);

    /** 
     * This provides a null value for SlotResolutions and is returned as the result from the getResolutionFromSeconds
     * only if the resolution is not found from the given parameter. 
     */
    public static final SlotResolution NO_RESOLUTION  = new SlotResolution(-1);

    /** The number of seconds in data from each slot in a summary data enumeration */
    private final int seconds;

    /**
     * Create a new resolution with the given number of seconds
     * @param seconds The number of seconds that each slot in a summary data block represents
     */
    private SlotResolution(final int seconds) { this.seconds = seconds; }

    /**
     * Get the number of seconds in this resolution
     * @return the number of seconds in this resolution
     */
    public int getSeconds() { return this.seconds; }

    /**
     * Get the resolution that contains the given number of seconds
     * @param seconds The number of seconds in the desired resolution
     * @return the resolution that contains the given number of seconds
     */
    public static SlotResolution getResolutionFromSeconds(int seconds) {
        // Only exact second counts match; 120 or 3599 return NO_RESOLUTION rather than the nearest
        // slot size, and the result is never null. The labels 60 * 60 (3600) and 60 * 60 * 24
        // (86400) are compile-time constants, which is what lets them serve as case labels.
        switch(seconds) {
            case 10:
                return TEN_SECONDS;
            case 60:
                return ONE_MINUTE;
            case 60 * 60:
                return ONE_HOUR;
            case 60 * 60 * 24:
                return ONE_DAY;
            default:
                return NO_RESOLUTION;
        }
    }

    /**
     * Any seconds value outside the four sizes prints "NO_RESOLUTION"; among the constants only
     * NO_RESOLUTION, holding -1, reaches the default branch.
     */
    public String toString() {
        switch (this.seconds) {
            case 10:
                return "TEN_SECONDS";
            case 60:
                return "ONE_MINUTE";
            case 60  * 60:
                return "ONE_HOUR";
            case 60  * 60 * 24:
                return "ONE_DAY";
            default:
                return "NO_RESOLUTION";
        }
    }

}
