package com.jalsalix.plusgps.audio;

import android.content.Context;

import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.util.DefaultObservableImpl;
import com.jalsalix.plusgps.util.IObservableEvent;
import com.jalsalix.plusgps.util.ThreadableService;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

/**
 * This audio device adds the ability to "speak" over the non-speech
 * ({@link MusicDevice}) device.
 * 
 * TODO: Doesn't keep track of where we are in speaking. Eg if we skip to another track,
 * can't restart this directly. Not going to worry about that for now.
 */
public final class MusicDeviceWithSpeechSupport extends DefaultObservableImpl<AudioDeviceObserver> implements AudioDevice, ThreadableService {

    /**
     * Fading is off, so each volume change below is a single setVolume call.
     */
    private static boolean DO_AUDIO_FADE_WHEN_SPEAKING = false;

    /**
     * Step per iteration of the fade loops; with fading on, going from 0.8 to 0.2 takes about 600
     * setVolume calls.
     */
    private static float AUDIO_FADE_SPEED = 0.001f;

    /**
     * Fraction of the pre-speech music volume kept while speech plays; for example 0.8 becomes
     * 0.2.
     */
    private static float MUSIC_CHANNEL_VOLUME_DURING_SPEECH = 0.25f;

    private final MusicDevice musicDevice;

    /**
     * Speech plays on its own device instance, so music keeps playing underneath it at a reduced
     * volume.
     */
    private final MusicDevice speechDevice;

    /**
     * Saved on each speech start and written back to the music device when the speech device
     * reports STOPPED.
     */
    private float musicVolumeBeforeSpeechStart;

    private final LocalizedAssetManager assetManager;

    /**
     * Only STOPPED restores the music volume; any other speech state leaves the music lowered.
     */
    private final AudioDeviceObserver speechDeviceObserver = new AudioDeviceObserver() {
        @Override
        public void onStateChange(AudioDeviceState oldState, AudioDeviceState newState) {

            // If units have completed being spoken, then set the music volume accordingly (eg U2
            // instead of "speak: Nike. Beat. U2".
            if (newState.equals(AudioDeviceState.STOPPED)) {
                setMusicVolumeForSpeechComplete();
            }
        }

        @Override
        public void onTrackChange(AudioTrack oldTrack, AudioTrack newTrack, AudioDeviceState currentState) {
        }
    };

    /**
     * Forwards music device events as this device's own. Speech device events are never forwarded,
     * so observers see only music state and tracks.
     */
    private final AudioDeviceObserver musicDeviceObserver = new AudioDeviceObserver() {
        @Override
        public void onStateChange(final AudioDeviceState oldState, final AudioDeviceState newState) {

            // Simply pass along state changes for the music device.

            notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                @Override
                public void execute(AudioDeviceObserver observer) {
                    observer.onStateChange(oldState, newState);
                }

            });

        }

        @Override
        public void onTrackChange(final AudioTrack oldTrack, final AudioTrack newTrack, final AudioDeviceState currentState) {

            // Simply pass along track changes for the music device.

            notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                @Override
                public void execute(AudioDeviceObserver observer) {
                    observer.onTrackChange(oldTrack, newTrack, currentState);
                }

            });
        }
    };

    public MusicDeviceWithSpeechSupport(Context context) {
        musicDevice = new MusicDevice(context);
        musicDevice.addObserver(musicDeviceObserver);

        speechDevice = new MusicDevice(context);
        assetManager = LocalizedAssetManager.getInstance(context);

        // Non-looping, so the speech queue plays through once instead of repeating.
        speechDevice.setPlaybackMode(MusicDevice.MusicDevicePlaybackMode.NON_LOOPING);
        speechDevice.addObserver(speechDeviceObserver);
    }

    /**
     * Adds the given collection to the play out queue Behaves the same as play(). Will not clear
     * the current queue or stop any other tracks that may be playing. If music-only is playing, it
     * will be turned down and allow speech channel to play. This isn't the same thing as a queue that
     * may be applied to a single device.
     * 
     * @throws IOException
     */
    public void speak(Collection<AudioTrack> audioTracks) throws IOException {
        // The music is lowered before the speech is queued, so the first words are not spoken over
        // full-volume music.
        if (!speechDevice.isState(AudioDeviceState.PLAYING)) {
            setMusicVolumeForSpeechStart();
        }
        speechDevice.play(audioTracks);
    }

    /**
     * Plays immediately, if nothing is currently playing. Otherwise, will stop immediately (see
     * {@link AudioDevice#stop()}) and then proceed to be played. If
     * there is already speech queued up and playing, it will stop what's there instead of adding to
     * it like {@link #speak(Collection)} does.
     * 
     * @throws IOException
     */
    public void speakImmediately(Collection<AudioTrack> audioTracks) throws IOException {

        // If the speech device is already playing, then don't keep lowering the volume of the music

        if (!speechDevice.isState(AudioDeviceState.PLAYING)) {
            // Skipped while speech is playing, so the saved level stays the real pre-speech
            // volume. Saving again would store the lowered volume and restore only a quarter of
            // the original.
            setMusicVolumeForSpeechStart();
        }

        // Clears any queued or playing speech, so the new tracks replace it rather than follow it.
        speechDevice.stop();

        speechDevice.play(audioTracks);
    }

    private void setMusicVolumeForSpeechStart() {
        musicVolumeBeforeSpeechStart = musicDevice.getVolume();
        // For example 0.8 * 0.25 = 0.2.
        float volumeDuringSpeech = musicVolumeBeforeSpeechStart * MUSIC_CHANNEL_VOLUME_DURING_SPEECH;

        if (DO_AUDIO_FADE_WHEN_SPEAKING) {
            // The last value set lies within one step above volumeDuringSpeech and is not exactly
            // equal to it.
            for (float currentVolume = musicVolumeBeforeSpeechStart; currentVolume > volumeDuringSpeech; currentVolume -= AUDIO_FADE_SPEED) {
                musicDevice.setVolume(currentVolume);
            }
        } else {
            musicDevice.setVolume(volumeDuringSpeech);
        }
    }

    final void setMusicVolumeForSpeechComplete() {
        if (DO_AUDIO_FADE_WHEN_SPEAKING) {
            // Starts from the current music volume. If that is already at or above the saved
            // level, nothing changes.
            for (float currentVolume = musicDevice.getVolume(); currentVolume < musicVolumeBeforeSpeechStart; currentVolume += AUDIO_FADE_SPEED) {
                musicDevice.setVolume(currentVolume);
            }
        } else {
            // Sets the saved level outright, replacing any volume set while speech was playing.
            musicDevice.setVolume(musicVolumeBeforeSpeechStart);
        }
    }

    @Override
    public void play(Collection<AudioTrack> audioTracks) throws IOException {
        musicDevice.play(audioTracks);
    }

    @Override
    public void play(AudioTrack audioTrack) throws IOException {
        musicDevice.play(audioTrack);
    }

    @Override
    public void nextTrack() throws IOException {
        musicDevice.nextTrack();
    }

    @Override
    public void previousTrack() throws IOException {
        musicDevice.previousTrack();
    }

    @Override
    public void stop() {
        musicDevice.stop();
    }

    @Override
    public void pause() {
        musicDevice.pause();
    }

    @Override
    public void resume() {
        musicDevice.resume();
    }

    @Override
    public void setVolume(float volume) {
        musicDevice.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return musicDevice.getVolume();
    }

    @Override
    public AudioTrack getCurrentTrack() {
        return musicDevice.getCurrentTrack();
    }

    @Override
    public AudioDeviceState getState() {
        return musicDevice.getState();
    }

    @Override
    public boolean isState(AudioDeviceState state) {
        // True if either device is in the state. This means PLAYING holds while only speech plays,
        // even though getState reports the music device alone.
        return musicDevice.isState(state) || speechDevice.isState(state);
    }

    @Override
    public void shutdown() {
        musicDevice.shutdown();
        speechDevice.shutdown();

        speechDevice.removeObserver(speechDeviceObserver);
    }

    @Override
    public void execute() {
        /*
         * Left empty intentionally. This method doesn't need to do anything.
         */
    }

    /**
     * Set our track to play in power song state
     */
    public void setInPowerSongState(boolean inPowerSongState) {
        musicDevice.setInPowerSongState(inPowerSongState);
    }

    /**
     * True if the audio device is playing tracks in power song state
     */
    public boolean isInPowerSongState() {
        return musicDevice.isInPowerSongState();
    }

    @Override
    public void prepare(Collection<AudioTrack> audioTracks) throws IOException {
        musicDevice.prepare(audioTracks);
    }

    /**
     * Does the specified localized resource bundle exist.
     */
    public boolean isLocalizedResourceBundleInstalled(Locale locale) {
        return assetManager.isLocalizedResourceBundleInstalled(locale);
    }

    /**
     * Re-initializes the audio device for a new language.
     * 
     * @param newLanguageLocale The new language
     */
    public void initializeForNewLanguage(Locale newLanguageLocale) {
        assetManager.initializeForNewLanguage(newLanguageLocale);
    }

    /**
     * Returns the default locale of the asset manager.
     */
    public Locale getDefaultLocale() {
        return assetManager.getDefaultLocate();
    }
}
