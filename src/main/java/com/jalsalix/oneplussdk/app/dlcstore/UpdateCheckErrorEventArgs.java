/*
 * Carries the reason an update check failed, as an error type plus a message passed to the
 * delegate.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class UpdateCheckErrorEventArgs {
    private UpdateErrorType updateErrorType;
    private String errorMessage;

    public UpdateCheckErrorEventArgs(UpdateErrorType updateErrorType, String errorMessage) {
        this.updateErrorType = updateErrorType;
        this.errorMessage = errorMessage;
    }

    public UpdateErrorType getUpdateErrorType() {
        return updateErrorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
