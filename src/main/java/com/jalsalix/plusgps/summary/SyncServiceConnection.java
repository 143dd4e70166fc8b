/*
 * Binding callback for the sync service. On connect it takes the service from the local binder,
 * stores it in the summary and lets the summary start an after-run sync. On disconnect it clears
 * the reference.
 */
package com.jalsalix.plusgps.summary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.temp.Log;

class SyncServiceConnection implements ServiceConnection {
    final SummaryBase summary;

    SyncServiceConnection(SummaryBase summary) {
        this.summary = summary;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(SummaryBase.TAG, "Service connected");
        // The cast expects a LocalBinder whose service is a SyncRunsService; any other binder
        // throws here.
        this.summary.syncService = (SyncRunsService) ((LocalBinder) service).getService();
        this.summary.onSummaryServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.summary.syncService = null;
        Log.d(SummaryBase.TAG, "Service disconnected");
    }
}
