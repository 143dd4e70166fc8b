/*
 * A title-less dialog that lets the user preview the cheers sound before continuing. The play
 * button plays the cheers track on the music device given to the constructor, and the continue
 * button dismisses the dialog.
 */
package com.jalsalix.plusgps.cheers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.temp.Log;

import java.util.Locale;

public class GetCheersDialog extends Dialog {
	static final String TAG = GetCheersDialog.class.getSimpleName();

	final MusicDeviceWithSpeechSupport musicDevice;
	final AudioTrack cheersTrack;

	public GetCheersDialog(Context context,
			MusicDeviceWithSpeechSupport musicDevice, AudioTrack cheersTrack) {
		super(context);
		this.musicDevice = musicDevice;
		this.cheersTrack = cheersTrack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.run_setup_cheers_layout);
		findViewById(R.id.continue_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		findViewById(R.id.play_cheers_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// A tap while the device is already playing does nothing, so the track
							// is not restarted on top of itself.
							if (!musicDevice.isState(AudioDeviceState.PLAYING)) {

								// When speech resources for the device's default locale are
								// missing, the device is switched to English before playing.
								if (!musicDevice
										.isLocalizedResourceBundleInstalled(musicDevice
												.getDefaultLocale())) {
									musicDevice
											.initializeForNewLanguage(new Locale(
													"en"));
								}
								musicDevice.play(cheersTrack);
							}
						} catch (Exception e) {
							Log.e(TAG, "Cannot play cheer sound.", e);
						}
					}
				});

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims what is behind the dialog to 80 percent.
		params.dimAmount = 0.8f;
		getWindow().setAttributes(params);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds pass to the windows behind
		// it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
}
