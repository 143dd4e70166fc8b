/*
 * Reads activity rows from a CursorWindow at the inherited position into ActivityStats2 objects,
 * scaling time columns stored in seconds to milliseconds. readCurrent and peekTime return null or
 * -1 when position is -1 or -2, while fillActivity expects the cursor to already be on a row.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class ActivityCursor extends IdCursor implements ActivityReader
{
	private static final Logger LOG4 = Logger.getLogger(ActivityCursor.class);

	public ActivityCursor(CursorWindow window)
	{
		super(window);
	}

	@Override
	public ActivityStats2 readCurrent()
	{
		if (position == -1 || position == -2)
			return null;
		
		ActivityStats2 a = new ActivityStats2();
		fillActivity(a);
		return a;
	}

	@Override
	public long peekTime()
	{
		if (position == -1 || position == -2)
			return -1;
		// Column 3 holds the start time in seconds as a double; for example 1.2505 becomes 1250
		// ms, because the cast drops the fraction of a millisecond.
		return (long) (window.getDouble(position, 3) * 1000);
	}

	@Override
	public void fillActivity(ActivityStats2 a)
	{
		a.id = window.getLong(position, 0);
		a.generatorId = window.getLong(position, 1);
		a.uniqueRecId = window.getLong(position, 2);
		a.startTimeUtcMs = (long) (window.getDouble(position, 3) * 1000);
		// Column 4 stores the GMT offset in whole seconds, so 3600 becomes 3600000 ms.
		a.offsetFromGmtMs = window.getInt(position, 4) * 1000;

		a.distanceMeters = window.getDouble(position, 5);
		a.altitudeMeters = window.getInt(position, 6);
		a.pressureAltitudeMeters = window.getDouble(position, 7);
		a.steps = window.getInt(position, 8);
		a.kiloCalories = window.getDouble(position, 9);
		a.activeTimeMs = (int) (window.getDouble(position, 10) * 1000);
		a.isAerobic = window.getInt(position, 11) != 0;
		a.activityType = window.getInt(position, 12);
		a.stepRecordType = window.getInt(position, 13);
		
		a.speedMPS = window.getDouble(position, 14);
	}
}
