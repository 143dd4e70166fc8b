/*
 * Reads the current row of the inherited window into an ActivitySummary2, taking columns 0 to 19
 * by position in the order DatabaseHelper2 creates TRecording, and converts columns stored in
 * seconds to milliseconds.
 */
package unnamed;

import android.database.CursorWindow;

import com.telnonex.support.Logger;

class RecordingCursor2 extends IdCursor implements RecordingSource {
	
	public RecordingCursor2(CursorWindow aWindow ) {
		super(aWindow);
	}
	
	public void fillRecording(ActivitySummary2 aActivitySummary) {
		aActivitySummary.id = window.getLong(position, 0);
		aActivitySummary.recordingType = window.getInt(position, 1);
		aActivitySummary.generatorId = window.getLong(position, 2);
		// Whole seconds times 1000 in int arithmetic: 3600 becomes 3600000.
		aActivitySummary.offsetFromGmtMs = window.getInt(position, 3) * 1000;
		aActivitySummary.recordingName = window.getString(position, 4);
		aActivitySummary.canUseToCalibrate = window.getInt(position, 5) != 0;
		aActivitySummary.calibrationPending = window.getInt(position, 6) != 0;
		aActivitySummary.calibratedDistanceM = window.getInt(position, 7);
		aActivitySummary.state = window.getInt(position, 8);
		aActivitySummary.distanceM = window.getDouble(position, 9);
		aActivitySummary.steps = window.getInt(position, 10);
		aActivitySummary.kiloCalories = window.getDouble(position, 11);
		aActivitySummary.activeTimeMs = (int)(window.getDouble(position, 12) * 1000);
		// Fractional seconds are scaled and then truncated: 12.3456 s becomes 12345 ms.
		aActivitySummary.startTimeMs = (long)(window.getDouble(position, 13) * 1000);
		aActivitySummary.stopTimeMs = (long)(window.getDouble(position, 14) * 1000);
		aActivitySummary.durationMs = (int)(window.getDouble(position, 15) * 1000);
		aActivitySummary.ascentM = window.getInt(position, 16);
		aActivitySummary.descentM = window.getInt(position, 17);
		aActivitySummary.uniqueRecordIdFromGenerator = window.getLong(position, 18);
		aActivitySummary.deleted = window.getInt(position, 19) != 0;
	}
	
	private static final Logger log = Logger.getLogger(RecordingCursor2.class);
}
