/*
 * Wraps a MotionUpdateEvent built from the constructor arguments and forwards each getter and
 * setter to it, while reporting its own type as LOCATION_CHANGE. The wrapped event always gets a
 * time of 0 and both of its flags false. Those three values, and a pace setter, are not reachable
 * through this class. toString also comes from the wrapped event.
 */
package com.jalsalix.plusgps.motionengine.events;

public class LocationChangeEvent extends MotionEvent {
    /**
     * Holds every value of this event. Its own getMotionEventType would say MOTION_UPDATE, so
     * callers must dispatch on this wrapper, not on the adapter.
     */
    private final MotionUpdateEvent adapter;

    public LocationChangeEvent(double totalDistanceM, int stepCount, double durationS,
                               int calories, double latitudeDegrees, double longitudeDegrees, int altitudeMeters,
                               double speedMetersPerSec, int cadenceStepsPerMinute, double gpsSignalStrength,
                               double horizontalAccuracyM, double paceCumulative) {
                // The 0 is timeUtcSec, and the two false values are signalReacquired and resumed,
                // in the order of MotionUpdateEvent's constructor.
                adapter = new MotionUpdateEvent(totalDistanceM, stepCount, durationS, calories, latitudeDegrees, longitudeDegrees,
                                                altitudeMeters, speedMetersPerSec, cadenceStepsPerMinute, gpsSignalStrength, horizontalAccuracyM, 0,
                                                false, false, paceCumulative);
    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.LOCATION_CHANGE;
    }

    public double getDistanceM() {
        return adapter.getDistanceM();
    }

    public void setDistanceM(double totalDistanceM) {
        adapter.setDistanceM(totalDistanceM);
    }

    public double getLatitudeDegrees() {
        return adapter.getLatitudeDegrees();
    }

    public void setLatitudeDegrees(double latitudeDegrees) {
        adapter.setLatitudeDegrees(latitudeDegrees);
    }

    public double getLongitudeDegrees() {
        return adapter.getLongitudeDegrees();
    }

    public void setLongitudeDegrees(double longitudeDegrees) {
        adapter.setLongitudeDegrees(longitudeDegrees);
    }

    public int getAltitudeMeters() {
        return adapter.getAltitudeMeters();
    }

    public void setAltitudeMeters(int altitudeMeters) {
        adapter.setAltitudeMeters(altitudeMeters);
    }

    public double getSpeedMetersPerSec() {
        // Delegates to the adapter's getter, whose name is spelled getSpeedMeteresPerSec.
        return adapter.getSpeedMeteresPerSec();
    }

    public void setSpeedMetersPerSec(double speedMetersPerSec) {
        adapter.setSpeedMetersPerSec(speedMetersPerSec);
    }

    public int getCadenceStepsPerMinute() {
        return adapter.getCadenceStepsPerMinute();
    }

    public void setCadenceStepsPerMinute(int cadenceStepsPerMinute) {
        adapter.setCadenceStepsPerMinute(cadenceStepsPerMinute);
    }

    public int getStepCount() {
        return adapter.getStepCount();
    }

    public void setStepCount(int stepCount) {
        adapter.setStepCount(stepCount);
    }

    public void setDurationS(double durationS) {
        adapter.setDurationS(durationS);
    }

    public double getDurationS() {
        return adapter.getDurationS();
    }

    public double getGpsSignalStrength() {
        // The adapter's getter and setter for this value are spelled Strenght, so renames must
        // touch both classes.
        return adapter.getGpsSignalStrenght();
    }

    public void setGpsSignalStrength(double gpsSignalStrengh) {
        adapter.setGpsSignalStrenght(gpsSignalStrengh);
    }

    public void setHorizontalAccuracyMeters(double horizontalAccuracyMeters) {
        adapter.setHorizontalAccuracyMeters(horizontalAccuracyMeters);
    }

    public double getHorizontalAccuracyMeters() {
        return adapter.getHorizontalAccuracyMeters();
    }

    public int getCalories() {
        return adapter.getCalories();
    }

    public void setCalories(int calories) {
        adapter.setCalories(calories);
    }

    public String toString() {
        // Gives the adapter's bracketed text, which shows only distance, position, speed, cadence
        // and step count.
        return adapter.toString();
    }

    public double getPaceCumulative() {
        return adapter.getPaceCumulative();
    }

}
