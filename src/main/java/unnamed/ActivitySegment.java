/*
 * Plain mutable record of one segment's totals and times in public fields, with no logic beyond
 * toString.
 */
package unnamed;

public class ActivitySegment {

    public long id;
    public long recordingId;
    public int state;
    public double distanceM;
    public int steps;
    public double kiloCalories;
    public int activeTimeMs;
    public long startTimeMs;
    public long stopTimeMs;
    public int durationMs;
    public int ascentM;
    public int descentM;

    public ActivitySegment() {
    }

    @Override
    public String toString() {
        // Prints the class name and then every field on its own tab-indented line, in declaration
        // order.
        return new StringBuilder(getClass().getName() + " with: ").append("\n\tid = " + this.id).append("\n\trecordingId = " + this.recordingId).append("\n\tstate = " + this.state).append("\n\tdistanceM = " + this.distanceM).append("\n\tsteps = " + this.steps).append("\n\tkiloCalories = " + this.kiloCalories).append("\n\tactiveTimeMs = " + this.activeTimeMs).append("\n\tstartTimeMs = " + this.startTimeMs).append("\n\tstopTimeMs = " + this.stopTimeMs).append("\n\tdurationMs = " + this.durationMs).append("\n\tascentM = " + this.ascentM).append("\n\tdescentM = " + this.descentM).toString();
    }
}
