/*
 * Install failure reasons carried in InstallErrorEventArgs.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public enum  InstallErrorType {
    INVALID_FILE,
    EXTRACT_CONTENT_ERROR,
}
