package com.telnonex.location;

import com.telnonex.support.Logger;
import com.telnonex.support.RollingStats;
import com.telnonex.support.WeightedWindow;

/**
 * Blends GPS speed with step speed. Step state 0 means none; 1 and 2 are picked by cadence and
 * logged as WALK and RUN.
 */
class SpeedEstimator
{
	private static final Logger LOG = Logger.getLogger(SpeedEstimator.class);
	
	private double currentTime;
	private double gpsTime;
	private double speed;
	private WeightedWindow speedWindow;
	private double lastStepSpeed;
	
	private double stepSpeed;
	private int lastStepState;
	
	private int stepState;
	private RollingStats cadenceWindow;
	private double stepStateTime;
	
	SpeedEstimator() {
		speedWindow = new WeightedWindow(120, 60);
		cadenceWindow = new RollingStats(5);
		
		reset();
	}
	
	private void reset() {
		speed = 0;
		lastStepSpeed = 0;
		stepState = 0;
		stepStateTime = 0.;
		
		cadenceWindow.clear();
	}
	
	void updateSpeed(TrackFilter gpsFilter)
	{
		// When stepping has just begun, the window is cleared and seeded with the step speed at
		// weight 6 instead of the GPS speed.
		boolean lStepping = lastStepSpeed != 0 && speed != 0;
		gpsTime = gpsFilter.lastTime;
		if (lStepping || stepSpeed == 0.) {
				speedWindow.add(gpsFilter.lastSpeed, gpsFilter.lastTime);
				
				speed = speedWindow.weightedAverage();
		} else {
			// Use stepping speed when it first starts...
			speedWindow.clear();
			speedWindow.addWeighted(stepSpeed, gpsFilter.lastTime, 6);
			speed = speedWindow.weightedAverage();
			LOG.debug("Stepping: Forcing Loc Speed to Step Speed " + Logger.formatDouble(stepSpeed, (byte)1) + "mps");
		}
		
		// Saved so that the next call treats stepping as ongoing.
		lastStepSpeed = stepSpeed;
		lastStepState = stepState;
		Logger.matlabLogWithArgs("LocationSpeed",  "Spaced Step Speed", new Double[] {new Double(stepSpeed)});
		
		
		Logger.matlabLogWithArgs("LocationSpeed",  "speed", new Double[] {new Double(speed)});
	}
	
	
	void onStepEvent(int iEvent)
	{
		switch(iEvent) {
		// Event 0 clears all step data and takes the current time as the new base.
		case 0:
			lastStepSpeed = 0.;
			stepSpeed = 0.;
			speed = 0.;
			speedWindow.clear();
			stepState = 0;
			stepStateTime = currentTime;
			
			cadenceWindow.clear();
			Logger.matlabLogWithArgs("LocationSpeed",  "CAD DS", new Double[] {new Double(0.)});
			Logger.matlabLogWithArgs("LocationSpeed",  "CAD AVE DS", new Double[] {new Double(0.)});
			Logger.matlabLogWithArgs("LocationSpeed",  "CAD MEDIAN DS", new Double[] {new Double(0.)});
			
			Logger.matlabLog("LocationSpeed", "STOP");
			Logger.matlabLogWithArgs("LocationSpeed",  "Steps Raw Speed", new String [] {Logger.formatDouble(stepSpeed, (byte)1)});
			Logger.matlabLogWithArgs("LocationSpeed",  "speed", new Double[] {new Double(speed)});
			break;
		}	
	}
	
	void updateCadence(int value1, int value2, int value3, int value4)
	{
		// Example: value2 of 250 gives a step speed of 2.5, and value4 of 450000 gives a cadence
		// of 450.
		stepSpeed = 0.01 * value2;
		double cadence = 0.001 * value4;
		cadenceWindow.add(cadence);
		// Make cadence more stable
		double lAverage = cadenceWindow.getMean();
		
		
		Logger.matlabLogWithArgs("LocationSpeed",  "CAD DS", new Double[] {new Double(0.01*cadence)});	
		Logger.matlabLogWithArgs("LocationSpeed",  "CAD AVE DS", new Double[] {new Double(0.01*lAverage)});
		Logger.matlabLogWithArgs("LocationSpeed",  "CAD MEDIAN DS", new Double[] {new Double(0.01 * cadenceWindow.getMedian())});
		
		// Hysteresis: walk is entered above 420. Walk switches to run below 400, and run switches
		// to walk above 440. Both switches also need the time to be more than 10 past the base set at
		// the last switch.
		switch (stepState) {
		case 0:
			// Pick the initial state from the average cadence
			stepState = lAverage > 420.0 ? 1 : 2;
			stepStateTime = currentTime;
			Logger.matlabLog("LocationSpeed", 
					stepState == 1 ? 
							"WALK" :
							"RUN");
			
			speedWindow.clear();
			speedWindow.addWeighted(stepSpeed, gpsTime, 6);
			speed = speedWindow.weightedAverage();
			Logger.matlabLogWithArgs("LocationSpeed",  "speed", new Double[] {new Double(speed)});
			break;
		case 1:
			// Switch state if the cadence is low enough
			{
				double lDelta = currentTime - stepStateTime;
				if (lAverage < 400.0 && lDelta > 10) {
					stepState = 2;
					stepStateTime = currentTime;
					Logger.matlabLog("LocationSpeed", "RUN");
				}
			}
			break;
		case 2:
			{
				// Switch state if the cadence is high enough
				double lDelta = currentTime - stepStateTime;
				if (lAverage > 440.0 && lDelta > 10) {
					stepState = 1;
					stepStateTime = currentTime;
					Logger.matlabLog("LocationSpeed", "WALK");
				}
			}
			break;
		}
	}
	
	void setCurrentTime(double iTime) {
		currentTime = iTime;
	}
	
	double getSpeed() {
		// Negative speeds are reported as 0.
		return speed < 0 ? 0 : speed;
	}
	
	int getStepState()
	{
		return stepState;
	}
}
