/*
 * Collects a person's weight, height, age, resting heart rate and gender through a chained
 * builder, then freezes them into public final fields. Each builder field starts at its missing
 * marker, so any setter left uncalled leaves that metric missing in the built object.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * The body metrics of the person doing an activity. A missing double is NaN, a missing int is
 * {@link NikeFuelCalculator#INTEGER_NaN} and a missing gender is null.
 */
public class BodyMetrics {

    public final double weight;
    public final double height;
    public final int age;
    public final int restingHeartRate;
    public final Gender gender;

    /**
     * Copies the builder's current values, so later builder calls do not change an object already
     * built.
     */
    private BodyMetrics(Builder builder) {
        weight = builder.weight;
        height = builder.height;
        age = builder.age;
        restingHeartRate = builder.restingHeartRate;
        gender = builder.gender;
    }

    /** Creates a new builder */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters may be called in any order or repeatedly, and the last value wins; each build() call
     * gives a new object.
     */
    public static class Builder {

        private double weight = Double.NaN;
        private double height = Double.NaN;
        private int age = NikeFuelCalculator.INTEGER_NaN;
        private int restingHeartRate = NikeFuelCalculator.INTEGER_NaN;
        private Gender gender;

        public Builder weight(double weight) {
            this.weight = weight;
            return this;
        }

        public Builder height(double height) {
            this.height = height;
            return this;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder restingHeartRate(int restingHeartRate) {
            this.restingHeartRate = restingHeartRate;
            return this;
        }

        public Builder gender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public BodyMetrics build() {
            return new BodyMetrics(this);
        }
    }
}
