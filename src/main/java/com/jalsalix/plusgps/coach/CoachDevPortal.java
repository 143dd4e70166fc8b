/*
 * Builds a developer screen whose buttons run coach-program operations through the CoachProvider
 * singleton: opening screens, generating sample program data, backing up, restoring, deleting and
 * syncing programs. onCreateView must run first, because it loads the provider and DAO singletons
 * into fields that the click handlers, the options menu and setProgramDummyData read later.
 * Asynchronous calls report back through ResultListener callbacks, which show toasts or write log
 * lines. Backup, restore, sample generation and dropping out of a program also pass the inherited
 * spiceManager. The options menu is rebuilt from scratch each time and sends the run, settings and
 * notification items to other activities or to the host activity.
 */
package com.jalsalix.plusgps.coach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.app.AlertDialog;

import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.common.util.metrics.PerformanceTimer;
import com.jalsalix.plusgps.common.util.metrics.Scenario;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CoachDevPortal extends RoboSpiceBaseFragment {

    private TrackManager trackManager;
    private ProfileProvider profileProvider;
    private RunProvider runProvider;
    private NslDao nslDao;
    private ProfileDao profileDao;
    private NotificationsProvider notificationsProvider;
    CoachProvider coachProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // framework attaches the returned root itself.
        View root = inflater.inflate(R.layout.coach_dev_portal, container, false);

        // The singletons are fetched again on every view creation and need a non-null activity, so
        // this runs only while the fragment is attached.
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        nslDao = NslDao.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        coachProvider =  CoachProvider.getInstance(getActivity());

        root.findViewById(R.id.choose_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChooseDistanceActivity.class));
            }
        });

        root.findViewById(R.id.generate_coach_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false generates the sample program and shows a toast, without opening
                // the in-progress screen.
                setProgramDummyData(false);
            }
        });

        root.findViewById(R.id.history_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity)getActivity()).switchToProgramHistory();
            }
        });

        root.findViewById(R.id.backup_coach_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first cached program is backed up, and nothing is backed up when the
                // cache holds no program.
                coachProvider.getProgramsDetailsFromCacheAsync(new ResultListener<List<ProgramEntity>>() {
                    @Override
                    public void onResponse(List<ProgramEntity> result, HitType hitType) {
                        // An empty cache ends the handler quietly, and the result is assumed to be
                        // non-null.
                        if (result.isEmpty()) {
                            return;
                        }
                        // On success only a log line is written and nothing is shown to the user.
                        coachProvider.backupProgram(result.get(0), spiceManager, new ResultListener<String>() {
                            @Override
                            public void onResponse(String result, HitType hitType) {
                                Log.d("nikeplusgps","Got response.");
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Log.d("nikeplusgps","Backup program error: ",e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.d("nikeplusgps","Backup program error: ",e);
                    }
                });
            }
        });


        root.findViewById(R.id.restore_coach_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A default CoachRestoreConfig is used, a toast is shown on success, and failures
                // are both shown and logged.
                coachProvider.restorePrograms(getActivity(), new CoachRestoreConfig(), spiceManager, new ResultListener<ArrayList<ProgramEntity>>() {
                    @Override
                    public void onResponse(ArrayList<ProgramEntity> result, HitType hitType) {
                        Toast.makeText(getActivity(), "Coach data backed up", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getActivity(),"Error restoring coach data",Toast.LENGTH_LONG).show();
                        Log.d("nikeplusgps","Restore program error: ",e);
                    }
                });
            }
        });

        root.findViewById(R.id.nuke_coach_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion asks for no confirmation and gives no feedback.
                coachProvider.deleteAllCoachDataSync();
            }
        });

        root.findViewById(R.id.coach_landing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true also opens the in-progress screen for the pending program, both
                // before and after generation.
                setProgramDummyData(true);
            }
        });

        root.findViewById(R.id.delete_all_programs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity);
                builder.setMessage("Warning, this will set all programs that are not in a completed state to an" +
                        "ABANDONED state!!");

                builder.setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the single pending program in the cache is affected, and
                                // when there is none the button does nothing.
                                ProgramEntity program = coachProvider.getPendingProgramFromCacheSync();

                                if(program != null){
                                    // The drop-out request is sent with the program before the
                                    // program is removed locally by deleteProgram.
                                    coachProvider.dropOutOfProgram(program, spiceManager);
                                    coachProvider.deleteProgram(program);
                                }
                            }
                        })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    // This is deliberately empty, since AlertDialog already
                                    // dismisses itself when a button is pressed.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                builder.create().show();

            }

        });

        root.findViewById(R.id.check_run_percent_graphs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CoachMorningEveningNightArcForTesting.class));
            }
        });

        root.findViewById(R.id.sync_program).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coachProvider.syncRunsWithPendingProgram();
            }
        });

        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Since menus items might be added to the menu by fragments, we want to
        // ensure we only get the items we want.
        MenuInflater menuInflater = activity.getMenuInflater();
        menu.clear();
        menuInflater.inflate(R.menu.activities_menu, menu);

        final MenuItem item = menu.findItem(R.id.menu_notification);
        // The notification item is expected to carry a custom action view that holds the unread
        // count TextView; a missing view would throw here.
        final View itemView = MenuItemCompat.getActionView(item);

        final TextView textView = (TextView)itemView.findViewById(R.id.unread_notification_count);
        // The count is read once each time the menu is prepared, so it changes only when the menu
        // is invalidated.
        textView.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));

        // Tapping the count forwards the notification item to onOptionsItemSelected, so it acts
        // the same as selecting the item.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        // menu item activation
        int id = mi.getItemId();

        if (id == android.R.id.home) {
            homeButton();

        }else if(id == R.id.menu_run) {
            Intent intent = new Intent(activity, RunSetupActivity.class);
            // The run template combines the profile stats, the last run, the user's distance unit
            // and a minute time unit.
            intent.putExtra("runTemplate", new ProfileRunTemplate(
                    profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(),
                    Unit.min));
            intent.putExtra("runMode", 0);

            trackManager.trackLink("coach>run");

            startActivity(intent);
        } else if (id == R.id.settings_menu_button) {
            // The timer starts before the activity is launched, so the settings timing includes
            // the launch.
            PerformanceTimer.start(Scenario.SETTINGS);
            startActivity(new Intent(activity, PreferencesActivity.class));
        } else if (id == R.id.menu_notification && getActivity() != null && getActivity() instanceof MainFragmentActivity) {
            // if this is in a layout with a secondary nav, toggle its open/closed state
            ((MainFragmentActivity) getActivity()).toggleSecondary();

        }

        // Every item, whether handled or not, still goes to the superclass, and its return value
        // is passed on.
        return super.onOptionsItemSelected(mi);
    }

    /**
     * With loadScreen true and a pending program already cached, the in-progress screen opens at
     * once, sample data is still generated, and on success the screen opens again for the newly
     * cached pending program. With loadScreen false, only the generation and its toast take place.
     */
    final void setProgramDummyData(final boolean loadScreen){
        ProgramEntity pendingProgram = coachProvider.getPendingProgramFromCacheSync();

        if(pendingProgram != null && loadScreen){
            loadInProgress(pendingProgram.getProgramId());
        }

        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across year boundaries, so day-of-year 40 becomes 25 and day 5 moves
        // into the previous year.
        c.add(Calendar.DAY_OF_YEAR, -15);

        coachProvider.generateDummyCoachData(getActivity(), c, spiceManager, new ResultListener<ProgramEntity>() {
            @Override
            public void onResponse(ProgramEntity result, HitType hitType) {
                // The callback may arrive off the main thread, so the toast and the activity
                // launch are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), "Coach data generated!", Toast.LENGTH_LONG).show();

                        if(loadScreen){
                            // The pending program is read from the cache again and is assumed to
                            // be present once generation succeeds.
                            loadInProgress(coachProvider.getPendingProgramFromCacheSync().getProgramId());
                        }
                    }
                });

            }

            @Override
            public void onFailure(Exception ex) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Failed to create coach program", Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
    }

    public void loadInProgress(String programId) {

        // A null id shows an error toast instead of starting CoachInProgressActivity.
        if (programId != null) {
            Intent intent = new Intent(activity, CoachInProgressActivity.class);
            intent.putExtra("programId", programId);
            startActivity(intent);
        }else{

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Your programId was NULL!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
