package com.jalsalix.plusgps.database;

/**
 * Thrown when stored data can be neither read nor replaced.
 */
public class DataProviderException extends RuntimeException {

    private static final long serialVersionUID = -4223908514016958270L;

    public DataProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
