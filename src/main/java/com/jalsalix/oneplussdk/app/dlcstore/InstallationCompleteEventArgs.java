/*
 * Read-only payload for onInstallationComplete, giving the installed package and the install
 * location as a string.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class InstallationCompleteEventArgs {
    private ContentPackage contentPackage;
    private String contentInstallLocation;

    public InstallationCompleteEventArgs(ContentPackage contentPackage, String contentInstallLocation) {
        this.contentPackage = contentPackage;
        this.contentInstallLocation = contentInstallLocation;
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    public String getContentInstallLocation() {
        return contentInstallLocation;
    }
}
