/*
 * Privacy switch panel that inflates its layout and renders an HTML-formatted bullet list from a
 * string resource. It forwards two user actions to an OnSwitchPrivacyListener: toggling location
 * sharing and pressing the privacy switch button.
 */
package com.jalsalix.plusgps.running.friends;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.R;

public class SwitchPrivacyScreen extends RelativeLayout {
	private Button switchButton;
	private ToggleButton shareLocation;
	private TextView switchBullets;
	OnSwitchPrivacyListener privacyListener;
	
	public SwitchPrivacyScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.friends_privacy_switch_layout, this);
		
		switchButton = (Button) findViewById(R.id.privacy_switch_button);
		shareLocation = (ToggleButton) findViewById(R.id.privacy_switch_checkbox);
		switchBullets = (TextView) findViewById(R.id.privacy_switch_points);
		
		switchBullets.setText(Html.fromHtml(getResources().getString(R.string.friends_privacy_switch_points)));
		// Android also fires this listener when the toggle is changed in code through setChecked,
		// so those changes reach the listener too.
		shareLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both turning sharing on and turning it off are reported.
				privacyListener.changeLocationSharing(isChecked);
			}
		});
		
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				privacyListener.privacyButtonClicked();
			}
		});
		
	}

	/**
	 * Must be called before the user can touch the toggle or the button, because both handlers
	 * call the listener without a null check.
	 */
	public void setOnSwitchPrivacyListener(OnSwitchPrivacyListener onSwitchPrivacyListener) {
		privacyListener = onSwitchPrivacyListener;
	}
	
	public interface OnSwitchPrivacyListener {
		public void privacyButtonClicked();
		public void changeLocationSharing(boolean on);
	}
}
