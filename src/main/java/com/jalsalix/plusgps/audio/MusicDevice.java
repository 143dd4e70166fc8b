/*
 * Plays a list of AudioTracks through one MediaPlayer, loading each track from a localized asset
 * path or, when the path is empty, from its Uri. Every track change runs the same steps: choose
 * currentTrack, prepareCurrentTrack, start the player only if the device is PLAYING, then send
 * onTrackChange to observers. In LOOPING mode the list stays whole and currentTrackIndex walks
 * through it and wraps. In NON_LOOPING mode the list is a queue that removeFirst consumes, and the
 * index is not advanced. The completion listener calls nextTrack, so tracks follow one another on
 * their own; power-song mode replays the current track once the list is empty.
 */
package com.jalsalix.plusgps.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalsalix.plusgps.i18n.AssetManagerFileDescriptorMode;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.util.IObservableEvent;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

public class MusicDevice extends AbstractAudioDevice {

    static final String TAG = MusicDevice.class.getSimpleName();
    private static final float DEFAULT_VOLUME = 1.0f;

    public enum MusicDevicePlaybackMode {
        LOOPING,
        NON_LOOPING
    }

    private final LocalizedAssetManager assetManager;
    private final MediaPlayer mediaPlayer;

    /**
     * When true and the list is empty, next and previous replay currentTrack instead of stopping.
     */
    private boolean isInPowerSongState;

    private final LinkedList<AudioTrack> trackList = new LinkedList<>();
    private MusicDevicePlaybackMode playbackMode = MusicDevicePlaybackMode.LOOPING;

    private float volume;
    AudioTrack currentTrack;
    /**
     * -1 means no position; it is used only in LOOPING mode.
     */
    private int currentTrackIndex;
    private Context context;

    /**
     * Runs when the player finishes a track and moves to the next one; failures are only logged
     * because the callback cannot throw IOException.
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        public void onCompletion(MediaPlayer mediaPlayer) {
            try {
                nextTrack();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    };

    public MusicDevice(Context context) {
        super(context);
        assetManager = LocalizedAssetManager.getInstance(context);
        mediaPlayer = new MediaPlayer();
        // Automatic advance depends on this listener, and setLooping(false) keeps the player from
        // repeating a track by itself, so completion fires.
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setLooping(false);
        setStreamType(AudioManager.STREAM_MUSIC);
        this.context = context;
        // Must run after mediaPlayer exists, because reset applies the default volume to the
        // player.
        reset();
    }

    /**
     * Clears only the playlist fields and restores full volume; it does not stop the player or
     * change the state.
     */
    public void reset() {
        currentTrack = null;
        trackList.clear();
        currentTrackIndex = -1;
        setVolume(DEFAULT_VOLUME);
    }

    void setStreamType(int audioStream) {
        mediaPlayer.setAudioStreamType(audioStream);
    }

    @Override
    public void play(Collection<AudioTrack> tracks) throws IOException {
        if (tracks != null && tracks.size() != 0) {
            // Appends to any existing list; if the device is already PLAYING, the new tracks are
            // only queued.
            trackList.addAll(tracks);
            if (!isState(AudioDeviceState.PLAYING)) {
                // If the device is PAUSED or STOPPED, playback restarts at the head of the
                // combined list. Example: paused on B in [A, B], play([C]) gives [A, B, C] and
                // plays A.
                if (playbackMode == MusicDevicePlaybackMode.LOOPING) {
                    currentTrackIndex = 0;
                    currentTrack = trackList.get(currentTrackIndex);
                } else if (playbackMode == MusicDevicePlaybackMode.NON_LOOPING) {
                    currentTrack = trackList.removeFirst();
                } else {
                    throw new RuntimeException("Unhandled playback mode:" + playbackMode);
                }
                prepareCurrentTrack();
                // The state becomes PLAYING before start(), so observers are told before audio
                // begins.
                setState(AudioDeviceState.PLAYING);
                mediaPlayer.start();
                notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                    @Override
                    public void execute(AudioDeviceObserver observer) {
                        observer.onTrackChange(null, currentTrack, getState());
                    }
                });
            }
        } else {
            Log.w(TAG, "No tracks were found to play: " + tracks);
            // Null or empty input stops the device, so the player matches the reported state.
            stop();
            setState(AudioDeviceState.STOPPED);
        }
    }

    @Override
    public void prepare(Collection<AudioTrack> tracks) throws IOException {
        // A playing list is never replaced; the call only logs.
        if (getState() == AudioDeviceState.PLAYING) {
            Log.w(TAG, "There is still a playlist playing.");
        }

        else if (tracks != null && tracks.size() != 0) {
            // reset also restores full volume, so a volume set earlier is lost here.
            reset();
            trackList.addAll(tracks);
            if (playbackMode == MusicDevicePlaybackMode.LOOPING) {
                currentTrackIndex = 0;
                currentTrack = trackList.get(currentTrackIndex);
            } else if (playbackMode == MusicDevicePlaybackMode.NON_LOOPING) {
                currentTrack = trackList.removeFirst();
            } else {
                throw new RuntimeException("Unhandled playback mode:" + playbackMode);
            }
            prepareCurrentTrack();
            // PAUSED with a prepared track lets resume() start playback from the first track.
            setState(AudioDeviceState.PAUSED);
            notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                @Override
                public void execute(AudioDeviceObserver observer) {
                    observer.onTrackChange(null, currentTrack, getState());
                }
            });
        } else {
            Log.w(TAG, "No tracks were found to play: " + tracks);
        }
    }

    @Override
    public void play(AudioTrack audioTrack) throws IOException {
        if (audioTrack == null) {
            Log.w(TAG, "audioTrack is null");
        } else {
            // Plays a single track outside the list: trackList and currentTrackIndex are left
            // unchanged.
            final AudioTrack oldTrack = currentTrack;
            currentTrack = audioTrack;
            prepareCurrentTrack();
            setState(AudioDeviceState.PLAYING);
            mediaPlayer.start();
            notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                @Override
                public void execute(AudioDeviceObserver observer) {
                    observer.onTrackChange(oldTrack, currentTrack, getState());
                }
            });
        }
    }

    /**
     * Repeats the current track
     */
    public void repeat() {
        try {
            // With currentTrack null, play only logs a warning.
            play(currentTrack);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Requires currentTrack to be non-null. A non-empty file path selects an asset, anything else
     * the track's Uri.
     */
    private void prepareCurrentTrack() throws IOException {
        if (currentTrack.getFilePath() != null && currentTrack.getFilePath().length() > 0) {//resource
            // MediaPlayer accepts setDataSource only after reset, since a track may already be
            // loaded.
            mediaPlayer.reset();
            AssetFileDescriptor afd = assetManager.openFd(
                    currentTrack.getFilePath(), 
                    AssetManagerFileDescriptorMode.MODE_READ_ONLY);
            try {
                // Offset and length are passed because an asset descriptor can cover only part of
                // a larger file.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                try {
                    // The player keeps its own reference after setDataSource returns, so the
                    // descriptor can be closed here.
                    afd.close();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
            // prepare() blocks until the track is ready to play.
            mediaPlayer.prepare();
        } else {//uri
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, currentTrack.getAudioUri());
            mediaPlayer.prepare();
        }
    }

    @Override
    public void nextTrack() throws IOException {
        // Does nothing in READY, when no list has been started or prepared.
        if (!isState(AudioDeviceState.READY)) {
            if (isInPowerSongState && trackList.size() == 0) {
                play(currentTrack);
                return;
            }
            if (trackList.size() > 0) {
                // Compared by position, so a track object that appears twice only counts as last
                // at the end of the list.
                boolean isLast = currentTrackIndex == trackList.size() - 1;
                final AudioTrack oldTrack = currentTrack;
                if (playbackMode == MusicDevicePlaybackMode.LOOPING) {
                    if (isLast) {
                        // Example: with 3 tracks, index 2 is last and wraps to 0; index 1 moves to
                        // 2.
                        currentTrackIndex = 0;
                    } else {
                        currentTrackIndex++;
                    }
                    // Sends an index past the end back to 0.
                    if (currentTrackIndex >= trackList.size()) {
                        currentTrackIndex = 0;
                    }
                    currentTrack = trackList.get(currentTrackIndex);
                } else if (playbackMode == MusicDevicePlaybackMode.NON_LOOPING) {
                    // Throws if the queue is empty between the size check and this call; as
                    // written, that only happens if another thread changes the list.
                    currentTrack = trackList.removeFirst();
                } else {
                    throw new RuntimeException("Unhandled playback mode:" + playbackMode);
                }
                prepareCurrentTrack();
                // When PAUSED, the next track is loaded but stays paused until resume().
                if (isState(AudioDeviceState.PLAYING)) {
                    mediaPlayer.start();
                }
                notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                    @Override
                    public void execute(AudioDeviceObserver observer) {
                        observer.onTrackChange(oldTrack, currentTrack, getState());
                    }
                });
            } else {
                // With an empty list (for example, a NON_LOOPING queue that has run out), playback
                // ends and the device becomes STOPPED.
                stop();
            }
        }
    }

    @Override
    public void previousTrack() throws IOException {
        if (!isState(AudioDeviceState.READY)) {
            // NON_LOOPING tracks already played were removed from the list, so there is nothing to
            // go back to.
            if (playbackMode == MusicDevicePlaybackMode.NON_LOOPING) {
                stop();
                return;
            }
            if (isInPowerSongState && trackList.size() == 0) {
                play(currentTrack);
                return;
            }
            if (trackList.size() > 0) {
                boolean isFirst = currentTrackIndex == 0;
                final AudioTrack oldTrack = currentTrack;
                if (isFirst) {
                    // Example: with 3 tracks, index 0 wraps to 2.
                    currentTrackIndex = trackList.size() - 1;
                } else {
                    currentTrackIndex--;
                }
                currentTrack = trackList.get(currentTrackIndex);
                prepareCurrentTrack();
                if (isState(AudioDeviceState.PLAYING)) {
                    mediaPlayer.start();
                }
                notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                    @Override
                    public void execute(AudioDeviceObserver observer) {
                        observer.onTrackChange(oldTrack, currentTrack, getState());
                    }
                });
            } else {
                stop();
            }
        }
    }

    @Override
    public void stop() {
        // Acts only in PLAYING or PAUSED; in READY or STOPPED the call does nothing, and the
        // playlist is kept.
        if (isState(AudioDeviceState.PLAYING) || isState(AudioDeviceState.PAUSED)) {
            mediaPlayer.stop();
            reset();
            setState(AudioDeviceState.STOPPED);
        }
    }

    @Override
    public void pause() {
        if (isState(AudioDeviceState.PLAYING)) {
            mediaPlayer.pause();
            setState(AudioDeviceState.PAUSED);
        }
    }

    @Override
    public void resume() {
        if (isState(AudioDeviceState.PAUSED)) {
            mediaPlayer.start();
            setState(AudioDeviceState.PLAYING);
        }
    }

    @Override
    public void setVolume(float volume) {
        // The same value is used for both channels; it is not limited to the range 0.0 to 1.0.
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public AudioTrack getCurrentTrack() {
        return currentTrack;
    }

    public boolean isInPowerSongState() {
        return isInPowerSongState;
    }

    public void setInPowerSongState(boolean isInPowerSongState) {
        this.isInPowerSongState = isInPowerSongState;
    }

    /**
     * Needed for ThreadableService; the device does nothing here.
     */
    @Override
    public void execute() {
        // do nothing
    }

    @Override
    public void shutdown() {
        super.shutdown();
        reset();
        // The listener is removed before reset so that stopping the player cannot start nextTrack
        // on a released player.
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.reset();
        // After release the player cannot be used, so the device must not be used after shutdown.
        mediaPlayer.release();
    }

    public MusicDevicePlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    public void setPlaybackMode(MusicDevicePlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
    }
}
