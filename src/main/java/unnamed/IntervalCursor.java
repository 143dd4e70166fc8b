/*
 * Copies the current window row's first four columns into a RecordingSummary, taking column 2 as
 * cadMs without any unit scaling.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class IntervalCursor extends IdCursor implements IntervalReader
{
	private static final Logger LOG5 = Logger.getLogger(IntervalReader.class);

	public IntervalCursor(CursorWindow window)
	{
		super(window);
	}

	@Override
	public void fillInterval(RecordingSummary i)
	{
		i.id = window.getLong(position, 0);
		i.recordingId = window.getLong(position, 1);
		i.cadMs = window.getInt(position, 2);
		i.stepCount = window.getInt(position, 3);
	}
}
