/*
 * Relays sync service events to a SummaryBase by posting each one to the main looper, so that the
 * summary's run and views are touched on the main thread. A sync start switches the icon to
 * spinning unless the run is already synced. A sync end marks the run as tracked, resets the sync
 * status and rebuilds the map when it was manually changed. An error only rebuilds the map, and
 * received achievements reload the run.
 */
package com.jalsalix.plusgps.summary;

import android.os.Handler;
import android.os.Looper;

import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.temp.Log;

class SyncChangedListener implements SyncRunsService.OnChangedListener {
    Handler handler;
    final SummaryBase summary;

    SyncChangedListener(SummaryBase summary) {
        this.summary = summary;
        // The handler is bound to the main looper, so every posted runnable runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onStart() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Log.w(SummaryBase.TAG, "RUN - SYNC STARTED ");
                // An already synced run keeps its settled icon.
                if (!SyncChangedListener.this.summary.run.isSynced()) {
                    SyncChangedListener.this.summary.changeSyncStatus(true);
                }
            }
        });
    }

    @Override
    public void onEnd() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Log.w(SummaryBase.TAG, "RUN - SYNC ENDED ");
                if (!SyncChangedListener.this.summary.runWasTrackedAsSynced) {
                    SyncChangedListener.this.summary.runWasTrackedAsSynced = true;
                }
                SyncChangedListener.this.summary.changeSyncStatus(false);
                SyncChangedListener.this.summary.updatedMap();
            }
        });
    }

    @Override
    public void onError() {
        // Posted to the main thread, like the other callbacks.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SyncChangedListener.this.summary.updatedMap();
            }
        });
    }

    @Override
    public void onAchievementsReceived(Run run) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SyncChangedListener.this.summary.refreshRun();
            }
        });
    }
}
