/*
 * Drives playback on a shared music device and mirrors it onto a RunMusicView overlay. The
 * constructor calls initialize(), which fetches the service singletons, builds a PlaylistManager
 * and registers an observer that pushes the new title and artist, or a cleared label, into the
 * view. The observer relies on mRunMusicView having been set through setRunMusicView. Button
 * presses come back through ControlClickListener as previous, next, powersong or a settings
 * request forwarded to Callbacks. Start, resume and the settings result all end in
 * playConfiguredPlaylist, which picks tracks from the stored MusicOptions. dispose() unregisters
 * the observer and stops the device, and initialize() registers it again.
 */
package com.jalsalix.plusgps.music;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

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

import java.util.List;
import java.util.Vector;

/**
 * Controller that owns the embedded MusicDevice and the overlaid RunMusicView UI, and adapts the
 * MusicDevice callbacks onto that UI.
 */
public class RunMusicController2 {
    static final String TAG = RunMusicController2.class.getSimpleName();

    /**
     * Callbacks that dependent objects can implement to perform UI actions.
     */
    public static interface Callbacks {
        /**
         * Called from the settings button, and only when a Callbacks object has been set;
         * onMusicSettingsResult is the entry point that starts playback from the chosen options.
         */
        public abstract void onRequestMusicSettings();
    }

    private final Context mContext;
    private Callbacks mCallbacks;

    /**
     * One pair of fade animations serves every animated visibility change, so each call replaces
     * the listener left by the previous one.
     */
    private final Animation mFadeInAnim;
    private final Animation mFadeOutAnim;

    /**
     * These four helpers are reassigned on every initialize() call; three of them come from
     * getInstance singletons, while PlaylistManager is created fresh each time.
     */
    private SharedPreferencesWrapper mSharedPreferencesWrapper;
    private MusicDeviceProvider mMusicDeviceProvider;
    private TrackManager mTrackManager;
    private PlaylistManager mPlaylistManager;

    /**
     * Kept in a field so dispose() removes the same instance that initialize() added.
     */
    private AudioDeviceObserver mMusicDeviceObserver;
    RunMusicView mRunMusicView;

    public RunMusicController2(Context context) {
        mContext = context;
        // establish service-based resources
        initialize();

        mFadeInAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        mFadeOutAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
    }

    /**
     * Acquire or initialize service-based resources.
     */
    public void initialize() {
        mMusicDeviceProvider = MusicDeviceProvider.getInstance(mContext);
        mSharedPreferencesWrapper = SharedPreferencesWrapper.getInstance(mContext);
        mTrackManager = TrackManager.getInstance(mContext);
        mPlaylistManager = new PlaylistManager(mContext);

        // create the observer for the music device
        mMusicDeviceObserver = new AudioDeviceObserver() {
            @Override
            public void onTrackChange(AudioTrack oldTrack, AudioTrack newTrack,
                    AudioDeviceState currentState) {
                // Passing true makes the view cross-fade from the old title to the new one.
                mRunMusicView.setTrackInfo(newTrack.getTitle(), newTrack.getArtistInfo(), true);
            }

            @Override
            public void onStateChange(AudioDeviceState oldState, AudioDeviceState newState) {
                // Only STOPPED clears the label; a PAUSED transition leaves the last track
                // visible.
                if (newState == AudioDeviceState.STOPPED ) {
                    mRunMusicView.clearTrackInfo(true);
                }
            }
        };
        // Paired with removeObserver in dispose(), so a dispose/initialize cycle leaves one
        // registration.
        getMusicDevice().addObserver(mMusicDeviceObserver);
    }

    public void setRunMusicView(RunMusicView view) {
        mRunMusicView = view;
        // Passing null detaches the view; the click listener and current track are applied only to
        // a non-null view.
        if (mRunMusicView != null) {
            mRunMusicView.setOnControlClickListener(new ControlClickListener());
            // Shows the track already playing without animation, so a view attached mid-playback
            // doesn't stay blank until the next track change.
            final AudioTrack currentTrack = getMusicDevice().getCurrentTrack();
            if( currentTrack != null )
                mRunMusicView.setTrackInfo(currentTrack.getTitle(), currentTrack.getArtistInfo(), false);
        }
    }

    public void setRunMusicViewVisible(boolean visible, boolean animate) {
        // The unanimated path only toggles visibility, while the animated path also stops or
        // resumes the music.
        if (!animate) {
            mRunMusicView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (visible) {
                // cross asset animation (from invisible -> visible)
                mFadeOutAnim.cancel();
                mFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible when the fade starts so the fade-in can be seen.
                        mRunMusicView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Playback resumes only once the overlay is fully shown.
                        resumeMusic();
                    }
                });
                mRunMusicView.startAnimation(mFadeInAnim);
            } else {
                // cross asset animation (from visible -> invisible)
                mFadeInAnim.cancel();
                mFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Music stops as soon as the fade-out begins, before the view is hidden.
                        stopMusic();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE keeps the view's layout space, unlike GONE.
                        mRunMusicView.setVisibility(View.INVISIBLE);
                    }

                });
                mRunMusicView.startAnimation(mFadeOutAnim);
            }
        }
    }

    public void setCallbacks(Callbacks musicControlCallbacks) {
        mCallbacks = musicControlCallbacks;
    }

    /**
     * Get a MusicDeviceWithSpeechSupport instance from the provider
     * 
     * @return the current music device
     */
    protected MusicDeviceWithSpeechSupport getMusicDevice() {
        // Resolved on every call rather than cached, so each caller uses whatever device the
        // provider holds at that moment.
        return mMusicDeviceProvider.get();
    }

    public void onMusicSettingsResult() {
        // start playing whatever music choices were made
        playConfiguredPlaylist();

    }

    /**
     * Mode decides the list: SHUFFLE takes every song, PLAYLIST takes the stored playlist id
     * (shuffled if isShuffle), and NO_MUSIC stops the device and returns the empty Vector created
     * above. For example, PLAYLIST with no playlists on the device switches the options to
     * NO_MUSIC, stops playback and returns an empty list.
     */
    private List<AudioTrack> getConfiguredPlaylist() {
        List<AudioTrack> songList = new Vector<AudioTrack>();

        MusicOptions musicOptions = mSharedPreferencesWrapper.getMusicOptions();

        if (musicOptions.getMusicMode() == MusicMode.SHUFFLE) {
            songList = mPlaylistManager.getSongList();

        } else if (musicOptions.getMusicMode() == MusicMode.PLAYLIST) {
            if (mPlaylistManager.hasPlaylists()) {
                try {
                    songList = mPlaylistManager.getSongListForPlaylist(
                            musicOptions.getPlaylistId(), musicOptions.isShuffle());

                } catch (Exception e) {
                    // Any lookup failure is logged and leaves songList as the empty Vector.
                    Log.w(TAG, "Error playing playlist " + e.getMessage());
                    musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                    getMusicDevice().stop();
                }
            } else {
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                getMusicDevice().stop();
            }
        } else if (musicOptions.getMusicMode() == MusicMode.NO_MUSIC) {
            getMusicDevice().stop();
        }
        // Refreshes the powersong button on every path, including the stop paths.
        updateRunMusicView();
        // The manager calls may return null, so the size is logged only for a non-null list.
        if (songList != null) {
            Log.d(TAG, "found " + songList.size() + " song(s)");
        } else {
            Log.d(TAG, "no playlist found");
        }
        return songList;
    }

    public AudioDeviceState getState() {
        return getMusicDevice().getState();
    }

    public boolean isState(AudioDeviceState state) {
        // Calls equals on the argument, so state must not be null.
        return (state.equals(getState()));
    }

    public void startMusic() {
        Log.d(TAG, "startMusic");
        // A paused device keeps its position; any other state rebuilds the list and plays it from
        // the start.
        if (getMusicDevice().isState(AudioDeviceState.PAUSED)) {
            resumeMusic();
        } else {
            playConfiguredPlaylist();
        }

    }

    /**
     * Start or restart playback of the currently configured playlist.
     */
    private void playConfiguredPlaylist() {
        Log.d(TAG, "playConfiguredPlaylist");
        // Exceptions from building the list or from play are logged and swallowed, so UI callers
        // never see them.
        try {
            List<AudioTrack> playList = getConfiguredPlaylist();
            getMusicDevice().play(playList);
        } catch (Exception e) {
            Log.e(TAG, "Error initiating music playback: ", e);
        }
    }

    public void pauseMusic() {
        Log.d(TAG, "pauseMusic");
        if (getMusicDevice() != null) {
            // Pauses only while PLAYING and when the preference ties music to run controls;
            // otherwise nothing happens, not even a view refresh.
            if (getMusicDevice().isState(AudioDeviceState.PLAYING)
                    && mSharedPreferencesWrapper.getMusicTiedToRunControls()) {
                getMusicDevice().pause();
                updateRunMusicView();
            }
        }
    }

    public void resumeMusic() {
        Log.d(TAG, "resumeMusic");
        // Proceeds when music is enabled or a powersong exists. With NO_MUSIC plus a powersong and
        // no pause, playConfiguredPlaylist stops the device and plays an empty list.
        if (!mSharedPreferencesWrapper.getMusicOptions().getMusicMode().equals(MusicMode.NO_MUSIC)
                || mSharedPreferencesWrapper.getMusicOptions().hasPowersong()) {
            if (getMusicDevice().isState(AudioDeviceState.PAUSED)) {
                getMusicDevice().resume();
            } else {
                playConfiguredPlaylist();
            }
        }
        updateRunMusicView();
    }

    public void stopMusic() {
        Log.d(TAG, "stopMusic");
        // Cleared here directly as well; the observer's STOPPED callback would clear it again with
        // the same call.
        mRunMusicView.clearTrackInfo(true);
        getMusicDevice().stop();
        updateRunMusicView();
    }

    private void playPowersong() {
        // The flag is set before checking for a powersong, so it stays set even when none is
        // configured; previous and next clear it.
        getMusicDevice().setInPowerSongState(true);
        if (mSharedPreferencesWrapper.getMusicOptions().hasPowersong()) {
            // Get the powersong from the PlaylistManager
            AudioTrack powerSong = mPlaylistManager.getSong(mSharedPreferencesWrapper
                    .getMusicOptions().getPowersongId());
            if (powerSong != null && getMusicDevice() != null) {
                try {
                    getMusicDevice().play(powerSong);
                    updateRunMusicView();
                } catch (Exception e) {
                    // Any exception from play is shown to the user as a missing powersong file.
                    Log.e(TAG, "Powersong track was not found: " + powerSong.getFilePath(), e);
                    Toast toast = Toast.makeText(mContext,
                            mContext.getString(R.string.run_powersong_not_found), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    private void updateRunMusicView() {
        // The button is enabled exactly when the options say a powersong is configured.
        mRunMusicView.setPowersongEnabled(mSharedPreferencesWrapper.getMusicOptions().hasPowersong());
    }

    /**
     * Dispose but don't destroy the view/controller. It will be re-initialized with initialize().
     */
    public void dispose() {
        // The observer is removed first, so the stop below doesn't reach the view through
        // onStateChange.
        getMusicDevice().removeObserver(mMusicDeviceObserver);
        getMusicDevice().setInPowerSongState(false);
        getMusicDevice().stop();

    }

    private class ControlClickListener implements RunMusicView.OnControlClickListener {
        @Override
        public void onPreviousClick() {
            Log.d(TAG, "prev");
            try {
                // Skipping leaves power-song state before moving to another track.
                getMusicDevice().setInPowerSongState(false);
                getMusicDevice().previousTrack();
            } catch (Exception e) {
                // String.valueOf keeps a null exception message from breaking the log call.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        @Override
        public void onSettingsClick() {
            Log.d(TAG, "settings");
            if (mCallbacks != null) {
                mCallbacks.onRequestMusicSettings();
            }
        }

        @Override
        public void onPowersongClick() {
            Log.d(TAG, "powersong");
            playPowersong();
        }

        @Override
        public void onNextClick() {
            Log.d(TAG, "next");
            try {
                getMusicDevice().setInPowerSongState(false);
                getMusicDevice().nextTrack();
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));

            }
        }
    }

}
