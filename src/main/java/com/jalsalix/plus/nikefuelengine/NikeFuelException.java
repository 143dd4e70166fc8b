package com.jalsalix.plus.nikefuelengine;

/**
 * Thrown when NikeFuel cannot be calculated; {@link #getError()} tells why.
 */
public class NikeFuelException extends Exception {

    private final NikeFuelError error;

    public NikeFuelException(NikeFuelError error) {
        super(error.name());
        this.error = error;
    }

    /** For an error in the interval at the given index of a list of intervals */
    public NikeFuelException(int index, SampleMetricsForInterval interval, NikeFuelError error) {
        super(error.name() + " at interval " + index + ": " + interval);
        this.error = error;
    }

    public NikeFuelError getError() {
        return error;
    }
}
