/*
 * Receives the resource downloader's completion and error callbacks for content packages and turns
 * them into InstallProgressDelegate events. Each callback looks up the stored ContentPackageInfo
 * by the download's url string and builds a ContentPackage for its latest version. On success it
 * reports INSTALLING and then unzips the file; on failure it reports NOT_INSTALLED along with the
 * error type and message.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.util.Log;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadCompleteInfo;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadErrorInfo;
import com.jalsalix.oneplussdk.app.resourcedownloader.PostProcessingDelegate;
import com.jalsalix.oneplussdk.impl.OneNikeContext;

public class DLCStorePostProcessDelegate implements PostProcessingDelegate {

    private ContentPackageStorage contentPackageStorage;
    private InstallProgressDelegate installProgressDelegate;

    public static final String TAG = "DLCStorePostProcessDelegate";

    public DLCStorePostProcessDelegate(InstallProgressDelegate installProgressDelegate, ContentPackageStorage contentPackageStorage) {
        this.installProgressDelegate = installProgressDelegate;
        this.contentPackageStorage = contentPackageStorage;

    }


    @Override
    public void onDownloadComplete(DownloadCompleteInfo downloadCompleteInfo)
    {
        Log.d(TAG, "onDownloadComplete, Url" + downloadCompleteInfo.getResourceUrl());
        // The storage must hold a row for this url, because the result is used without a null
        // check.
        ContentPackageInfo contentPackageInfo = this.contentPackageStorage.readByUrl(downloadCompleteInfo.getResourceUrl().toString());
        // The target folder is the installation root, then content id, locale and latest version.
        // For example, root "/dlc", id "fuel", locale "en-US" and version "3" give
        // "/dlc/fuel/en-US/3/".
        String destination = OneNikeContext.getInstance().getClientConfig().getDownloadSettings().getInstallationLocation() + "/"
                + contentPackageInfo.getContentId() + "/" + contentPackageInfo.getLocale() + "/" + contentPackageInfo.getLatestVersion()+ "/";
        ContentPackage contentPackage = new ContentPackage(contentPackageInfo.getContentId(),
                PackageStatus.INSTALLING, contentPackageInfo.getLatestVersion(), contentPackageInfo.getLocale(), contentPackageInfo.getUrl());

        // The download-complete event goes out before the unzip starts, so listeners see
        // INSTALLING before any result from UnzipManager.
        installProgressDelegate.onDownloadComplete(this,
                new DownloadCompleteEventArgs(contentPackage));
        UnzipManager unzipManager = new UnzipManager(downloadCompleteInfo.getDownloadFilePath(), destination);
        unzipManager.unzipAndDeleteZipFileAndNotify(contentPackageInfo, installProgressDelegate);

    }

    @Override
    public void onDownloadErrored(DownloadErrorInfo downloadErrorInfo)
    {
        Log.d(TAG, "onDownloadErrored");
        ContentPackageInfo contentPackageInfo = this.contentPackageStorage.readByUrl(downloadErrorInfo.getResourceUrl().toString());
        // A failed download is reported as NOT_INSTALLED whatever version is already installed.
        ContentPackage contentPackage = new ContentPackage(
                contentPackageInfo.getContentId(), PackageStatus.NOT_INSTALLED,
                contentPackageInfo.getLatestVersion(), contentPackageInfo.getLocale(), contentPackageInfo.getUrl());

        DownloadErrorEventArgs downloadErrorEventArgs = new DownloadErrorEventArgs(
                contentPackage, downloadErrorInfo.getErrorType(), downloadErrorInfo.getErrorMessage());

        installProgressDelegate.onDownloadError(this, downloadErrorEventArgs);
    }
}
