/*
 * Holds one sample's calorie rate, power, VO2, speed, METs, grade and heart rate, set through
 * chained builder setters. The builder keeps the raw values and build() copies them. Its getters
 * report missing values differently from the built fields. The constructor is protected, which
 * leaves it open to subclasses.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * The metrics measured for a sample of an activity. A missing double is NaN and a missing heart
 * rate is {@link NikeFuelCalculator#INTEGER_NaN}.
 */
public class SampleMetrics {

    public final double calorieRate;
    public final double watts;
    public final double vo2;
    public final double speed;
    public final double mets;
    public final double grade;
    public final int heartRate;

    /**
     * Reads the raw builder fields, not the getters, so a missing double stays NaN here rather
     * than negative infinity.
     */
    protected SampleMetrics(Builder builder) {
        calorieRate = builder.calorieRateValue;
        watts = builder.wattsValue;
        vo2 = builder.vo2Value;
        speed = builder.speedValue;
        mets = builder.metsValue;
        grade = builder.gradeValue;
        heartRate = builder.heartRateValue;
    }

    @Override
    public String toString() {
        // Prints the stored values, so missing ones show as NaN or the int marker.
        return "calorieRate=" + calorieRate + ", watts=" + watts + ", vo2=" + vo2 + ", speed=" + speed + ", mets=" + mets + ", grade=" + grade + ", heartRate=" + heartRate;
    }

    public static class Builder {

        private double calorieRateValue = Double.NaN;
        private double wattsValue = Double.NaN;
        private double vo2Value = Double.NaN;
        private double speedValue = Double.NaN;
        private double metsValue = Double.NaN;
        private double gradeValue = Double.NaN;
        private int heartRateValue = NikeFuelCalculator.INTEGER_NaN;

        /*
         * The getters serve IntervalMerger, which raises a value only when the new one is greater:
         * a missing double reads as negative infinity, so that any value is greater.
         */

        public double getCalorieRate() {
            return orLowest(calorieRateValue);
        }

        public double getWatts() {
            return orLowest(wattsValue);
        }

        public double getVo2() {
            return orLowest(vo2Value);
        }

        public double getSpeed() {
            return orLowest(speedValue);
        }

        public double getMets() {
            return orLowest(metsValue);
        }

        public double getGrade() {
            return orLowest(gradeValue);
        }

        /**
         * Unlike the double getters, returns the stored value unchanged, marker included, when
         * heart rate is missing.
         */
        public int getHeartRate() {
            return heartRateValue;
        }

        /**
         * Example: an unset speed reads as negative infinity, so a new speed of 0.0 compares
         * greater; a set speed of 2.5 reads as 2.5.
         */
        private static double orLowest(double value) {
            return Double.isNaN(value) ? Double.NEGATIVE_INFINITY : value;
        }

        /**
         * Setters store values as given; passing NaN, or INTEGER_NaN for heart rate, marks the
         * field missing again.
         */
        public Builder calorieRate(double rate) {
            calorieRateValue = rate;
            return this;
        }

        public Builder watts(double value) {
            wattsValue = value;
            return this;
        }

        public Builder vo2(double value) {
            vo2Value = value;
            return this;
        }

        public Builder speed(double value) {
            speedValue = value;
            return this;
        }

        public Builder mets(double value) {
            metsValue = value;
            return this;
        }

        public Builder grade(double value) {
            gradeValue = value;
            return this;
        }

        public Builder heartRate(int value) {
            heartRateValue = value;
            return this;
        }

        public SampleMetrics build() {
            return new SampleMetrics(this);
        }
    }
}
