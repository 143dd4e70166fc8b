package com.jalsalix.plus.nikefuelengine;

/**
 * Sample metrics for an interval with a start and an end time.
 */
public class SampleMetricsForInterval extends SampleMetrics implements Comparable<SampleMetricsForInterval> {

    public final long startTime;
    public final long endTime;

    private SampleMetricsForInterval(Builder builder) {
        super(builder);
        startTime = builder.startTimeValue;
        endTime = builder.endTimeValue;
    }

    @Override
    public String toString() {
        return "SampleMetricsForInterval{" + "startTime=" + startTime + ", endTime=" + endTime + ", " + super.toString() + " }";
    }

    /**
     * Orders intervals by start time, then by end time.
     */
    @Override
    public int compareTo(SampleMetricsForInterval that) {
        // Example: (0,5) sorts before (0,10), which sorts before (1,2).
        return startTime < that.startTime ? -1 : (startTime > that.startTime ? 1 : (endTime < that.endTime ? -1 : endTime > that.endTime ? 1 : 0));
    }

    /**
     * Two intervals are equal when their start and end times are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the times are compared, so two intervals with the same span but different metrics
        // are equal.
        return startTime == ((SampleMetricsForInterval)obj).startTime && endTime == ((SampleMetricsForInterval)obj).endTime;
    }

    /** Creates a new builder */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends SampleMetrics.Builder implements Comparable<Builder> {

        /**
         * -1 matches NikeFuelCalculator.INTEGER_NaN, so isInvalidInterval rejects an interval
         * whose times were never set.
         */
        private long startTimeValue = NikeFuelCalculator.INTEGER_NaN;
        private long endTimeValue = NikeFuelCalculator.INTEGER_NaN;

        public long getStartTime() {
            return startTimeValue;
        }

        public long getEndTime() {
            return endTimeValue;
        }

        /** The start time of the interval */
        public Builder startTime(long start) {
            startTimeValue = start;
            return this;
        }

        /** The end time of the interval */
        public Builder endTime(long end) {
            endTimeValue = end;
            return this;
        }

        /** Sets the calorie rate of the interval */
        @Override
        public Builder calorieRate(double rate) {
            // Returns this subtype so that chained calls can still reach startTime and endTime.
            // The setters below do the same.
            super.calorieRate(rate);
            return this;
        }

        /** Sets the watts of the interval */
        @Override
        public Builder watts(double value) {
            super.watts(value);
            return this;
        }

        /** Sets the VO2 of the interval */
        @Override
        public Builder vo2(double value) {
            super.vo2(value);
            return this;
        }

        /** Sets the speed of the interval */
        @Override
        public Builder speed(double value) {
            super.speed(value);
            return this;
        }

        /** Sets the metabolic equivalent of the interval */
        @Override
        public Builder mets(double value) {
            super.mets(value);
            return this;
        }

        /** Sets the grade of the interval */
        @Override
        public Builder grade(double value) {
            super.grade(value);
            return this;
        }

        /** Sets the heart rate of the interval */
        @Override
        public Builder heartRate(int value) {
            super.heartRate(value);
            return this;
        }

        @Override
        public SampleMetricsForInterval build() {
            return new SampleMetricsForInterval(this);
        }

        @Override
        public int compareTo(Builder that) {
            // Uses the same ordering as the built interval's compareTo, so builders sort like the
            // intervals they produce.
            return startTimeValue < that.startTimeValue ? -1 : (startTimeValue > that.startTimeValue ? 1 : (endTimeValue < that.endTimeValue ? -1 : endTimeValue > that.endTimeValue ? 1 : 0));
        }

        /**
         * Two builders are equal when their start and end times are equal.
         */
        @Override
        public boolean equals(Object obj) {
            // As with the built interval, only the times count.
            return startTimeValue == ((Builder)obj).startTimeValue && endTimeValue == ((Builder)obj).endTimeValue;
        }

    }
}
