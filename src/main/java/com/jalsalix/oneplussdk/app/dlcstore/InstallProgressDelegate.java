/*
 * Callbacks reporting download and install outcomes, each given a sender and an event payload.
 * DefaultDLCStore calls onDownloadError itself.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public interface InstallProgressDelegate {
    void onInstallationComplete(Object sender, InstallationCompleteEventArgs installationCompleteEventArgs);

    void onDownloadComplete(Object sender, DownloadCompleteEventArgs downloadCompleteEventArgs);
    void onDownloadError(Object sender, DownloadErrorEventArgs downloadErrorEventArgs);

    void onInstallationError(Object o, InstallErrorEventArgs installErrorEventArgs);
}
