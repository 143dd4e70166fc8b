package com.jalsalix.plusgps.audio;

/**
 * Enumeration of possible audio device states
 */
public enum AudioDeviceState {
    /**
     * Set by the constructor; next and previous ignore it.
     */
    READY,
    PLAYING,
    PAUSED,
    STOPPED
}
