/*
 * Logs the user out, first offering to sync runs that are still pending. The constructor binds to
 * the run sync service through the application. doLogout either starts the task at once or asks
 * the user; on yes it starts a sync whose listener shows a progress dialog and, if no runs are
 * left pending when the sync ends, starts the task. The background step waits for any running sync
 * to stop, unbinds, and then runs the logout process. On completion that process cancels the run
 * reminder, reopens the main screen with a welcome flag and updates the auto-sync state.
 */
package com.jalsalix.plusgps.logout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.oneplus.activity.LogoutProcess;
import com.jalsalix.plusgps.receiver.CoachReminderReceiver;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

public class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
    static final String TAG = LogoutAsyncTask.class.getSimpleName();

    private TrackManager trackManager;

    Activity context;
    RunProvider runProvider;
    SyncRunsService syncService;
    /**
     * A single instance, so the listener that doLogout adds is the same one that unbindService
     * removes.
     */
    SyncServiceListener syncServiceListener = new SyncServiceListener();
    /**
     * Set by unbindService, which runs on the background thread from doInBackground as well as on
     * the UI thread.
     */
    private volatile boolean released;

    public LogoutAsyncTask(Activity context) {
        trackManager = TrackManager.getInstance(context);
        runProvider = RunProvider.getInstance(context);
        this.context = context;

        initService();
    }

    public void initService() {
        // A released task is not bound again, so nothing is left to unbind it.
        if (!released) {
            ((NikePlusGPSApplication) context.getApplication()).bindToService(context, syncServiceConnection);
        }
    }
    /**
     * The given service is used until onServiceConnected replaces it with the bound one.
     */
    public LogoutAsyncTask(Activity context, SyncRunsService service) {
        this(context);
        this.syncService = service;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
    	// Polls once a second. The loop also ends when no service is connected or the thread is
    	// interrupted, and logout goes ahead in every case.
    	while (syncService != null && syncService.isSyncing()) {
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
    	}
        unbindService();

        logout();
        return null;
    }

    private ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the UI thread, while doInBackground reads this field from the background
            // thread.
            syncService = (SyncRunsService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            syncService = null;
        }
    };

    private final class SyncServiceListener implements SyncRunsService.OnChangedListener {
        ProgressDialog syncDialog;

        @Override
        public void onChanged() {
            // ignore run change
        }

        @Override
        public void onStart() {
            Log.w(TAG, "SYNC STARTED");
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is indeterminate and cancelable; cancelling it runs no code in
                    // this class, so the sync and listener stay active.
                    syncDialog = ProgressDialog.show(context, "", context.getString(R.string.summary_syncing), true, true);
                }
            });
        }

        @Override
        public void onError() {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.logout_sync_service_error), Toast.LENGTH_LONG).show();
                    if (syncDialog != null && syncDialog.isShowing()) {
                        syncDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onEnd() {

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (syncDialog != null && syncDialog.isShowing()) {
                        syncDialog.dismiss();
                    }

                    // Checked again after the sync: if runs are still pending, the logout is
                    // dropped and the service is unbound, so the user stays logged in.
                    if (!runProvider.hasPendingRuns()) {
                        logoutWithDialog();
                    } else {
                        unbindService();
                    }
                }
            });
        }

        @Override
        public void onAchievementsReceived(Run run) {

        }
    }

    private void unbindService() {
        // Marked before unbinding so that a later initService call does not bind again. Any
        // exception, such as unbinding a connection that is not bound, is logged and ignored.
        released = true;
        try {
            if (syncService != null) {
                syncService.removeOnChangeListener(syncServiceListener);
            }
            context.unbindService(syncServiceConnection);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void doLogout() {
        // Without pending runs the task starts at once. Otherwise, yes syncs first, no logs out
        // without syncing, and cancel or a missing connection only unbinds.
        if (runProvider.hasPendingRuns()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.logout_pending_runs_1)
                    .setTitle(context.getString(R.string.logout_pending_runs_title))
                    .setPositiveButton(R.string.logout_pending_runs_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (Connectivity.isConnected(context)) {
                                syncService.addOnChangeListener(syncServiceListener);
                                syncService.sync();
                            } else {
                                Toast.makeText(context, context.getString(R.string.logout_no_connection), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                unbindService();
                            }
                        }
                    }).setNegativeButton(R.string.logout_pending_runs_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    logoutWithDialog();

                }
            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    unbindService();
                }
            }).create().show();
        } else {
            logoutWithDialog();
        }
    }

    /**
     * Called from doInBackground, so the logout process is started off the UI thread.
     */
    private void logout() {
        trackManager.trackPage("logout");
        new LogoutProcess(context).start(new LogoutProcess.TaskCompleteListener() {

            @Override
            public void onError(LogoutProcess.Task task, Exception e) {
                Log.e(TAG, "An error ocurred trying to logout the current user: " + e.getMessage());
            }

            @Override
            public void onComplete(LogoutProcess.Task task) {
                CoachReminderReceiver.cancelRunReminder(context);
                showWelcome();
                handleSyncService(false);
            }
        });
    }

    final void showWelcome() {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        // CLEAR_TOP removes activities above an existing MainFragmentActivity in the task, and
        // this activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WELCOME", true);
        context.startActivity(intent);
        context.finish();

    }

    final void handleSyncService(boolean enableImmediately) {
        ((NikePlusGPSApplication)context.getApplication()).handleAutoSyncServiceState(enableImmediately);
    }

    final void logoutWithDialog() {
        // AsyncTask.execute must be called on the UI thread and only once per instance; a second
        // call throws IllegalStateException. Both callers here run on the UI thread.
        execute((Void) null);
    }
}
