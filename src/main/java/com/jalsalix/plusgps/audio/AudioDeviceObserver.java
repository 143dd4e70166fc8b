package com.jalsalix.plusgps.audio;

import com.jalsalix.plusgps.util.IObserver;

/**
 * Observer interface definition for notifying on any state changes for audio devices
 */
public interface AudioDeviceObserver extends IObserver {

    /**
     * @param oldState the old device state
     * @param newState the new device state
     */
    void onStateChange(AudioDeviceState oldState, AudioDeviceState newState);

    /**
     * The old track information can be missing when a new playlist
     * was started or prepared
     *
     * @param oldTrack the old active track
     * @param newTrack the new active track
     * @param state device state
     */
    void onTrackChange(AudioTrack oldTrack, AudioTrack newTrack, AudioDeviceState state);
}
