/*
 * Defines the shared base for audio devices: it owns the device state and tells observers of each
 * change, and it pauses and resumes playback around phone calls. The constructor registers a
 * call-state listener with the TelephonyManager and then enters READY. Subclasses move between
 * states only through setState, which notifies observers only when the state really changes. The
 * call listener works through pause(), resume() and isState(), so its behaviour depends on how a
 * subclass implements those. shutdown() unregisters the listener, so subclasses that override it
 * must call super.shutdown().
 */
package com.jalsalix.plusgps.audio;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.util.DefaultObservableImpl;
import com.jalsalix.plusgps.util.IObservableEvent;
import com.jalsalix.plusgps.util.ThreadableService;

abstract class AbstractAudioDevice extends DefaultObservableImpl<AudioDeviceObserver> implements AudioDevice, ThreadableService {

    private final Context context;
    private final LocalizedAssetManager assetManager;
    /**
     * Package-visible so the call listener can read the ring-stream volume; subclasses in the
     * package can use it too.
     */
    final AudioManager audioManager;

    private AudioDeviceState state;
    private final TelephonyManager telephonyManager;
    /**
     * Kept in a field because stopListenPhoneState must pass the same listener instance to
     * unregister it.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Records whether audio was playing when a call took over, so that only playback this
        // listener paused is resumed on IDLE.
        private boolean resumeAudioAfterCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // ORed with the old flag because RINGING usually comes before OFFHOOK: by then
                    // the device is already PAUSED, and the earlier true must not be lost.
                    resumeAudioAfterCall = isState(AudioDeviceState.PLAYING) || resumeAudioAfterCall;
                    pause();
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (resumeAudioAfterCall) {
                        resume();
                        resumeAudioAfterCall = false;
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // A silent ringer leaves playback running until the call is answered
                    // (OFFHOOK).
                    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                        resumeAudioAfterCall = isState(AudioDeviceState.PLAYING) || resumeAudioAfterCall;
                        pause();
                    }
                    break;
            }
        }
    };

    @Override
    public AudioDeviceState getState() {
        return state;
    }

    @Override
    public boolean isState(AudioDeviceState state) {
        // Relies on state having been set; the constructor sets READY right after it starts
        // listening.
        return this.state.equals(state);
    }

    AbstractAudioDevice(Context context) {
        super();
        this.context = context;
        this.assetManager = LocalizedAssetManager.getInstance(context);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Listening starts before READY is set, so the device enters READY already tracking call
        // state.
        startListenPhoneState();
        setState(AudioDeviceState.READY);
    }

    @Override
    public void shutdown() {
        stopListenPhoneState();
    }

    /**
     * Example: going from READY to PLAYING sends onStateChange(READY, PLAYING); calling
     * setState(PLAYING) again sends nothing. Comparing with != is enough because the states are
     * enum constants.
     */
    void setState(final AudioDeviceState state) {
        if (state != this.state) {
            // The old value is copied into a final local so the observer event still reports it
            // after the field is overwritten.
            final AudioDeviceState oldState = this.state;
            this.state = state;
            notifyObservers(new IObservableEvent<AudioDeviceObserver>() {
                @Override
                public void execute(AudioDeviceObserver observer) {
                    observer.onStateChange(oldState, state);
                }
            });
        }
    }

    private void startListenPhoneState() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopListenPhoneState() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
