/*
 * Mutable holder for one motion sample: distance, steps, time, calories, position, speed, cadence,
 * signal quality, pace and two status flags. Most fields have a getter and a setter. timeUtcSec,
 * signalReacquired and resumed can only be set through the constructor. LocationChangeEvent wraps
 * this class and delegates to it, so changing a getter or setter name here breaks that class.
 */
package com.jalsalix.plusgps.motionengine.events;

public class MotionUpdateEvent extends MotionEvent {
    /**
     * Set from the constructor argument named totalDistanceM.
     */
    private double distanceM;
    private int stepCount;
    private double durationS;
    private int calories;
    private double latitudeDegrees;
    private double longitudeDegrees;
    private int altitudeMeters;
    private double speedMetersPerSec;
    private int cadenceStepsPerMinute;
    /**
     * Note the field and its accessors spell it Strenght. LocationChangeEvent calls these exact
     * names.
     */
    private double gpsSignalStrenght;
    private double horizontalAccuracyMeters;
    /**
     * Has no setter, so it stays as constructed. LocationChangeEvent always passes 0 here.
     */
    private double timeUtcSec;
    /**
     * This flag and resumed have no setters and only reflect the constructor arguments.
     */
    private boolean signalReacquired;
    private boolean resumed;
    private double paceCumulative;

    /**
     * Arguments are stored one to one in the field order above. A caller passing them
     * positionally, as LocationChangeEvent does, must keep that exact order.
     */
    public MotionUpdateEvent(double totalDistanceM, int stepCount, double durationS,
                             int calories, double latitudeDegrees, double longitudeDegrees,
                             int altitudeMeters, double speedMetersPerSec, int cadenceStepsPerMinute,
                             double gpsSignalStrenght, double horizontalAccuracyMeters,
                             double timeUtcSec, boolean signalReacquired, boolean resumed,
                             double paceCumulative) {
        this.distanceM = totalDistanceM;
        this.stepCount = stepCount;
        this.durationS = durationS;
        this.calories = calories;
        this.latitudeDegrees = latitudeDegrees;
        this.longitudeDegrees = longitudeDegrees;
        this.altitudeMeters = altitudeMeters;
        this.speedMetersPerSec = speedMetersPerSec;
        this.cadenceStepsPerMinute = cadenceStepsPerMinute;
        this.gpsSignalStrenght = gpsSignalStrenght;
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
        this.timeUtcSec = timeUtcSec;
        this.signalReacquired = signalReacquired;
        this.resumed = resumed;
        this.paceCumulative = paceCumulative;
    }

    public double getDistanceM() {
        return distanceM;
    }

    public void setDistanceM(double totalDistanceM) {
        this.distanceM = totalDistanceM;
    }

    public double getLatitudeDegrees() {
        return latitudeDegrees;
    }

    public void setLatitudeDegrees(double latitudeDegrees) {
        this.latitudeDegrees = latitudeDegrees;
    }

    public double getLongitudeDegrees() {
        return longitudeDegrees;
    }

    public void setLongitudeDegrees(double longitudeDegrees) {
        this.longitudeDegrees = longitudeDegrees;
    }

    public int getAltitudeMeters() {
        return altitudeMeters;
    }

    public void setAltitudeMeters(int altitudeMeters) {
        this.altitudeMeters = altitudeMeters;
    }

    /**
     * The getter name is spelled Meteres, unlike its setter.
     */
    public double getSpeedMeteresPerSec() {
        return speedMetersPerSec;
    }

    public void setSpeedMetersPerSec(double speedMetersPerSec) {
        this.speedMetersPerSec = speedMetersPerSec;
    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.MOTION_UPDATE;
    }

    public int getCadenceStepsPerMinute() {
        return cadenceStepsPerMinute;
    }

    public void setCadenceStepsPerMinute(int cadenceStepsPerMinute) {
        this.cadenceStepsPerMinute = cadenceStepsPerMinute;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setDurationS(double durationS) {
        this.durationS = durationS;
    }

    public double getDurationS() {
        return durationS;
    }

    public double getGpsSignalStrenght() {
        return gpsSignalStrenght;
    }

    public void setGpsSignalStrenght(double gpsSignalStrenght) {
        this.gpsSignalStrenght = gpsSignalStrenght;
    }

    public void setHorizontalAccuracyMeters(double horizontalAccuracyMeters) {
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
    }

    public double getHorizontalAccuracyMeters() {
        return horizontalAccuracyMeters;
    }

    public double getTimeUtcSec() {
        return timeUtcSec;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public boolean isSignalReacquired() {
        return signalReacquired;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void setPaceCumulative(double paceCumulative) {
        this.paceCumulative = paceCumulative;
    }

    public double getPaceCumulative() {
        return paceCumulative;
    }

    public String toString() {
        // Prints only six fields. The distance value is labelled totalDistanceCm but is the stored
        // distanceM unchanged.
        return "[totalDistanceCm=" + distanceM + ", lat=" + latitudeDegrees + ", long=" + longitudeDegrees + ", speedMetersPerSec=" + speedMetersPerSec + ", cadenceStepsPerMinute=" + cadenceStepsPerMinute + ", stepCount=" + stepCount + "]";
    }
}
