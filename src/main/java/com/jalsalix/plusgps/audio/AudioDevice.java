package com.jalsalix.plusgps.audio;

import java.io.IOException;
import java.util.Collection;

/**
 * Playback contract for the audio devices. In MusicDevice, pause acts only from PLAYING, resume
 * only from PAUSED, and stop only from PLAYING or PAUSED. nextTrack and previousTrack do nothing
 * while the device is READY.
 */
public interface AudioDevice {

    /**
     * Get the audio track that is currently playing/paused
     *
     * @return audio track or NULL if nothing has been played or is stopped
     */
    AudioTrack getCurrentTrack();

    /**
     * Get the device's current state
     *
     * @return one of the {@link AudioDeviceState} values
     */
    AudioDeviceState getState();

    /**
     * Check if the device is in the given state
     *
     * @param state the state to compare with current device state
     * @return TRUE if current device state is equal with the given state
     */
    boolean isState(AudioDeviceState state);

    /**
     * Shutdown the device and release any resources
     */
    void shutdown();

    /**
     * Add the tracks to the list and, if nothing is playing,
     * play the first track in the list
     *
     * @param tracks a collection of audio tracks to play
     * @throws IOException
     */
    void play(Collection<AudioTrack> tracks) throws IOException;

    /**
     * Replace the list with the given tracks and prepare the first one
     * without starting playback
     *
     * @param tracks    a collection of audio tracks to play
     * @throws IOException
     */
    void prepare(Collection<AudioTrack> tracks) throws IOException;
    /**
     * Play the given track right away, replacing the current one.
     * The playlist is not changed.
     *
     * @param audioTrack
     * @throws IOException
     */
    void play(AudioTrack audioTrack) throws IOException;

    /**
     * Play the next track from the playlist. If the playlist is on loop state and
     * the last track was reached, then the first one in the list will play.
     * If it is in non_loop state and the last track was reached then STOP playing.
     *
     * @throws IOException
     */
    void nextTrack() throws IOException;

    /**
     * Play the previous track from the current list. If the playlist is on loop state and
     * the first track was reached, then the last one in the list will play. If it is in
     * non_loop state then STOP playing.
     *
     * @throws IOException
     */
    void previousTrack() throws IOException;

    /**
     * Stop playing the current track and reset to STOPPED
     */
    void stop();

    /**
     * Pause the audio device if it is in PLAYING state
     */
    void pause();

    /**
     * Resume the audio device if it is in PAUSED state
     */
    void resume();

    /**
     * Set the device volume
     *
     * @param volume a value between 0.0 and 1.0
     */
    void setVolume(float volume);

    /**
     * @return the volume value from 0.0 to 1.0
     */
    float getVolume();
}
