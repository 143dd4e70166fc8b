/*
 * Holds the per-download choices given to startDownload: a WiFi-only flag that must not be null,
 * an optional checksum, and user data carried back in completion and error intents.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

public class DownloadOptions {
    private Boolean wiFiOnly;
    private String checksum;
    private String userData;

    public DownloadOptions(Boolean wiFiOnly, String checksum, String userData) {
        this.wiFiOnly = wiFiOnly;
        this.checksum = checksum;
        this.userData = userData;
    }

    public Boolean getIsWiFiOnly() {
        return wiFiOnly;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getUserData() {
        return userData;
    }
}
