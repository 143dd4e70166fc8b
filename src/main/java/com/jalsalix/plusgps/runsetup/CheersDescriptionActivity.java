/*
 * Shows the cheers description screen and plays a sample encouragement when its button is tapped.
 * onCreate resolves the speech-capable music device and the default encouragement once, and the
 * click handler reuses both on every tap.
 */
package com.jalsalix.plusgps.runsetup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.configuration.EncouragementConfiguration;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.temp.Log;

import java.util.Locale;

/**
 * Screen describing the cheers mode.  The user can tap on the button to hear a sample "cheer" audio feedback.
 */
public class CheersDescriptionActivity extends NikePlusActivity {

    static final String TAG = CheersDescriptionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cheers_description_activity);

        MusicDeviceProvider musicDeviceManager = MusicDeviceProvider.getInstance(this);
        EncouragementConfiguration encouragementConfiguration = new EncouragementConfiguration(LocalizedAssetManager.getInstance(this));

        Button hearCheerButton = (Button) findViewById(R.id.hear_cheer_button);
        hearCheerButton.setTypeface(CustomFont.getTradegothic(this));

        // The device and encouragement are fetched here rather than on each tap, and are final so
        // the click listener can capture them.
        final MusicDeviceWithSpeechSupport musicDevice = musicDeviceManager.get();
        final Attaboy defaultEncouragement = encouragementConfiguration.getDefaultEncouragement();

        hearCheerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while audio is already playing does nothing, so repeated taps cannot start
                // a second cheer over the first. When the default locale's speech resources are
                // not installed, the engine is switched to English before playing, so the sample
                // can still be heard. Any exception from the device is logged and swallowed, and
                // the screen stays open.
                try {
                    // Only play cheer if it is not already playing
                    if (!musicDevice.isState(AudioDeviceState.PLAYING)) {
                        // If the default locale's resources are not installed, initialize the speech engine in English
                        if (!musicDevice.isLocalizedResourceBundleInstalled(musicDevice.getDefaultLocale())) {
                            musicDevice.initializeForNewLanguage(Locale.ENGLISH);
                        }
                        musicDevice.play(defaultEncouragement);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Cannot play cheer sound.", e);
                }
            }
        });
    }

    /**
     * Finishes the screen. The View parameter gives it the signature that a layout onClick
     * attribute requires.
     */
    public void onClose(View v) {
        finish();
    }

}
