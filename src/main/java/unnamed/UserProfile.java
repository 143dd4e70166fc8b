/*
 * Groups a profile id and two calibration flags with four nested holders that are created with the
 * profile. The references are final, so the nested objects are filled in place, never replaced.
 * toString appends each nested object's own toString text.
 */
package unnamed;

public class UserProfile {
    public long id;
    public boolean calibrated;
    public boolean hasCalibratedIndoors;
    public final UserDetails user = new UserDetails();
    public final ActivityGoal goal = new ActivityGoal();
    public final ScheduleRule alert = new ScheduleRule();
    public final AlarmSchedule alarm = new AlarmSchedule();

    public UserProfile() {
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getName() + " with: ").append("\n\tid = " + this.id).append("\n\tcalibrated = " + this.calibrated).append("\n\thasCalibratedIndoors = " + this.hasCalibratedIndoors).append("\n\tuser = " + this.user.toString()).append("\n\tgoal = " + this.goal.toString()).append("\n\talert = " + this.alert.toString()).append("\n\talarm = " + this.alarm.toString()).toString();
    }
}
