/*
 * Shows the user's runs on two pager pages, a list and a graph, and handles syncing and deleting
 * them. onCreateView looks up the provider singletons and views. onViewCreated restores the
 * selected page and calls init, which builds the pages, tabs and sync button and binds to
 * SyncRunsService. onResume registers a broadcast receiver, binds if no binding is held and
 * reloads the runs; onPause releases both. Sync-service callbacks, the broadcast, activity results
 * and finished deletes all end in fetchRuns, which stores the new run list and passes it to both
 * pages through initFragments.
 */
package com.jalsalix.plusgps.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.activity.ActivityGraph;
import com.jalsalix.plusgps.activity.ActivityList;
import com.jalsalix.plusgps.activity.FixedIconTabsAdapter;
import com.jalsalix.plusgps.activity.FixedTabsView;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.ServerRunProvider;
import com.jalsalix.plusgps.gui.FixedViewPager;
import com.jalsalix.plusgps.manual.ManualEntryActivity;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.oneplus.activity.LoginActivity;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.plusgps.util.MemoryAllocatedLogger;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one shared runsList that the list page and the graph page both display, so they always
 * show the same data set after each fetch.
 */
public class ActivitiesFragment extends RoboSpiceBaseFragment {
    static final String TAG = ActivitiesFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the selected page index and onViewCreated
     * reads it back.
     */
    private static final String CURRENT_FRAGMENT = "currentFragment";
    /**
     * Pager index of the list page; the graph page is always at LIST_FRAGMENT + 1, matching the
     * order in which setupFragments fills the fragments list.
     */
    private static final int LIST_FRAGMENT = 0;

    private FixedViewPager contentViewPager;
    private Button syncButton;
    RelativeLayout syncBar;
    private TextView numberRunsText;
    private ActivityList activityList;
    private ActivityGraph activityGraph;
    private ArrayList<Fragment> fragments;
    private FixedTabsView fixedTabsView;
    /**
     * Selected page index, starting at the list page, updated by the tab listener, saved across
     * recreation and applied to the pager in initViewPager.
     */
    int currentFragment = LIST_FRAGMENT;
    protected Animation animateInBottom;
    protected Animation animateOutBottom;
    /**
     * Set when the service connects and set to null on disconnect or in onPause, so every use of
     * it checks for null first.
     */
    SyncRunsService syncService;
    /**
     * Becomes true as soon as a bind is requested, before the connection arrives; onResume uses it
     * to avoid a second bind and onPause to decide whether to unbind.
     */
    boolean syncServiceBound;
    NslDao nslDao;
    private RunProvider runProvider;
    private Unit unit;
    private RelativeLayout activitesRootParent;
    /**
     * Static, so one loading dialog is shared by every instance of this class; fetchRuns dismisses
     * any dialog still showing before it creates a new one.
     */
    static ProgressDialog progressDialog;
    private ProgressDialog deleteProgressDialog;
    private ProfileDao profileDao;
    private DataBaseRunProvider mDatabaseRunProvider;
    private ProfileProvider profileProvider;
    private CoachProvider coachProvider;
    private NotificationsProvider notificationsProvider;
    /**
     * Result of the last successful fetch; both stay null until the first response arrives.
     */
    Runs runs;
    List<Run> runsList;
    TrackManager trackManager;

    /**
     * Each service callback reposts its work to the main-looper handler, so changes to the views
     * run on the main thread whichever thread the service calls from.
     */
    private final class SyncServiceListener implements SyncRunsService.OnChangedListener {
        @Override
        public void onChanged() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any change reported by the service triggers a full reload of the run list.
                    fetchRuns();
                }
            });
        }

        @Override
        public void onAchievementsReceived(Run run) {
        }

        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks the sync button as busy while a sync runs.
                    changeSyncStatus(true);
                }
            });
        }

        @Override
        public void onEnd() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changeSyncStatus(false);
                }
            });
        }

        @Override
        public void onError() {
        }
    }

    SyncServiceListener syncServiceListener = new SyncServiceListener();
    /**
     * Bound to the main looper, so the sync-bar timer and the posted reloads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hides the sync bar; showUnsyncedRuns schedules it 5000 ms after the bar is shown.
     */
    private Runnable removeSyncBarTimer = new Runnable() {

        @Override
        public void run() {
            // The bar may already be hidden when the timer runs. The visibility check turns such
            // runs into no-ops instead of replaying the out animation on a hidden bar.
            if (syncBar.getVisibility() == View.VISIBLE) {
                syncBar.setVisibility(View.GONE);
                syncBar.startAnimation(animateOutBottom);
            }
        }

    };
    /**
     * Passed to the list page in setupFragments so that a delete chosen in the list reaches
     * deleteRun here.
     */
    ActivityList.OnDeleteRunListener deleteRunListener = new ActivityList.OnDeleteRunListener() {
        @Override
        public void onDelete(Run run) {
            deleteRun(run);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * onCreateView will be called and will initialise all the variables needed,
     * however the content of these will be loaded on the onViewCreated which
     * will be called immediately after this one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activities, container, false);

        // Each provider is a process-wide instance obtained through getInstance with the hosting
        // activity.
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        nslDao = NslDao.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        coachProvider = CoachProvider.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        mDatabaseRunProvider = DataBaseRunProvider.getInstance(getActivity());

        fragments = new ArrayList<Fragment>();
        syncBar = (RelativeLayout) rootView.findViewById(R.id.sync_bar);
        numberRunsText = (TextView) rootView.findViewById(R.id.sync_number_runs_text);
        syncButton = (Button) rootView.findViewById(R.id.sync_button);
        fixedTabsView = (FixedTabsView) rootView.findViewById(R.id.fixed_icon_tabs);
        contentViewPager = (FixedViewPager) rootView.findViewById(R.id.pager);
        activitesRootParent = (RelativeLayout) rootView.findViewById(R.id.activities_root_parent);

        animateInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_in_bottom);
        animateOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_out_bottom);

        // Remembered so that onResume can spot a change of distance unit made elsewhere, for
        // example in preferences, and refresh the pages.
        unit = profileDao.getDistanceUnit();

        return rootView;
    }

    /**
     * This is called immediately after the onCreateView, at this point the
     * fragment is ready to have data added to all its controls.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the page selected before recreation; it must be set before init so that
        // initViewPager opens on it.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_FRAGMENT)) {
            currentFragment = savedInstanceState.getInt(CURRENT_FRAGMENT);
        }

        trackManager.trackPage("history");
        MemoryAllocatedLogger.logHeap(getClass());

        // init needs the views found in onCreateView and the restored currentFragment, so it runs
        // last.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "RESUME");
        Log.d(TAG, "State: onResume");
        ((NikePlusGPSApplication) activity.getApplication()).activityOnResume(TAG);
        // Reloads the runs when the "load_all_runs_action" broadcast arrives; onPause unregisters
        // the receiver.
        activity.registerReceiver(loadRunsReceiver, new IntentFilter("load_all_runs_action"));
        // init already binds on first creation, so the first onResume after it skips this; later
        // resumes bind again after onPause has released the binding.
        if (!syncServiceBound) {
            syncServiceBound = true;
            ((NikePlusGPSApplication) activity.getApplication())
                    .bindToService(activity, syncServiceConnection);
        }

        // Enum values are compared by identity; if the unit differs, the current run list is
        // pushed to the pages again so they redraw in the new unit.
        if(unit != profileDao.getDistanceUnit()) {
            // reset the fragments as the distance unit might have changed
            initFragments();
        }

        // The runs are reloaded on every resume, so changes made while the fragment was paused
        // appear.
        fetchRuns();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the runs after any result, whatever the request or result code, because the
        // started screen may have added or changed runs.
        fetchRuns();
        Log.d("ActivitiesFragment","onActivityResultCalled");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_FRAGMENT, currentFragment);
    }

    /**
     * Loads the runs asynchronously through RunProvider; the response replaces runs and runsList
     * and refreshes both pages, while a failure only closes the dialog and keeps the previous
     * data.
     */
    final void fetchRuns() {
        // Closes a dialog left over from an earlier fetch, which may still be showing because
        // fetches can overlap.
        if (null != progressDialog && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        // The loading dialog appears only while the fragment is visible; background reloads stay
        // silent.
        if (isVisible()) {
            progressDialog = ProgressDialog.show(activity,
                    getString(R.string.activity_loading_runs_dialog1),
                    getString(R.string.activity_loading_runs_dialog2)
            );
        }

        runProvider.getRuns(new ResultListener<Runs>() {
            @Override
            public void onResponse(final Runs runs) {
                // The response can arrive after the activity is gone or finishing; touching
                // dialogs or pages then is skipped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // An exception from dismissing the dialog is reported to Crittercism and does not
                // stop the pages from being updated.
                try {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Crittercism.logHandledException(e);
                }
                ActivitiesFragment.this.runs = runs;
                // runsList is read from the response and shared by the list, the graph and
                // countUnsyncedRuns.
                ActivitiesFragment.this.runsList = ActivitiesFragment.this.runs.getRuns();
                initFragments();
            }

            @Override
            public void onFailure(int responseCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // On failure, runs and runsList keep their previous values.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The static dialog is dismissed and cleared so it does not outlive this fragment's
        // window.
        if (null != progressDialog && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Releases the drawables held by the view tree as the fragment is destroyed.
        ViewMemoryHelper.unbindDrawables(activitesRootParent);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        try {
            // The binding made in init or onResume is released even before it has connected.
            // Failures are logged so that the pause can still complete.
            if (syncServiceBound && null != syncServiceConnection) {
                // The listener is removed only if the connection has arrived; the unbind below
                // still runs when it has not.
                if (null != syncService) {
                    syncService.removeOnChangeListener(syncServiceListener);
                }
                activity.unbindService(syncServiceConnection);
                syncService = null;
                syncServiceBound = false;
            }
        } catch (Exception e) {
            // A failing unbind is logged so that the pause still completes and the receiver is
            // unregistered.
            Log.w(TAG, e.getMessage());
        }
        ((NikePlusGPSApplication) activity.getApplication()).activityOnPause();

        super.onPause();
        Log.d(TAG, "State: onPause");
        // Pairs with the registerReceiver call in onResume.
        activity.unregisterReceiver(loadRunsReceiver);
    }

    /**
     * Must run after the views are found: it builds the pages, then the tabs that show them, then
     * wires the sync button and starts the service binding.
     */
    private void init() {

        setupFragments();
        createTabs();

        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A logged-in user starts a sync if the service is connected; otherwise the login
                // screen opens instead.
                if (nslDao.isLoggedIn()) {
                    if (null != syncService) {
                        syncService.sync();
                    }
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            }

        });

        // start the sync service
        syncServiceBound = true;
        ((NikePlusGPSApplication) activity.getApplication())
                .bindToService(activity, syncServiceConnection);
    }

    /**
     * Hands the current run list to both pages and raises the sync bar when any run is unsynced;
     * callers only need runsList and both page fragments to be set.
     */
    final void initFragments() {
        // Set runs for list and graph
        activityList.setList(runsList);
        activityGraph.setList(runsList);

        // The bar is shown only when the count is above zero, so showUnsyncedRuns' hiding branch
        // is never reached from here.
        if (countUnsyncedRuns() > 0) {
            showUnsyncedRuns();
        }
    }

    /**
     * After recreation the pager's fragments still exist under their tags, so they are reused
     * instead of adding second copies; a missing fragment or one of the wrong type is replaced by
     * a new instance.
     */
    protected void setupFragments() {
        // Get or instantiate the list fragment
        final Fragment activityListFragment = getPagerFragmentManager()
                .findFragmentByTag(getFragmentName(LIST_FRAGMENT));

        Log.d(TAG, "Current activityListFragment: " + activityListFragment);
        if (null != activityListFragment && activityListFragment instanceof ActivityList) {
            activityList = (ActivityList) activityListFragment;
        } else {
            activityList = new ActivityList();
        }

        // The graph page is looked up by the next pager index.
        final Fragment activityGraphFragment = getPagerFragmentManager().findFragmentByTag(getFragmentName(LIST_FRAGMENT + 1));
        if (null != activityGraphFragment && activityGraphFragment instanceof ActivityGraph) {
            activityGraph = (ActivityGraph) activityGraphFragment;
        } else {
            activityGraph = new ActivityGraph();
        }

        // Set the on delete listener
        activityList.setOnDeleteListener(deleteRunListener);

        // Add the fragments to the list
        fragments = new ArrayList<Fragment>();
        // Order matters: index 0 is the list and index 1 the graph, matching LIST_FRAGMENT,
        // getFragmentName and the tab tracker names.
        fragments.add(activityList);
        fragments.add(activityGraph);

        // When runs were already fetched, for example on a recreation within this instance, the
        // new pages get them at once.
        if (null != runsList) {
            initFragments();
        }
    }

    /**
     * Nested fragments need the child fragment manager, which exists from Jelly Bean MR1 on; older
     * versions use the activity's manager.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private FragmentManager getPagerFragmentManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getChildFragmentManager();
        }
        return activity.getFragmentManager();
    }

    private String getFragmentName(final int index) {
        // Builds the tag in the "android:switcher:" form used by the platform's
        // FragmentPagerAdapter: a pager id of 7 and index 1 give "android:switcher:7:1".
        return "android:switcher:" + contentViewPager.getId() + ":" + index;
    }

    /**
     * This method is called after the fetch run is completed, it will query the
     * method to know if it needs to show the unsynced runs box and how many
     * elements.
     */
    public void showUnsyncedRuns() {
        // Without a network connection the bar is left as it is, because a sync could not run
        // anyway.
        if(Connectivity.isConnected(getActivity())) {
            Log.w(TAG, "SHOW UNSYNCED RUNS");
            int unsyncedRuns = countUnsyncedRuns();
            if (unsyncedRuns == 0) {
                syncBar.setVisibility(View.GONE);
                syncBar.startAnimation(animateOutBottom);
            } else {
                int resId;
                // Chooses singular or plural text: one unsynced run uses activity_pending_one_run,
                // three use activity_pending_runs formatted with 3.
                if (unsyncedRuns == 1) {
                    resId = R.string.activity_pending_one_run;
                } else {
                    resId = R.string.activity_pending_runs;
                }
                String format = getString(resId, unsyncedRuns);
                numberRunsText.setText(format);
                syncBar.setVisibility(View.VISIBLE);
                syncBar.startAnimation(animateInBottom);
                // Cancels any pending hide, so the bar always stays for a full 5000 ms after the
                // latest show.
                handler.removeCallbacks(removeSyncBarTimer);
                handler.postDelayed(removeSyncBarTimer, 5000);
            }
        }
    }

    /**
     * Counts runs whose isSynced is false; a null list, before the first fetch, counts as zero.
     */
    private int countUnsyncedRuns() {
        int counter = 0;
        if (null != runsList) {
            for (int position = 0; position < runsList.size(); position++) {
                final Run run = runsList.get(position);
                if (!run.isSynced()) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Links this fragment to the bound SyncRunsService: on connect it stores the service, asks it
     * to update stats and listens for sync events.
     */
    private ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // The service is local to the process, so the binder is cast to LocalBinder to get the
            // service object directly.
            syncService = (SyncRunsService) ((LocalBinder) service).getService();
            syncService.updateStats(false);
            syncService.addOnChangeListener(syncServiceListener);
            Log.d(TAG, "Service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "Service disconnected");
            // syncService is nulled here; the binding itself stays until onPause releases it.
            syncService.removeOnChangeListener(syncServiceListener);
            syncService = null;
        }
    };

    /**
     * Changes the status of the sync button
     *
     * @param status
     *            true if is currently synching
     */
    final void changeSyncStatus(final boolean status) {
        // While syncing, the button shows the syncing text and is disabled so a second sync cannot
        // be started from it.
        syncButton.setText(status ? R.string.activity_syncing_runs : R.string.activity_sync_runs);
        syncButton.setEnabled(!status);
        syncButton.invalidate();
        Log.w(TAG, "Changing to state syncing: " + status);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        final MenuInflater inflater = activity.getMenuInflater();
        // The menu is cleared and inflated again each time so its items and the unread count are
        // rebuilt from current data.
        menu.clear();
        inflater.inflate(R.menu.run_activity_list_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_notification);
        // The notification item uses a custom action view, so the unread count is written into its
        // text view.
        TextView textView = (TextView)menuItem.getActionView().findViewById(R.id.unread_notification_count);
        textView.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the count is handled as selecting the notification item itself, since
                // the custom view takes the tap.
                onOptionsItemSelected(menuItem);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Always returns true, so every item is treated as handled here, including ids that match
        // none of the branches.
        super.onOptionsItemSelected(item);

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            homeButton();
        } else if (id == R.id.menu_run) {
            Intent intent = new Intent(activity, RunSetupActivity.class);
            Run run = runProvider.getLastRun();
            Unit preferredDistanceUnit = profileDao.getDistanceUnit();
            Unit preferredGoalUnit = Unit.min;
            // Builds the run setup template from the profile stats, the last run and the preferred
            // distance unit, with goals measured in minutes.
            ProfileRunTemplate profileRunTemplate = new ProfileRunTemplate(profileProvider.getProfileStats(), run, preferredDistanceUnit, preferredGoalUnit);
            intent.putExtra("runTemplate", profileRunTemplate);
            startActivity(intent);
        } else if (id == R.id.syncruns_menu_button) {
            trackManager.trackLink("menu>sync>manual");
            if (nslDao.isLoggedIn()) {
                if (null != syncService) {
                    // The menu forces a sync, whereas the bar's button calls sync; both need a
                    // connected service and a logged-in user.
                    syncService.forceSync();
                }
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        } else if (id == R.id.settings_menu_button) {
            trackManager.trackLink("menu>settings");
            Intent intent = new Intent(activity, PreferencesActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_notification) {
            // Opens or closes the secondary panel only when hosted by MainFragmentActivity.
            if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).toggleSecondary();
            }
        }else if (id == R.id.manually_add_run){
            Intent intent = new Intent(activity, ManualEntryActivity.class);
            startActivity(intent);
        }

        return true;
    }

    private void showDeleteDialog() {
        // Indeterminate and not cancelable, so the user waits until onResult closes it.
        deleteProgressDialog = ProgressDialog.show(activity,
                getString(R.string.activity_delete_run_title),
                getString(R.string.activity_delete_run),
                true, false);
    }

    private void hideDeleteDialog() {
        if (null != deleteProgressDialog && deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
        }
    }

    /**
     * Delete the run
     *
     * @param run
     *            the run object
     */
    final void deleteRun(final Run run) {
        showDeleteDialog();
        try {
            runProvider.deleteRun(run, new ServiceResultHandler() {
                @Override
                public void handleServiceResult(
                        ServiceResult serviceResult) {
                    onResult(run, serviceResult.isOk());
                }
            }, true);
        } catch (ServerRunProvider.UnsyncedRunException e) {
            onResult(run, false);
        }
    }

    /**
     * Finishes a delete: closes the dialog, queues a reload of the run list, then updates the
     * stored data depending on the outcome.
     */
    final void onResult(final Run run, final boolean result) {
        hideDeleteDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchRuns();
            }
        });
        if (result) {
            trackManager.trackPage("history>delete");

            Map<String, Object> values = new HashMap<String, Object>();
            // A successful delete marks the run's stored record as synced.
            values.put("synced", true);
            mDatabaseRunProvider.updateFields(run, values);

            // reload the stats
            if (null != syncService) {
                // Asks the connected service to reload the stats, passing 5000 as one of its
                // arguments.
                syncService.updateStats(true, null, 5000, false);
            }
        } else if (null != run) {
            // remove the run from the profile statistics
            profileProvider.getProfile().updateRemovingRunStats(run);
            profileProvider.saveProfileStats();
        }
        // Any run with a calendar entry, deleted or not, triggers an update of the coach program
        // for that day.
        if(run != null && run.getRunCalendar() != null) {
            // update the coach program if necessary
            coachProvider.updateProgramByDay(run, run.getRunCalendar(), false);
        }
    }

    private void createTabs() {

        Log.w(TAG, "omni CREATE TABS");

        initViewPager();
        FixedIconTabsAdapter mAdapter = new FixedIconTabsAdapter(activity);
        fixedTabsView.setAdapter(mAdapter);
        fixedTabsView.setViewPager(contentViewPager);

        // Reset the listener otherwise it gets duplicated
        fixedTabsView.setOnTabSelectedListener(null);
        fixedTabsView.setOnTabSelectedListener(tabsSelectedListener);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViewPager() {
        NikePlusFragmentPagerAdapter mPagerAdapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mPagerAdapter = new NikePlusFragmentPagerAdapter(getChildFragmentManager(), fragments);
        }
        else {
            mPagerAdapter = new NikePlusFragmentPagerAdapter(getFragmentManager(), fragments);
        }

        contentViewPager.setAdapter(mPagerAdapter);
        // Opens the pager on the page restored in onViewCreated, the list page by default.
        contentViewPager.setCurrentItem(currentFragment);
    }

    private final FixedTabsView.OnTabSelectedListener tabsSelectedListener = new FixedTabsView.OnTabSelectedListener() {

        // Tracking names indexed by tab position: 0 is the list and 1 the graph.
        final String[] tabsTrackerOptions = new String[] {
            "list",
            "graph"
        };

        public void onTabSelected(int index) {
            // Reselecting the current tab is neither tracked nor stored.
            if (currentFragment != index) {
                trackManager.trackLink("history>nav>" + tabsTrackerOptions[index]);
                currentFragment = index;
            }
        }
    };

    /**
     * Reloads the runs once the broadcast reports that all runs have been downloaded.
     */
    private BroadcastReceiver loadRunsReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            Log.i(TAG,"Broadcast notification: All runs downloaded");
            fetchRuns();
        }
    };

}
