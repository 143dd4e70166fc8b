package com.jalsalix.plusgps.dataprovider.exception;

/**
 * An exception to throw when the run wasn't found.
 *
 */
public class RunNotFoundRunException extends RuntimeException {

    private static final long serialVersionUID = -110073818473414008L;

    /**
     * Constructor.
     */
    public RunNotFoundRunException() {
        // Fixed message with no cause; unchecked, so callers need not declare it.
        super("Run not found");
    }

}
