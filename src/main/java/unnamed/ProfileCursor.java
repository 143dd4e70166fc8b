/*
 * Fills a UserProfile from one window row: body data into p.user, then alert, goal and alarm
 * settings, then two calibration flags. Inches, pounds and age are derived from the stored metric
 * values, and age also uses the current clock, so it depends on when the row is read.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class ProfileCursor extends IdCursor implements ProfileReader
{
	private static final Logger LOG6 = Logger.getLogger(ProfileCursor.class);

	public ProfileCursor(CursorWindow window)
	{
		super(window);
	}

	@Override
	public void fillProfile(UserProfile p)
	{
		// Current time in seconds, the same unit as the stored birth time.
		double timeS = System.currentTimeMillis() / 1000.0;
		
		p.id 		= window.getLong(position, 0);
		p.user.heightCm	= window.getDouble(position, 1);
		// The cast truncates: 170 cm gives 66.93, stored as 66 inches.
		p.user.heightInches = (int) (p.user.heightCm * 0.393700787);	// cm to inches
		
		p.user.birthTime = window.getDouble(position, 2);
		// Uses a mean year of 31556926 s, so 30.5 such years truncates to 30; a birth time in the
		// future gives zero or a negative age.
		p.user.age = (int) ((timeS - p.user.birthTime) / 3.1556926E7);	// seconds per year
		
		p.user.weightKg = window.getDouble(position, 3);
		// 70 kg gives 154.32, stored as 154 lbs.
		p.user.weightLbs = (int) (p.user.weightKg * 2.20462262);	// kilograms to pounds

		p.user.isFemale = window.getInt(position, 4) != 0;
		
		p.alert.type 			= window.getInt(position, 5);
		p.alert.dayMask 		= window.getInt(position, 6);
		p.alert.startTimeMins 	= window.getInt(position, 7);
		p.alert.stopTimeMins 	= window.getInt(position, 8);
		p.alert.durationMins	= window.getInt(position, 9);
		p.alert.threshold		= window.getInt(position, 10);

		p.goal.type 			= window.getInt(position, 11);
		p.goal.startTimeMins 	= window.getInt(position, 12);
		p.goal.stopTimeMins 	= window.getInt(position, 13);
		p.goal.thresholdCompleted 	= window.getInt(position, 14);
		p.goal.thresholdMajority 	= window.getInt(position, 15);
		p.goal.thresholdPartial 	= window.getInt(position, 16);

		p.alarm.startTimeMins 		= window.getInt(position, 17);
		p.alarm.stopTimeMins 			= window.getInt(position, 18);
		p.alarm.dayMask 			= window.getInt(position, 19);

		p.hasCalibratedIndoors = window.getInt(position, 20) != 0;
		p.calibrated = window.getInt(position, 21) != 0;
	}
}
