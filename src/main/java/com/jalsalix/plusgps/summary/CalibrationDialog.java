/*
 * Layout-backed dialog that shows a distance and offers Calibrate and Not Now buttons. Each button
 * logs a page view, hides the dialog and tells an optional listener. Views are looked up once
 * inflation finishes, but the button handlers are attached only in setDistance, so that must run
 * before the buttons do anything.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.GlazedText;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;

public class CalibrationDialog extends LinearLayout {

	private GlazedText distanceTextView;
	private Button calibrateButton;
	private Button notNowButton;

	protected Animation fadeOut;
	CalibrationDialogListener calibrationDialogListener = null;
	TrackManager trackManager;

	public CalibrationDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackManager = TrackManager.getInstance(context);
	}

	/**
	 * Called after the layout has been inflated. All views in the layout will be
	 * created.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		distanceTextView = (GlazedText) findViewById(R.id.calibrationdialog_distance);
		calibrateButton = (Button) findViewById(R.id.calibrationdialog_calibrationbutton);
		notNowButton = (Button) findViewById(R.id.calibrationdialog_notnowbutton);

		fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
	}

	public void setDistance(UnitValue distance) {
		String distString = Utils
				.roundTwoDecimals(distance.value); // Just
															// use
															// 2
															// fractional
															// digits
		distanceTextView.setTexts(distString, distance.unit.name());

		notNowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackManager.trackPage("calibrate_driver>no_thanks"); 
				// close runs first, so the listener receives onDialogClose before onLaterClicked;
				// the calibrate button follows the same order.
				close();
				if (calibrationDialogListener != null) {
					calibrationDialogListener.onLaterClicked();
				}
			}
		});

		calibrateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				trackManager.trackPage("calibrate_driver>calibrate"); 
				close();
				if (calibrationDialogListener != null) {
					calibrationDialogListener.onCalibratedClicked();
				}
			}
		});
	}

	/**
	 * Hides the view at once and plays the fade-out loaded in onFinishInflate, so inflation must
	 * have finished first. A registered listener gets onDialogClose on every call, repeated calls
	 * included.
	 */
	public void close() {

		setVisibility(View.GONE);
		startAnimation(fadeOut);
		if (calibrationDialogListener != null) {
			calibrationDialogListener.onDialogClose();
		}
	}

	/**
	 * Passing null removes the listener; every callback site checks for null before calling.
	 */
	public void setCalibrationDialogListener(CalibrationDialogListener calibrationDialogListener){

		this.calibrationDialogListener = calibrationDialogListener;
	}
	
	/**
	 * A button click produces onDialogClose followed by that button's own callback.
	 */
	public interface CalibrationDialogListener {
		public void onLaterClicked();
		public void onCalibratedClicked();
		public void onDialogClose();
	}

}
