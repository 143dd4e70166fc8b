/*
 * Mutable record of one statistics sample in public fields; its stepRecordType selects the sample
 * interval through intervalMsForType.
 */
package unnamed;

public class ActivityStats2 {
    public long id;
    public long generatorId;
    public long uniqueRecId;
    public long startTimeUtcMs;
    public int offsetFromGmtMs;
    public double distanceMeters;
    public int altitudeMeters;
    public double pressureAltitudeMeters;
    public int steps;
    public double kiloCalories;
    public int activeTimeMs;
    public boolean isAerobic;
    public int activityType;
    public int stepRecordType;
    public double speedMPS;

    @Override
    public String toString() {
        // Prints every field in declaration order, one per tab-indented line.
        return new StringBuilder(getClass().getName() + " with: ").append("\n\tid = " + this.id).append("\n\tgeneratorId = " + this.generatorId).append("\n\tuniqueRecId = " + this.uniqueRecId).append("\n\tstartTimeUtcMs = " + this.startTimeUtcMs).append("\n\toffsetFromGmtMs = " + this.offsetFromGmtMs).append("\n\tdistanceMeters = " + this.distanceMeters).append("\n\taltitudeMeters = " + this.altitudeMeters).append("\n\tpressureAltitudeMeters = " + this.pressureAltitudeMeters).append("\n\tsteps = " + this.steps).append("\n\tkiloCalories = " + this.kiloCalories).append("\n\tactiveTimeMs = " + this.activeTimeMs).append("\n\tisAerobic = " + this.isAerobic).append("\n\tactivityType = " + this.activityType).append("\n\tstepRecordType = " + this.stepRecordType).append("\n\tspeedMPS = " + this.speedMPS).toString();
    }

    /**
     * Maps record type 0 to 60000 ms (one minute) and type 1 to 10000 ms (ten seconds); any other
     * type matches no case and gives 0.
     */
    public static int intervalMsForType(int recordType) {
        int ms = 0;
        switch (recordType) {
            case 0:
                ms = 60000;
                break;
            case 1:
                ms = 10000;
                break;
        }
        return ms;
    }

    /**
     * Interval for this sample's own stepRecordType, for example 10000 when it is 1.
     */
    public int getIntervalMs() {
        return intervalMsForType(this.stepRecordType);
    }
}
