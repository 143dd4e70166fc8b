package com.jalsalix.plusgps.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * Asks whether to download all the user's runs from the server; OK has SyncRunsService load them
 * (it sends load_all_runs_action when done).
 */
public class LoadAllRunsDialog {

    private final Activity activity;

    public LoadAllRunsDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param screen the screen it is shown from ("history", "settings"), for tracking
     */
    public void show(final String screen) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.loading_all_runs)
                .setMessage(R.string.load_all_runs_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackManager.getInstance(activity).trackLink(screen + ">load_all_runs");
                        Intent intent = new Intent(activity, SyncRunsService.class);
                        intent.setAction(SyncRunsService.LOAD_ALL_RUNS_ACTION);
                        activity.startService(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
