/*
 * Plain holder for start and stop minutes and a day mask, whose toString indents with two tabs so
 * it nests inside UserProfile's output.
 */
package unnamed;

public class AlarmSchedule {
    public int startTimeMins;
    public int stopTimeMins;
    public int dayMask;

    @Override
    public String toString() {
        return new StringBuilder(getClass().getName() + " with: ").append("\n\t\t" + "startTimeMins = " + this.startTimeMins).append("\n\t\t" + "stopTimeMins = " + this.stopTimeMins).append("\n\t\t" + "dayMask = " + this.dayMask).toString();
    }
}
