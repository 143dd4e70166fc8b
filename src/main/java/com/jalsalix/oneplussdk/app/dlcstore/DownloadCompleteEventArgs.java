/*
 * Read-only event payload naming the content package whose download finished, delivered through
 * onDownloadComplete; toString includes the package for logging.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class DownloadCompleteEventArgs {
    private ContentPackage contentPackage;

    public DownloadCompleteEventArgs(ContentPackage contentPackage) {
        this.contentPackage = contentPackage;
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    @Override
    public String toString() {
        return "DownloadCompleteEventArgs{" +
                "contentPackage=" + contentPackage +
                '}';
    }
}
