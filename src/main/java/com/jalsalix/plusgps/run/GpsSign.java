package com.jalsalix.plusgps.run;

/**
 * GPS signal quality as shown by the signal indicator.
 */
public enum GpsSign {
    WEAK,
    FAIR,
    STRONG,
    DISABLED
}
