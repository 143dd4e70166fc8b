/*
 * A Calibrator that is also told when calibration starts, and when it ends for a recording type.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.Calibrator;

import unnamed.RecordingType2;

interface CalibrationListener extends Calibrator
{
	void onCalibrationStart();

	void onCalibrationEnd(RecordingType2 rt);
}
