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

    public static class Builder {

        private double weight = Double.NaN;
        private double height = Double.NaN;
        private int age = NikeFuelCalculator.INTEGER_NaN;
        private int restingHeartRate = NikeFuelCalculator.INTEGER_NaN;
        private Gender gender;

        public BodyMetrics build() {
            return new BodyMetrics(this);
        }
    }
}
