package com.jalsalix.plus.nikefuelengine;

/**
 * The NikeFuel earned over a time span, and the rate it was earned at per minute.
 */
public class NikeFuel {

    public final double value;
    public final double rate;
    public final long startTime;
    public final long endTime;

    private NikeFuel(Builder builder) {
        value = builder.value;
        rate = builder.rate;
        startTime = builder.startTime;
        endTime = builder.endTime;
    }

    @Override
    public String toString() {
        return "NikeFuel{" + "value=" + value + ", rate=" + rate + ", startTime=" + startTime + ", endTime=" + endTime + " }";
    }

    /** Creates a new builder */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /** Read back while a total is summed up */
        public double value;
        public double rate;
        private long startTime;
        private long endTime;

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        public Builder rate(double rate) {
            this.rate = rate;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public NikeFuel build() {
            return new NikeFuel(this);
        }
    }
}
