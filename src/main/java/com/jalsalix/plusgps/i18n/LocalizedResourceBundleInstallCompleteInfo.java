package com.jalsalix.plusgps.i18n;

/**
 * The outcome of a localized resource bundle install: success, or the reason it failed.
 */
public final class LocalizedResourceBundleInstallCompleteInfo {

    private boolean success;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
