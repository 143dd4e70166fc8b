/*
 * A snapshot of one package's download progress built by DefaultDLCStore.getProgress. The stage is
 * DOWNLOADING while the downloader reports STARTED and INSTALLING once it reports COMPLETED. The
 * percentage and byte counts are copied from the downloader's progress entry. Values are set only
 * in the constructor.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class DownloadUpdateProgressInfo {

    /**
     * These four fields have package access, so code in this package can read them without the
     * getters.
     */
    UpdateProgressStage updateProgressStage;
    long progressPercentage;
    long bytesReceived;
    long totalBytesToReceive;
    private ContentPackage contentPackage;

    public DownloadUpdateProgressInfo(ContentPackage contentPackage, UpdateProgressStage updateProgressStage,
                                      long progressPercentage, long bytesReceived, long totalBytesToReceive) {
        this.contentPackage = contentPackage;
        this.updateProgressStage = updateProgressStage;
        this.progressPercentage = progressPercentage;
        this.bytesReceived = bytesReceived;
        this.totalBytesToReceive = totalBytesToReceive;
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    public long getProgressPercentage() {
        return progressPercentage;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getTotalBytesToReceive() {
        return totalBytesToReceive;
    }

    public UpdateProgressStage getUpdateProgressStage() {
        return updateProgressStage;
    }

    @Override
    public String toString() {
        return "DownloadUpdateProgressInfo{" +
                "contentPackage=" + contentPackage +
                ", progressPercentage=" + progressPercentage +
                ", bytesReceived=" + bytesReceived +
                ", totalBytesToReceive=" + totalBytesToReceive +
                ", updateProgressStage=" + updateProgressStage +
                '}';
    }
}
