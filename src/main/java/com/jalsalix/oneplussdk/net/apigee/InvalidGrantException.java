/*
 * Unchecked signal that Apigee answered 401 with invalid_grant; ApigeeOnePlusClient converts it to
 * AuthenticationRevokedException.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;

class InvalidGrantException extends ClientServiceException {
    private static final String MESSAGE = "Invalid grant";
    private static final long serialVersionUID = 2969641124709394481L;

    InvalidGrantException() {
        this(MESSAGE);
    }

    InvalidGrantException(String message) {
        super(message);
    }
}
