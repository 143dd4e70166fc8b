/*
 * Mutable record of 20 public fields describing one recording's totals, times, calibration state
 * and identity, with no logic beyond toString. A new instance holds Java defaults: 0, false and a
 * null recordingName.
 */
package unnamed;

public class ActivitySummary2 {
    public long id;
    public int recordingType;
    public double distanceM;
    public int steps;
    public double kiloCalories;
    public int activeTimeMs;
    public long startTimeMs;
    public long stopTimeMs;
    public long generatorId;
    public int offsetFromGmtMs;
    public String recordingName;
    public boolean canUseToCalibrate;
    public boolean calibrationPending;
    public int calibratedDistanceM;
    public int state;
    public int durationMs;
    public int ascentM;
    public int descentM;
    public long uniqueRecordIdFromGenerator;
    public boolean deleted;

    @Override
    public String toString() {
        // Prints every field in declaration order on its own tab-indented line; a null
        // recordingName prints as "null".
        return new StringBuilder(getClass().getName() + " with: ").append("\n\tid = " + this.id).append("\n\trecordingType = " + this.recordingType).append("\n\tdistanceM = " + this.distanceM).append("\n\tsteps = " + this.steps).append("\n\tkiloCalories = " + this.kiloCalories).append("\n\tactiveTimeMs = " + this.activeTimeMs).append("\n\tstartTimeMs = " + this.startTimeMs).append("\n\tstopTimeMs = " + this.stopTimeMs).append("\n\tgeneratorId = " + this.generatorId).append("\n\toffsetFromGmtMs = " + this.offsetFromGmtMs).append("\n\trecordingName = " + this.recordingName).append("\n\tcanUseToCalibrate = " + this.canUseToCalibrate).append("\n\tcalibrationPending = " + this.calibrationPending).append("\n\tcalibratedDistanceM = " + this.calibratedDistanceM).append("\n\tstate = " + this.state).append("\n\tdurationMs = " + this.durationMs).append("\n\tascentM = " + this.ascentM).append("\n\tdescentM = " + this.descentM).append("\n\tuniqueRecordIdFromGenerator = " + this.uniqueRecordIdFromGenerator).append("\n\tdeleted = " + this.deleted).toString();
    }
}
