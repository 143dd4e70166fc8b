/*
 * Holds the process-wide ResourceDownloader and builds it on first use. The parts are the client's
 * download settings, the system DownloadManager, an SQLite ticket store, an MD5 checksum validator
 * and the given post-processing delegate. Later calls return the same instance and ignore their
 * context and delegate.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import com.jalsalix.oneplussdk.impl.OneNikeContext;

public abstract class DefaultResourceDownloader implements ResourceDownloader {

    private static ResourceDownloader resourceDownloader;

    public static ResourceDownloader getInstance(Context context, PostProcessingDelegate postProcessingDelegate) {
        if (resourceDownloader == null) {
            DownloadSettings downloadSettings = OneNikeContext.getInstance().getClientConfig().getDownloadSettings();
            // Every part is built from the application context, which outlives any caller's
            // activity or service.
            Context applicationContext = context.getApplicationContext();
            SQLiteDownloadTicketStorageHelper sqliteHelper = new SQLiteDownloadTicketStorageHelper(applicationContext);
            DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadHandler downloadHandler = new AndroidDownloadHandler(downloadManager, downloadSettings);
            ChecksumValidator checksumValidator = new MD5ChecksumValidator();
            DownloadTicketProcessor downloadTicketProcessor = new DownloadTicketProcessor(downloadHandler, checksumValidator, postProcessingDelegate);
            DownloadTicketStorage downloadTicketStorage = new SQLiteDownloadTicketStorage(sqliteHelper);
            DownloadBroadcastReceiver receiver = new DownloadBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The completion receiver is registered once, together with the instance, on the
            // application context, and it reaches this same instance through getInstance.
            applicationContext.registerReceiver(receiver, filter);
            resourceDownloader = new AndroidResourceDownloader(downloadTicketStorage, downloadHandler, downloadTicketProcessor);
        }
        return resourceDownloader;
    }
}
