package com.jalsalix.oneplussdk.app.resourcedownloader;

/**
 * Constant names are stored as strings in DownloadErrorInfo and parsed back, so renaming one
 * breaks existing intents.
 */
public enum DownloadErrorType {
    /**
     * The VALIDATION_ERROR error type indicates the file could not be validated
     */
    VALIDATION_ERROR,
    /**
     * The RESOURCE_ERROR error type indicates that problem locating the URL resource
     */
    RESOURCE_ERROR,
    /**
     * The COMPLETION_ERROR error type problem after downloading the URL, but before completion
     */
    COMPLETION_ERROR
}
