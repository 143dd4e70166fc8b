/*
 * Read-only payload for onInstallationError, naming the package, an InstallErrorType and a
 * message. Unlike the download error payload, it does not override toString.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class InstallErrorEventArgs {
    private ContentPackage contentPackage;
    private InstallErrorType installErrorType;
    private String errorMessage;

    public InstallErrorEventArgs(ContentPackage contentPackage, InstallErrorType installErrorType, String errorMessage) {
        this.contentPackage = contentPackage;
        this.installErrorType = installErrorType;
        this.errorMessage = errorMessage;
    }


    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    public InstallErrorType getInstallErrorType() {
        return installErrorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
