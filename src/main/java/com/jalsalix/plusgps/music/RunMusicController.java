/*
 * Connects the saved music options, the playlist manager, the shared music device and the
 * on-screen player view during a run. The constructor only fetches singletons; setMusicPlayer and
 * then initializeMusic must run before any playback call, because initializeMusic creates the
 * playlist manager and registers an observer that redraws the player on every device state or
 * track change. Starting playback does not play directly: it asks the run-engine listener for
 * state, and playMusicIfAppropriate later reads whatever setRunEngineState stored. destroy stops
 * the device and unregisters the observer.
 */
package com.jalsalix.plusgps.music;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.telnonex.mxae.ActivityRecordState;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.audio.AudioDeviceObserver;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Vector;

/**
 * Controller to modify or move the run music
 */
public class RunMusicController {
    static final String TAG = RunMusicController.class.getSimpleName();

    /**
     * Package-private so RunMusicPlayerActionListener can call it directly; null until
     * setOnRunMusicChangeRequestListener is called.
     */
    OnRunMusicChangeRequestListener onRunMusicChangeRequestListener;
    /**
     * Must be set before startMusic or resumeMusic reach getRunEngineStateAndPlayMusic, which
     * calls it without a null check.
     */
    private OnRequestRunEngineStateListener onRequestEngineListener;

    /**
     * Null until initializeMusic, so getConfiguredSongs and playPowersong depend on that call
     * having run.
     */
    private PlaylistManager playlistManager;
    private MusicChangedListener musicChangedListener;
    private RunMusicPlayer runMusicPlayer;
    /**
     * Null until setRunEngineState; a null value passes the paused checks in
     * playMusicIfAppropriate.
     */
    private ActivityRecordState runEngineState;
    /**
     * Handed to the player view in initializeMusic and cleared by destroy.
     */
    private RunMusicPlayer.MusicPlayerActionListener musicPlayerActionListener = new RunMusicPlayerActionListener(
            this);

    private MusicDeviceProvider musicDeviceProvider;
    private SharedPreferencesWrapper settings;
    private Context context;
    private TrackManager trackManager;

    /**
     * Constructor for RunMusicController
     *
     * @param context
     */
    public RunMusicController(Context context) {
        this.context = context;
        musicDeviceProvider = MusicDeviceProvider.getInstance(context);
        settings = SharedPreferencesWrapper.getInstance(context);
        trackManager = TrackManager.getInstance(context);
    }

    /**
     * Set the RunMusicPlayer instance.
     * 
     * @param runMusicPlayer
     */
    public void setMusicPlayer(RunMusicPlayer runMusicPlayer) {
        this.runMusicPlayer = runMusicPlayer;
    }

    /**
     * Return the current music device.
     */
    protected MusicDeviceWithSpeechSupport getMusicDevice() {
        // Asks the provider on every call instead of caching the device.
        return musicDeviceProvider.get();
    }

    /**
     * Initialize the runMusicPlayer
     */
    public void initializeMusic() {
        playlistManager = new PlaylistManager(context);
        musicChangedListener = new MusicChangedListener();
        // The observer redraws the player on each device change; destroy removes it again.
        getMusicDevice().addObserver(musicChangedListener);

        runMusicPlayer.setVisibility(View.VISIBLE);
        runMusicPlayer.setActionListener(musicPlayerActionListener);
        runMusicPlayer.redraw(settings.getMusicOptions());
    }

    // SELECT TRACK SECTION

    /* Start or resume the music depending on the state */
    public void startMusic() {
        // Only a PAUSED device is resumed in place; any other state goes through the run-engine
        // request so the engine's pause state is checked first.
        if (getMusicDevice().isState(AudioDeviceState.PAUSED)) {
            resumeMusic();
        } else {
            getRunEngineStateAndPlayMusic();
        }
    }

    /* pause the music */
    public void pauseMusic() {
        // The only method here that guards against a null device before using it.
        if (getMusicDevice() != null && getMusicDevice().isState(AudioDeviceState.PLAYING)) {
            getMusicDevice().pause();
            redrawRunMusicPlayer();
        }
    }

    /* resume the music if there is music to be played */
    public void resumeMusic() {
        // With NO_MUSIC and no powersong there is nothing to resume, so a playing device is paused
        // instead; every branch then redraws.
        if (settings.getMusicOptions().getMusicMode().equals(MusicMode.NO_MUSIC)
                && !settings.getMusicOptions().hasPowersong()) {
            if (getMusicDevice().isState(AudioDeviceState.PLAYING)) {
                getMusicDevice().pause();
            }
        } else if (getMusicDevice().isState(AudioDeviceState.PAUSED)) {
            // paused, just resume the music.
            getMusicDevice().resume();
        } else {
            getRunEngineStateAndPlayMusic();
        }
        redrawRunMusicPlayer();
    }

    /* Request the run engine state so the music can be started */
    private void getRunEngineStateAndPlayMusic() {
        // The listener is asked for the engine state so playback is decided later, in
        // playMusicIfAppropriate, using the state stored by setRunEngineState.
        onRequestEngineListener.getRunEngineStateForMusicPlayer();
    }

    /* Set the run engine state */
    public void setRunEngineState(ActivityRecordState runEngineState) {
        this.runEngineState = runEngineState;
    }

    /*
     * Start the music given that the engine is not in a paused state
     */
    public void playMusicIfAppropriate() {
        // Any failure in track lookup, the lock-screen check or device playback is logged and
        // swallowed, so the caller never sees an exception.
        try {
            // Dont start music if the engine (being watched) is in a paused
            // state
            if (!(runEngineState == ActivityRecordState.PAUSED)
                    && !(runEngineState == ActivityRecordState.AUTO_PAUSED)) {
                final MusicOptions musicOptions = settings.getMusicOptions();

                // Tracks are fetched before the lock-screen and mode checks, so
                // getConfiguredSongs' side effects (stopping the device, resetting the mode)
                // happen even when nothing ends up playing.
                List<AudioTrack> musicTracks = getConfiguredSongs();

                KeyguardManager km = (KeyguardManager) context
                        .getSystemService(Context.KEYGUARD_SERVICE);

                // Dont start the music if the lock screen is active
                if (!km.inKeyguardRestrictedInputMode()) {
                    if (!musicOptions.getMusicMode().equals(MusicMode.NO_MUSIC)) {
                        getMusicDevice().play(musicTracks);
                        redrawRunMusicPlayer();
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Error initiating music playback: ", e);
        }
    }

    public void destroy() {
        // The power-song flag is cleared before stopping so the device leaves that state as well
        // as stopping.
        musicPlayerActionListener = null;
        getMusicDevice().setInPowerSongState(false);
        getMusicDevice().stop();
        if (null != musicChangedListener) {
            getMusicDevice().removeObserver(musicChangedListener);
        }
        musicChangedListener = null;
    }

    public void setMusicSelected() {
        try {
            List<AudioTrack> musicTracks = getConfiguredSongs();
            // prepare loads the newly selected tracks; failures are only logged.
            getMusicDevice().prepare(musicTracks);

            redrawRunMusicPlayer();

        } catch (Exception e) {
            Log.e(TAG, "Error while preparing the new  selected playlist: " + e.getMessage());
        }
    }

    /* Get the song tracks given the playlist selection. */
    private List<AudioTrack> getConfiguredSongs() {
        final MusicOptions musicOptions = settings.getMusicOptions();
        // An empty list is returned for NO_MUSIC, for a playlist mode with no playlists, and when
        // loading a playlist throws.
        List<AudioTrack> results = new Vector<AudioTrack>();

        if (musicOptions.getMusicMode() == MusicMode.SHUFFLE) {
            // Shuffle mode uses every music track on the device, already shuffled by getSongList.
            results = playlistManager.getSongList();
        } else if (musicOptions.getMusicMode() == MusicMode.PLAYLIST) {
            // Without any playlists the saved playlist id cannot be used, so the mode falls back
            // to NO_MUSIC and the device is stopped.
            if (playlistManager.hasPlaylists()) {
                final long playlistId = musicOptions.getPlaylistId();
                try {
                    // The options' shuffle flag decides whether the playlist order is randomized.
                    results = playlistManager.getSongListForPlaylist(playlistId,
                            musicOptions.isShuffle());
                } catch (Exception e) {
                    Log.w(TAG, "Error playing playlist " + e.getMessage());

                    // reset music selection to none
                    musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                    redrawRunMusicPlayer();
                    getMusicDevice().stop();
                }

            } else {
                // No playlists. Reset the music selection to none.
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                redrawRunMusicPlayer();
                getMusicDevice().stop();
            }
        } else if (musicOptions.getMusicMode() == MusicMode.NO_MUSIC) {
            getMusicDevice().stop();
        }

        return results;
    }

    public String getMusicModeForAnalyticsTracking() {
        return settings.getMusicOptions().getMusicMode().name();
    }

    // POWERSONG SECTION START

    /* redraw the run music player */
    private void redrawRunMusicPlayer() {
        // Redraws the controls from the options first, then shows the device's current track and
        // state; called after each device action and by the observer.
        runMusicPlayer.redraw(settings.getMusicOptions());

        final AudioDeviceState state = getMusicDevice().getState();
        runMusicPlayer.showSong(getMusicDevice().getCurrentTrack(), state);
    }

    public void playPowersong() {
        // The power-song flag is set even when no powersong is configured or the track is not
        // found.
        getMusicDevice().setInPowerSongState(true);
        if (settings.getMusicOptions().hasPowersong()) {
            // getSong returns null when the id is not in the media database, and then nothing
            // plays.
            final AudioTrack audioTrack = playlistManager.getSong(settings
                    .getMusicOptions().getPowersongId());

            if (audioTrack != null) {
                if (getMusicDevice() != null) {
                    try {
                        trackManager.trackPage("powersong>play");
                        getMusicDevice().play(audioTrack);
                        redrawRunMusicPlayer();
                    } catch (Exception e) {
                        Log.e(TAG, "Powersong track was not found: " + audioTrack.getFilePath(), e);
                        Toast.makeText(context, context.getString(R.string.run_powersong_not_found),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    // POWERSONG SECTION END

    /**
     * On MusicChangedListener
     */
    private final class MusicChangedListener implements AudioDeviceObserver {

        /**
         * Both callbacks simply redraw, keeping the player view in step with device changes.
         */
        @Override
        public void onStateChange(AudioDeviceState previousState, AudioDeviceState currentState) {
            redrawRunMusicPlayer();
        }

        @Override
        public void onTrackChange(AudioTrack oldTrack, AudioTrack newTrack,
                AudioDeviceState audioState) {
            redrawRunMusicPlayer();
        }

    }

    public void setOnRunMusicChangeRequestListener(
            OnRunMusicChangeRequestListener onRunMusicChangeRequestListener) {
        this.onRunMusicChangeRequestListener = onRunMusicChangeRequestListener;
    }

    public void setOnRequestRunEngineStateListener(
            OnRequestRunEngineStateListener onRequestEngineListener) {
        this.onRequestEngineListener = onRequestEngineListener;
    }

    /* implement this class if you want to know if music needs to be change */
    public interface OnRunMusicChangeRequestListener {

        void requestChangeMusic();
    }

    /* implement this class if you want to request run engine state */
    public interface OnRequestRunEngineStateListener {

        void getRunEngineStateForMusicPlayer();
    }



}
