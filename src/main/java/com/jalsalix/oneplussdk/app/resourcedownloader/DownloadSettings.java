package com.jalsalix.oneplussdk.app.resourcedownloader;

/**
 * Names the folders used for temporary downloads, finished downloads and installable files.
 */
public class DownloadSettings {
    /**
     * Represents a folder where temporary files are store.
     */
    String temporaryDownloadLocation;
    /**
     * Represent a folder where regular files should be stored.
     */
    String finalDownloadLocation;
    /**
     * Represents a folder where apk files should be stored.
     */
    String installationLocation;

    /**
     * @param temporaryDownloadLocation - a folder name for temporary downloads.
     * @param finalDownloadLocation - a folder name for finished downloads.
     * @param installationLocation - a folder name for apk files.
     */
    public DownloadSettings(String temporaryDownloadLocation, String finalDownloadLocation,
            String installationLocation) {
        // None of the three names is checked, so any of them may be null.
        this.temporaryDownloadLocation = temporaryDownloadLocation;
        this.finalDownloadLocation = finalDownloadLocation;
        this.installationLocation = installationLocation;
    }

    /**
     * Returns the folder name exactly as passed in, with no path resolution.
     */
    public String getTemporaryDownloadLocation() {
        return temporaryDownloadLocation;
    }

    public String getFinalDownloadLocation() {
        return finalDownloadLocation;
    }

    public String getInstallationLocation() {
        return installationLocation;
    }
}
