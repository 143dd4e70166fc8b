/*
 * Mutable holder for one track point, filled in a single call by setAll and read back through the
 * getters or the public fields. TrackPointCursor fills it from one result row, splitting a packed
 * column into the two flag fields and scaling column 1 into timestampMs. toString prints each
 * stored field on its own line.
 */
package unnamed;

public class TrackPoint2 {
    public long id;
    public long timestampMs;
    public double latitudeDegrees;
    public double longitudeDegrees;
    public int altitudeMeters;
    public double pressureAltitudeMeters;
    public double speedMPS;
    /**
     * Low 32 bits of the packed flags column read by TrackPointCursor.
     */
    public int statusFlags;
    /**
     * High 32 bits of that same packed column.
     */
    public int extendedStatusFlags;
    public double distance;
    public double kiloCalories;
    public double signalStrength;

    // The seventh value is accepted but not stored.
    public void setAll(long id, long timestampMs, double latitudeDegrees, double longitudeDegrees, int altitudeMeters, double pressureAltitudeMeters, double reserved, double speedMPS, int statusFlags, int extendedStatusFlags, double distance, double kiloCalories, double signalStrength) {
        // The 13 parameters follow columns 0 to 11 as TrackPointCursor passes them, with the
        // packed flags split into two; that is why speedMPS comes after the unstored value
        // although it is stored straight after pressureAltitudeMeters.
        this.id = id;
        this.timestampMs = timestampMs;
        this.latitudeDegrees = latitudeDegrees;
        this.longitudeDegrees = longitudeDegrees;
        this.altitudeMeters = altitudeMeters;
        this.pressureAltitudeMeters = pressureAltitudeMeters;
        this.speedMPS = speedMPS;
        this.statusFlags = statusFlags;
        this.extendedStatusFlags = extendedStatusFlags;
        this.distance = distance;
        this.kiloCalories = kiloCalories;
        this.signalStrength = signalStrength;
    }

    public long getId() {
        return this.id;
    }

    public long getTimestampMs() {
        return this.timestampMs;
    }

    public double getLatitudeDegrees() {
        return this.latitudeDegrees;
    }

    public double getLongitudeDegrees() {
        return this.longitudeDegrees;
    }

    public int getAltitudeMeters() {
        return this.altitudeMeters;
    }

    public double getPressureAltitudeMeters() {
        return this.pressureAltitudeMeters;
    }

    public double getSpeedMPS() {
        return this.speedMPS;
    }

    public int getStatusFlags() {
        return this.statusFlags;
    }

    public int getExtendedStatusFlags() {
        return this.extendedStatusFlags;
    }

    public double getDistance() {
        return this.distance;
    }

    public double getKiloCalories() {
        return this.kiloCalories;
    }

    public double getSignalStrength() {
        return this.signalStrength;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, one per tab-indented line, except the unstored setAll
        // value.
        return new StringBuilder(getClass().getName() + " with: ").append("\n\tid = " + this.id).append("\n\ttimestampMs = " + this.timestampMs).append("\n\tlatitudeDegrees = " + this.latitudeDegrees).append("\n\tlongitudeDegrees = " + this.longitudeDegrees).append("\n\taltitudeMeters = " + this.altitudeMeters).append("\n\tpressureAltitudeMeters = " + this.pressureAltitudeMeters).append("\n\tspeedMPS = " + this.speedMPS).append("\n\tstatusFlags = " + this.statusFlags).append("\n\textendedStatusFlags = " + this.extendedStatusFlags).append("\n\tdistance = " + this.distance).append("\n\tkiloCalories = " + this.kiloCalories).append("\n\tsignalStrength = " + this.signalStrength).toString();
    }
}
