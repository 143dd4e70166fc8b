/*
 * Routes tags read from a sensor file to the recording currently registered. register lazily
 * creates the single receiver, replaces the recording and file held in static fields, and attaches
 * the receiver to that file.
 */
package com.telnonex.activityengine;

import com.telnonex.datasimulation.SensorFile;
import com.telnonex.support.Logger;

import unnamed.TagReceiver;
import unnamed.TagSample;

public final class SensorTagListener implements TagReceiver
{
	private static final Logger log = Logger.getLogger(SensorTagListener.class);

	private static SensorTagListener instance = null;

	private static ActivityRecordingImpl listener = null;

	private static SensorFile sensorFile = null;

	private SensorTagListener()
	{
	}

	public static void register(ActivityRecordingImpl activityRecordingImpl, SensorFile file)
	{
		if (instance == null) {
			instance = new SensorTagListener();
		}
		listener = activityRecordingImpl;
		sensorFile = file;
		SensorTagListener.sensorFile.registerTagReceiver(instance);
	}

	@Override
	public void onTag(TagSample tagSample)
	{
		// Tags 3, 4 and 5 pause, resume and finish the recording. Other tags, and any tag arriving
		// before register, have no effect on it.
		if (listener != null) {
			int tagNumber = tagSample.getTag();
			switch (tagNumber) {
				case 3:
					listener.pauseNow();
					break;
				case 4:
					listener.applyResume();
					break;
				case 5:
					listener.finish();
					break;
				case 11:
					tagSample.getData();
					break;
				default:
					break;
			}
		}
	}
}
