/*
 * Callback for a request to play a voice-over; it takes no arguments.
 */
package com.jalsalix.plusgps;

public interface VoiceOverActionListener {
    void onVoiceOverRequested();
}
