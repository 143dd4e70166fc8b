package com.jalsalix.plusgps.dataprovider.exceptions;

/**
 * An exception for when we couldn't sync.
 */
public class CouldNotSyncException extends RuntimeException {

    /**
     * Our unique id
     */
    private static final long serialVersionUID = -758943468133729023L;

    /**
     * Constructor
     * @param msg
     */
    public CouldNotSyncException(String msg) {
        // Message is passed through as is; the no-argument constructor leaves it null.
        super(msg);
    }

    /**
     * Constructor
     */
    public CouldNotSyncException() {

    }

}
