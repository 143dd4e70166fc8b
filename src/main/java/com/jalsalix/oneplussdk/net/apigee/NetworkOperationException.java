/*
 * Checked wrapper for the IOException behind a failed request.
 */
package com.jalsalix.oneplussdk.net.apigee;

class NetworkOperationException extends Exception {

    private static final long serialVersionUID = -4505330284018925330L;

    NetworkOperationException(Throwable cause) {
        super(cause);
    }
}
