/*
 * Reads segment rows into ActivitySegment objects. columnNames gives the projection string whose
 * column order matches the indexes readSummary reads, so the two must change together.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class SummaryCursor extends IdCursor implements SummaryReader
{
	private static final Logger LOG3 = Logger.getLogger(IdCursor.class);

	public SummaryCursor(CursorWindow window)
	{
		super(window);
	}

	/**
	 * Expects position to be on a valid row, since there is no -1 or -2 check here.
	 */
	public void readSummary(ActivitySegment summary)
	{
		summary.id = window.getLong(position, 0);
		summary.recordingId = window.getLong(position, 1);
		summary.state = window.getInt(position, 2);
		summary.distanceM = window.getDouble(position, 3);
		summary.steps = window.getInt(position, 4);
		summary.kiloCalories = window.getDouble(position, 5);
		// Columns stored in seconds (nActiveTimeS, tStartTime, tStopTime, nDurationS) are doubles
		// scaled to ms; 2.5 becomes 2500, and the casts truncate any smaller fraction.
		summary.activeTimeMs = (int) (window.getDouble(position, 6) * 1000);
		summary.startTimeMs = (long) (window.getDouble(position, 7) * 1000);
		summary.stopTimeMs = (long) (window.getDouble(position, 8) * 1000);
		summary.durationMs = (int) (window.getDouble(position, 9) * 1000);
		summary.ascentM = window.getInt(position, 10);
		summary.descentM = window.getInt(position, 11);
	}
	
	public static String columnNames()
	{
		return "_id,nRecordingId,eState,nDistanceM,nSteps,nKiloCalories,nActiveTimeS,tStartTime,tStopTime,nDurationS,nAscentM,nDescentM";
	}
}
