/*
 * Returns the default time zone's current UTC offset, converted from milliseconds to seconds.
 */
package unnamed;

import java.util.TimeZone;

class TimeZoneUtil
{
	static double getUtcOffsetHours()
	{
		TimeZone tz = TimeZone.getDefault();
		return tz.getOffset(System.currentTimeMillis()) * 1e-3; // to seconds
	}
}
