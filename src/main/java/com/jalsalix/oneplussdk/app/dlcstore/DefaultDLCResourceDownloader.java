/*
 * Builds, once per process, the ResourceDownloader used for content packages. It wires together
 * Android's DownloadManager, a SQLite ticket store, MD5 checksum checking and a download-complete
 * broadcast receiver. The abstract class only holds the static getInstance and the two static
 * fields it fills. The ticket processor is kept so that later calls can swap in a new
 * PostProcessingDelegate.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import com.jalsalix.oneplussdk.app.resourcedownloader.AndroidDownloadHandler;
import com.jalsalix.oneplussdk.app.resourcedownloader.AndroidResourceDownloader;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadBroadcastReceiver;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadSettings;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadTicketProcessor;
import com.jalsalix.oneplussdk.app.resourcedownloader.MD5ChecksumValidator;
import com.jalsalix.oneplussdk.app.resourcedownloader.PostProcessingDelegate;
import com.jalsalix.oneplussdk.app.resourcedownloader.ResourceDownloader;
import com.jalsalix.oneplussdk.app.resourcedownloader.SQLiteDownloadTicketStorage;
import com.jalsalix.oneplussdk.app.resourcedownloader.SQLiteDownloadTicketStorageHelper;
import com.jalsalix.oneplussdk.impl.OneNikeContext;

public abstract class DefaultDLCResourceDownloader implements ResourceDownloader {

    /**
     * Both fields are set together on the first getInstance call, so downloadTicketProcessor is
     * non-null whenever resourceDownloader is, which the else branch relies on.
     */
    private static ResourceDownloader resourceDownloader;
    private static DownloadTicketProcessor downloadTicketProcessor;
    /**
     * Built on the first call and reused afterwards. Later calls ignore their context but hand
     * their delegate to the processor, so the latest caller's PostProcessingDelegate receives the
     * download results.
     */
    public static ResourceDownloader getInstance(Context context,
                                                  PostProcessingDelegate postProcessingDelegate){
        if(resourceDownloader == null) {
            DownloadSettings downloadSettings = OneNikeContext.getInstance().getClientConfig().getDownloadSettings();
            // Everything built here lives in static fields, so it uses the application context
            // rather than the caller's, which could be a short-lived Activity.
            Context applicationContext = context.getApplicationContext();
            SQLiteDownloadTicketStorageHelper sqLiteDownloadTicketStorageHelper = new SQLiteDownloadTicketStorageHelper(applicationContext);
            DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // This one handler is shared by the ticket processor and by AndroidResourceDownloader.
            AndroidDownloadHandler androidDownloadHandler = new AndroidDownloadHandler(downloadManager, downloadSettings);
            MD5ChecksumValidator md5ChecksumValidator = new MD5ChecksumValidator();
            downloadTicketProcessor = new DownloadTicketProcessor(androidDownloadHandler, md5ChecksumValidator, postProcessingDelegate);
            SQLiteDownloadTicketStorage sqLiteDownloadTicketStorage = new SQLiteDownloadTicketStorage(sqLiteDownloadTicketStorageHelper);
            DownloadBroadcastReceiver receiver = new DownloadBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // This is the action DownloadManager broadcasts when a download finishes. The receiver
            // is registered only once, on the application context, when the singleton is built.
            intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            applicationContext.registerReceiver(receiver, intentFilter);
            resourceDownloader = new AndroidResourceDownloader(sqLiteDownloadTicketStorage, androidDownloadHandler, downloadTicketProcessor);
        } else {
            downloadTicketProcessor.setPostProcessingDelegate(postProcessingDelegate);
        }
        return resourceDownloader;
    }
}
