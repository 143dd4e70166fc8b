package com.jalsalix.oneplussdk.app.spi;

/**
 * Thrown by deprecated members that are kept for backwards compatibility only.
 */
public class NotImplementedException extends org.apache.commons.lang3.NotImplementedException {

    private static final long serialVersionUID = 6392420557436400451L;

    public NotImplementedException(String message) {
        super(message);
    }
}
