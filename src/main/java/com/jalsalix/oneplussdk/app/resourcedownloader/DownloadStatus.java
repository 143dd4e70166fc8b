package com.jalsalix.oneplussdk.app.resourcedownloader;

/**
 * Represents the possible download statuses that we can receive.
 */
public enum DownloadStatus {
    /**
     * The download has started and is currently in process.
     */
    STARTED("STARTED"),
    /**
     * The download has stopped.
     */
    STOPPED("STOPPED"),
    /**
     * The download has encountered an error.
     */
    ERROR("ERROR"),
    /**
     * The download has completed and should be ready for use.
     */
    COMPLETED("COMPLETED");

    /**
     * Holds the same text as the constant's name, so toString matches name().
     */
    private final String status;

    DownloadStatus(String status) {
        this.status = status;
    }

    /**
     * Callers that compare against status strings depend on this text.
     */
    public String toString() {
        return status;
    }
}
