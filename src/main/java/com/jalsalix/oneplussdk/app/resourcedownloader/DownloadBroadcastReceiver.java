/*
 * On each DownloadManager completion broadcast, lists the STARTED tickets and discards the list;
 * listing runs every stored ticket through the processor. The null delegate is used only if no
 * downloader exists yet.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    public DownloadBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ResourceDownloader downloader = DefaultResourceDownloader.getInstance(context, null);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            downloader.getDownloadTickets(DownloadStatus.STARTED);
        }
    }
}
