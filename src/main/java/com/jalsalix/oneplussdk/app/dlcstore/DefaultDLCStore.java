/*
 * Keeps a local SQLite-backed catalogue of downloadable content packages and their manifest, and
 * starts and tracks downloads of those packages. updateStore pulls the manifest and package list
 * from the injected services and writes each one into storage, trying an update first and falling
 * back to an insert. The query methods read stored ContentPackageInfo rows, turn them into
 * ContentPackage objects through the info processor, and filter or inspect the result. Download
 * calls look up the shared downloader with a new post-processing delegate that wraps the caller's
 * InstallProgressDelegate and the package storage, so updateStore must have stored a package
 * before it can be downloaded.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadErrorType;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadOptions;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadProgressUpdateInfo;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadSettings;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadStatus;
import com.jalsalix.oneplussdk.app.resourcedownloader.PostProcessingDelegate;
import com.jalsalix.oneplussdk.app.resourcedownloader.ResourceDownloader;
import com.jalsalix.oneplussdk.app.resourcedownloader.ResourceDownloaderException;
import com.jalsalix.oneplussdk.impl.OneNikeContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class DefaultDLCStore implements DLCStore {

    public static final String TAG = "DefaultDLCStore";
    /**
     * Cached single instance. It is created on the first getInstance call, and later calls return
     * it without using their arguments.
     */
    private static DefaultDLCStore defaultDLCStore;
    private Context context;
    private DownloadSettings downloadSettings;
    private ManifestService manifestService;
    private ContentPackageService contentPackageService;
    private ManifestStorage manifestStorage;
    private ContentPackageStorage contentPackageStorage;
    private PostProcessingDelegate postProcessingDelegate;
    /**
     * Reassigned by every startOrResumePackageUpdate and getProgress call, and by
     * setResourceDownloader.
     */
    private ResourceDownloader resourceDownloader;
    private ContentPackageInfoProcessor contentPackageInfoProcessor;
    /**
     * One helper is shared by both SQLite storages built in the constructor.
     */
    private SQLiteDLCStoreStorageHelper sqLiteDLCStoreStorageHelper;

    public DefaultDLCStore(Context context, DownloadSettings downloadSettings, ManifestService manifestService, ContentPackageService contentPackageService){
        this.context = context;
        this.downloadSettings = downloadSettings;
        this.manifestService = manifestService;
        this.contentPackageService = contentPackageService;
        // The helper is built first because both storages below are constructed with it.
        sqLiteDLCStoreStorageHelper = new SQLiteDLCStoreStorageHelper(context);
        contentPackageStorage = new SQLiteContentPackageStorage(sqLiteDLCStoreStorageHelper);
        manifestStorage = new SQLiteManifestStorage(sqLiteDLCStoreStorageHelper);
        contentPackageInfoProcessor = new DefaultContentPackageInfoProcessor(resourceDownloader);
    }


    /**
     * Returns an instance of the DLCStore
     * @return {@link com.jalsalix.oneplussdk.app.dlcstore.DefaultDLCStore} The Instance of the DLCStore.
     */
    public static  DefaultDLCStore getInstance(Context context) {
        // Services and settings are read from the shared context on every call, but only the first
        // call's values reach the constructor.
        ManifestService manifestService = OneNikeContext.getInstance().getUser().getManifestService();
        ContentPackageService contentPackageService = OneNikeContext.getInstance().getUser().getContentPackageService();
        DownloadSettings downloadSettings = OneNikeContext.getInstance().getClientConfig().getDownloadSettings();
        if (defaultDLCStore == null) {
            // The application context is stored so that the long-lived instance does not keep the
            // caller's own context.
            defaultDLCStore = new DefaultDLCStore(context.getApplicationContext(), downloadSettings, manifestService, contentPackageService);
        }
        return defaultDLCStore;
    }

    @Override
    public void updateStore(UpdateStoreDelegate updateStoreDelegate) {
        // isStorageUpdated becomes true when any package row is updated or inserted;
        // isStorageFailed becomes true when a row is neither.
        Boolean isStorageUpdated = false;
        boolean isStorageFailed = false;
        ManifestInfo manifestInfo = manifestService.getManifestInfo();
        List<ContentPackageInfo> contentPackageInfoList = contentPackageService.getContentPackagesInfo();

        // Validate.notNull throws NullPointerException with this message, so a null from either
        // service ends the call before storage is touched and before any delegate callback.
        Validate.notNull(manifestInfo, "unable to load manifest service");
        Validate.notNull(contentPackageInfoList, "unable to load content package service");

        // The manifest is upserted: update first, insert only when update reports false. The
        // insert result is ignored, so a manifest write failure does not change the outcome
        // reported below.
        if(!manifestStorage.update(manifestInfo)) {
            manifestStorage.insert(manifestInfo);
        }

        for(ContentPackageInfo contentPackageInfo : contentPackageInfoList){
            // An insert counts as success only when it returns a value above zero.
            if(contentPackageStorage.update(contentPackageInfo)){
                isStorageUpdated = true;
            } else if (contentPackageStorage.insert(contentPackageInfo) > 0) {
                isStorageUpdated = true;
            } else {
                isStorageFailed = true;
            }
        }

        // Completion needs at least one written row and no failed row. For example, an empty
        // package list reports an error, and so do three packages where one insert returns 0.
        if(isStorageUpdated && !isStorageFailed) {
            updateStoreDelegate.onUpdateCheckComplete(this, new UpdateCheckCompleteEventArgs(true));
        }
        else{
            updateStoreDelegate.onUpdateCheckError(this, new UpdateCheckErrorEventArgs(UpdateErrorType.RESOURCE_ERROR, "Falied to update manifest/content package"));
        }
    }

    @Override
    public void startOrResumePackageUpdate(ContentPackage contentPackage, InstallProgressDelegate installProgressDelegate) {

        String installationLocation = getPackageInstallationLocation(contentPackage);
        // For example, a final download location of /dl and content id abc give /dl/abc.zip.
        String downloadFilePath = downloadSettings.getFinalDownloadLocation() + "/" + contentPackage.getContentId() + ".zip";

        Log.d("startOrResumePackageUpdate","downloadFilePath " + downloadFilePath);
        Log.d("startOrResumePackageUpdate","installationLocation " + installationLocation);

        // A new delegate replaces the field on each call, tying post-processing to this caller's
        // InstallProgressDelegate.
        postProcessingDelegate = new DLCStorePostProcessDelegate(installProgressDelegate, contentPackageStorage);
        // The stored row supplies the download URL, so the package must already be in storage,
        // which updateStore provides.
        ContentPackageInfo contentPackageInfo = contentPackageStorage.read(contentPackage.getContentId(), contentPackage.getLocale());
        // The downloader is looked up after the delegate is built because the delegate is passed
        // into the lookup.
        resourceDownloader   = DefaultDLCResourceDownloader.getInstance(context, postProcessingDelegate);

        // A download that cannot start is reported to the delegate as a download error.
        try {
            resourceDownloader.startDownload(downloadFilePath, contentPackageInfo.getUrl(), new DownloadOptions(false, null, null));
        } catch (ResourceDownloaderException e) {
            Log.e(TAG, "Unable to download content file " + e);
            // The download error carries type RESOURCE_ERROR and the exception's message, which
            // may be null.
            installProgressDelegate.onDownloadError(this, new DownloadErrorEventArgs(contentPackage, DownloadErrorType.RESOURCE_ERROR, e.getMessage()));
        }
    }

    @Override
    public List<ContentPackage> getStorePackages(PackageStatus packageStatus) {
        // All stored rows are read. The two loops that follow only log for debugging.
        List<ContentPackageInfo> contentPackageInfoList = contentPackageStorage.readAll();
        Log.d("contentPackageInfoList size", "" + contentPackageInfoList.size());
        for(ContentPackageInfo contentPackageInfo : contentPackageInfoList) {
            Log.d("contentPackageInfo ", "" + contentPackageInfo);
        }

        List<ContentPackage> contentPackageList = new ArrayList<ContentPackage>();
        // Each row is processed into a ContentPackage and kept only when its status is the
        // requested enum value. The result is a new list, empty when nothing matches.
        for(ContentPackageInfo contentPackageInfo : contentPackageInfoList){
            ContentPackage contentPackage = contentPackageInfoProcessor.process(contentPackageInfo);
            if(contentPackage.getPackageStatus() == packageStatus){
                contentPackageList.add(contentPackage);
            }
        }
        return contentPackageList;
    }

    @Override
    public DownloadUpdateProgressInfo getProgress(ContentPackage contentPackage, InstallProgressDelegate installProgressDelegate) {
        // The delegate and downloader are rebound exactly as in startOrResumePackageUpdate, using
        // the caller's InstallProgressDelegate.
        postProcessingDelegate = new DLCStorePostProcessDelegate(installProgressDelegate, contentPackageStorage);
        resourceDownloader = DefaultDLCResourceDownloader.getInstance(context, postProcessingDelegate);

        ContentPackageInfo contentPackageInfo = contentPackageStorage.read(contentPackage.getContentId(), contentPackage.getLocale());

        DownloadUpdateProgressInfo downloadUpdateProgressInfo = null;
        // Progress is asked for one URL, the stored package URL, and only the first returned entry
        // is read.
        List<Uri> authorities = new ArrayList<Uri>();
        authorities.add(contentPackageInfo.getUrl());
        List<DownloadProgressUpdateInfo>  downloadProgressUpdateInfoList = resourceDownloader.getDownloadTicketProgress(authorities);
        DownloadProgressUpdateInfo downloadProgressUpdateInfo = downloadProgressUpdateInfoList.get(0);
        // STARTED maps to the DOWNLOADING stage and COMPLETED to INSTALLING, each copying
        // percentage and byte counts. Any other status leaves the result null.
        if (downloadProgressUpdateInfo.getDownloadStatus() == DownloadStatus.STARTED) {
            downloadUpdateProgressInfo = new DownloadUpdateProgressInfo(contentPackage, UpdateProgressStage.DOWNLOADING,
                    downloadProgressUpdateInfo.getProgressPercentage(), downloadProgressUpdateInfo.getBytesReceived(), downloadProgressUpdateInfo.getTotalBytesToReceive());
        } else if (downloadProgressUpdateInfo.getDownloadStatus() == DownloadStatus.COMPLETED) {
            downloadUpdateProgressInfo = new DownloadUpdateProgressInfo(contentPackage, UpdateProgressStage.INSTALLING,
                    downloadProgressUpdateInfo.getProgressPercentage(), downloadProgressUpdateInfo.getBytesReceived(), downloadProgressUpdateInfo.getTotalBytesToReceive());
        }
        return downloadUpdateProgressInfo;
    }

    @Override
    public Boolean isUpdatePackageAvailable(ContentPackage contentPackage) {
        ContentPackageInfo contentPackageInfo = contentPackageStorage.read(contentPackage.getContentId(), contentPackage.getLocale());
        // The stored package URL, as a string, is passed as the manifest URL together with the
        // package locale; manifest storage decides the answer.
        return manifestStorage.isUpdatesAvailable(contentPackageInfo.getUrl().toString(), contentPackage.getLocale());
    }

    @Override
    public PackageStatus getPackageStatus(ContentPackage contentPackage) {
        ContentPackageInfo contentPackageInfo = contentPackageStorage.read(contentPackage.getContentId(), contentPackage.getLocale());
        // The status is derived the same way as in getStorePackages, but for one stored row.
        ContentPackage processedContentPackage = contentPackageInfoProcessor.process(contentPackageInfo);

        return processedContentPackage.getPackageStatus();
    }

    @Override
    public String getPackageInstallationLocation(ContentPackage contentPackage) {
        // For example, installation location /inst, id abc, locale en, and version 2 give
        // /inst/abc/en/2/, which ends with a slash.
        return downloadSettings.getInstallationLocation() + "/" + contentPackage.getContentId() + "/"
                + contentPackage.getLocale() + "/" + contentPackage.getVersion() + "/";
    }

    @Override
    public ContentPackageInfo getContentPackageInfo(ContentPackage contentPackage) {
        return contentPackageStorage.read(contentPackage.getContentId(), contentPackage.getLocale());
    }

    @Override
    public ContentPackageInfo getContentPackageByUrl(String url) {
        return contentPackageStorage.readByUrl(url);
    }

    /**
     * This setter is package-private. Delegates built after a call to setContentPackageStorage use
     * the new storage.
     */
    void setManifestStorage(ManifestStorage manifestStorage)  {
        this.manifestStorage = manifestStorage;
    }

    void setContentPackageStorage(ContentPackageStorage contentPackageStorage) {
        this.contentPackageStorage = contentPackageStorage;
    }

    /**
     * A downloader set here is replaced by the next startOrResumePackageUpdate or getProgress
     * call.
     */
    public void setResourceDownloader(ResourceDownloader resourceDownloader) {
        this.resourceDownloader = resourceDownloader;
    }

    public void setContentPackageInfoProcessor(ContentPackageInfoProcessor contentPackageInfoProcessor) {
        this.contentPackageInfoProcessor = contentPackageInfoProcessor;
    }

    /**
     * Later downloader lookups use this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
