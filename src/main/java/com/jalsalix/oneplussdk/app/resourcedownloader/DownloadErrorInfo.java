/*
 * An Intent describing a failed download: the resource URL, error type, message and user data
 * travel as string extras and are read back through typed getters.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.content.Intent;
import android.net.Uri;

public class DownloadErrorInfo extends Intent {

    public static final String ERROR_TYPE = "errorType";
    public static final String USER_DATA = "userData";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String RESOURCE_URL = "resourceURL";

    public DownloadErrorInfo(String action, Uri resourceURL, DownloadErrorType errorType, String errorMessage, String userData) {
        super(action);
        // No argument is validated; a null URL or error type throws NullPointerException here when
        // it is converted to a string.
        putExtra(RESOURCE_URL, resourceURL.toString());
        // The enum is stored by name and restored with valueOf, which works because
        // DownloadErrorType does not override toString.
        putExtra(ERROR_TYPE, errorType.toString());
        putExtra(ERROR_MESSAGE, errorMessage);
        putExtra(USER_DATA, userData);
    }

    public DownloadErrorType getErrorType() {
        return DownloadErrorType.valueOf(getStringExtra(ERROR_TYPE));
    }

    public String getErrorMessage() {
        return getStringExtra(ERROR_MESSAGE);
    }

    public String getUserData() {
        return getStringExtra(USER_DATA);
    }

    public Uri getResourceUrl() {
        return Uri.parse(getStringExtra(RESOURCE_URL));
    }

    @Override
    public java.lang.String toString() {
        return "DownloadErrorInfo{" +
                "resourceUrl=" + getResourceUrl() +
                ", errorType=" + getErrorType() +
                ", errorMessage='" + getErrorMessage() + '\'' +
                ", userData='" + getUserData() + '\'' +
                '}';
    }
}
