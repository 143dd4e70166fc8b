/*
 * Shows a coaching program as a swipeable list of weeks, with one page per phase, and opens
 * related screens from its menu. onCreate picks the program to show: the id from saved state
 * first, then the intent's "programId", then the latest program. It loads that program's entity
 * from the provider's cache. onStart then builds a fresh pager adapter, and safeCreateUi fills it
 * with one list fragment per phase and selects the tab for today's week. Overlay fragments (weekly
 * summaries and the visualize-training dialog) hide or cover the pager, and onBackPressed and the
 * close callbacks remove them and show the pager again.
 */
package com.jalsalix.plusgps.coach;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.TrackManager;

import java.util.Calendar;

public class CoachInProgressActivity extends RoboSpiceFragmentActivity implements CoachVisualizeTrainingFragment.OnClose {
    private static final String TAG = CoachInProgressActivity.class.getSimpleName();
    private static final String visualizeTrainingFragmentTag = "visualizeTrainingFragment";
    private static final String landingSummaryFragmentTag = "landingSummaryFragment";
    /**
     * Used as the tag both for the weekly summary fragments added in openWeeklySummary and for the
     * visualize-training dialog shown in loadLandscapeModePopup.
     */
    private static final String coachWeeklyCompletionSummaryFragmentTag = "coachWeeklyCompletionSummaryFragment";
    private static final String PROGRAM_ENTITY = "PROGRAM_ENTITY";
    CoachProvider coachProvider;
    private RunProvider runProvider;
    private ProfileProvider profileProvider;
    private ProfileDao profileDao;
    private NotificationsProvider notificationsProvider;
    private TrackManager trackManager;
    private DataBaseRunProvider dataBaseRunProvider;
    private NslDao nslDao;
    private CoachInProgressFragmentPagerAdapter pagerAdapter;
    private CoachInProgressPagerTabStrip pagerTabStrip;
    private ViewPager viewPager;
    private Calendar startDate;
    private String programId;
    /**
     * Set when the activity is recreated from saved state. safeCreateUi passes it to addPage, so
     * each page added then triggers an immediate adapter refresh.
     */
    private boolean restored;
    /**
     * Non-null only while the visualize-training dialog is open. onBackPressed checks this field
     * directly rather than looking the dialog up, so onClose and onBackPressed reset it to null
     * when they remove it.
     */
    private CoachVisualizeTrainingFragment coachVisualizeTrainingFragment;
    /**
     * Created once per activity instance and reused each time openWeeklySummary shows a completed
     * week, receiving that week's arguments.
     */
    private final CoachWeeklyCompletionSummaryFragment coachWeeklyCompletionSummaryFragment =
            new CoachWeeklyCompletionSummaryFragment();
    private final CoachWeekSummaryAlertFragment landingSummaryFragment = new CoachWeekSummaryAlertFragment();
    /**
     * Handed out through getCoachWeeklyCloseListener. It removes whichever fragment reports
     * closing and makes the pager visible again, undoing the GONE set in openWeeklySummary.
     */
    private final CoachWeeklyInfoFragment.CloseListener coachWeeklyCloseListener = new CoachWeeklyInfoFragment.CloseListener() {

        @Override
        public void onClose(Fragment frag) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(frag);
            fragmentTransaction.commit();
            showViewPager();
        }
    };
    /**
     * Program shown on every page. It is resolved in onCreate and must be non-null by onStart,
     * because safeCreateUi and onSaveInstanceState dereference it without a check.
     */
    ProgramEntity programEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The singletons are fetched before super.onCreate, so they are already set if anything
        // run during state restoration reaches the getters at the end of this class.
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        nslDao = NslDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        notificationsProvider = NotificationsProvider.getInstance(this);
        coachProvider = CoachProvider.getInstance(this);
        dataBaseRunProvider = DataBaseRunProvider.getInstance(this);

        // A saved id takes precedence: programId is then non-null, so the intent lookup below is
        // skipped.
        if (savedInstanceState != null) {
            programId = savedInstanceState.getString("programId");
            programEntity = coachProvider.getProgramFromCacheByIdSync(programId);
            restored = true;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.coach_in_progress);

        final Bundle activityData = getIntent().getExtras();

        // Runs only on a first launch that has extras. A launch with no extras leaves programId
        // and programEntity null.
        if (activityData != null && programId == null) {
            programId = activityData.getString("programId");

            // Fall back to the latest program when no id was passed in.
            if (programId == null && coachProvider.getLatestProgram(spiceManager) != null) {
                programId = coachProvider.getLatestProgram(spiceManager).getProgramId();
            }

            if (programId != null) {
                programEntity = coachProvider.getProgramFromCacheByIdSync(programId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading dialog covers only this synchronous build, since safeCreateUi reads cached
        // data and returns before hideLoadingDialog.
        showLoadingDialog();
        pagerTabStrip = (CoachInProgressPagerTabStrip) findViewById(R.id.pager_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A new adapter is made on each onStart, so the pages are rebuilt from programEntity every
        // time the activity becomes visible again.
        pagerAdapter = new CoachInProgressFragmentPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        safeCreateUi();
        hideLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load count only advances until the user has opened the landscape view once, because
        // startLandscapeView sets this flag.
        if (!profileDao.hasVisualizeTrainingShown()) {
            // The stored count is incremented and written back, with a result of 0 stored as 1.
            // The popup opens on every fifth load, e.g. at counts 5, 10 and 15.
            int coachLandingLoadCount = profileDao.getCoachLandingLoadCount() + 1;
            profileDao.setCoachLandingLoadCount(
                coachLandingLoadCount == 0 ? coachLandingLoadCount + 1 : coachLandingLoadCount);
            if (coachLandingLoadCount % 5 == 0)
                loadLandscapeModePopup();
        }
    }

    private void loadLandscapeModePopup() {
        FragmentManager fragmentManager = getFragmentManager();
        // The new dialog is kept in a field so onBackPressed and onClose can tell it is open and
        // remove it.
        coachVisualizeTrainingFragment = new CoachVisualizeTrainingFragment();
        coachVisualizeTrainingFragment.show(fragmentManager, coachWeeklyCompletionSummaryFragmentTag);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        // openWeeklySummary adds both weekly summaries under the completion-summary tag, so either
        // one is found by the second lookup.
        Fragment landingSummaryFragment = fragmentManager.findFragmentByTag(landingSummaryFragmentTag);
        Fragment coachWeeklyCompletionSummaryFragment = fragmentManager.findFragmentByTag(coachWeeklyCompletionSummaryFragmentTag);
        // With no overlay open, back goes to the program history screen and finishes this activity
        // instead of returning to the previous screen.
        if (landingSummaryFragment == null && coachWeeklyCompletionSummaryFragment == null && coachVisualizeTrainingFragment == null) {
            Intent startCoachHistory = new Intent(this, CoachHistoryActivity.class);
            startActivity(startCoachHistory);
            finish();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Only one overlay is removed per press, in this order: landing summary,
            // visualize-training dialog, then completion summary. The pager is made visible again
            // in each case.
            if (landingSummaryFragment != null) {
                fragmentTransaction.remove(landingSummaryFragment);
            } else if (coachVisualizeTrainingFragment != null) {
                fragmentTransaction.remove(coachVisualizeTrainingFragment);
                coachVisualizeTrainingFragment = null;
            } else
                fragmentTransaction.remove(coachWeeklyCompletionSummaryFragment);
            showViewPager();
            fragmentTransaction.commit();
        }
    }

    private void safeCreateUi() {
        // Requires programEntity to be non-null. invalidateOptionsMenu reruns onPrepareOptionsMenu
        // now that the program's status is known.
        setupActionBar(programEntity.getName());
        invalidateOptionsMenu();
        startDate = programEntity.getStartDate();
        int currentWeek = programEntity.currentWeek();
        int i = 1;
        int totalWorkoutCount = 0;

        for (PhaseEntity phase : programEntity.getPhases()) {
            final boolean isPastWeek;
            final Calendar phaseCalendar = CalendarHelper.dup(startDate);

            // The phase starts on the start date plus one day per workout in earlier phases. With
            // two phases of 7 workouts, phase 1 starts on day 0 and phase 2 on day 7.
            phaseCalendar.add(Calendar.DAY_OF_YEAR, totalWorkoutCount);
            totalWorkoutCount += phase.getWorkouts().size();
            isPastWeek = i < currentWeek;
            boolean showCompletePhase;
            // DAY_COUNTS holds the program-wide numbers of this phase's workouts, filled from the
            // last slot downward starting at the running total.
            int[] workoutDayCount = new int[phase.getWorkoutCount()];
            int subValue = 0;
            int startingValue = totalWorkoutCount;
            // The program counts as active only when its id matches the pending program in the
            // cache. For any other program, every week is marked past and every phase complete.
            final boolean activeProgram = coachProvider.getPendingProgramFromCacheSync() != null && programEntity.getProgramId().equals(coachProvider.getPendingProgramFromCacheSync().getProgramId());
            showCompletePhase = !activeProgram || phase.isCompleted();
            // Example: with the total at 14 after this phase and 7 slots, j=6 gets 14, j=5 gets
            // 13, and so on down to j=0, which gets 8, giving 8..14.
            for (int j = workoutDayCount.length - 1; j > -1; j--)
                workoutDayCount[j] = startingValue - subValue++;

            Bundle bundle = new Bundle();
            Fragment trainingListFragment = new CoachInProgressListFragment();
            bundle.putInt("week", i);
            bundle.putBoolean("PAST_WEEK", isPastWeek || !activeProgram);
            bundle.putBoolean("COMPLETED_PHASE", showCompletePhase);
            bundle.putSerializable("UNIT_OF_MEASUREMENT", profileDao.getDistanceUnit());
            bundle.putSerializable("PHASE_CALENDAR", phaseCalendar);
            bundle.putIntArray("DAY_COUNTS", workoutDayCount);
            trainingListFragment.setArguments(bundle);
            String weekStringName = String.format(getString(R.string.coach_week_number_header), i).toUpperCase();
            // Because of restored, addPage notifies after each page on a recreated activity. On a
            // first start, only the single notify after the loop runs.
            pagerAdapter.addPage(weekStringName, trainingListFragment, restored);
            i++;
        }
        String currentWeekString = getCurrentWeekString();

        pagerTabStrip.setCurrentWeek(currentWeekString);
        pagerAdapter.notifyDataSetChanged();
        // Jumps to the page whose title equals today's week header. If none matches, for example
        // when today is outside the program, the pager stays on its current page.
        for (int k = 0; k < pagerAdapter.getCount(); k++) {
            CharSequence weekStringTitle = pagerAdapter.getPageTitle(k);
            if (weekStringTitle.toString().contentEquals(currentWeekString)) {
                viewPager.setCurrentItem(k, true);
                break;
            }
        }
        // Hooks for Robotium
        TextView doneText = (TextView) this.findViewById(R.id.done_loading_coach_in_progress);
        doneText.setText("view_loaded_robotium");
    }

    final void showViewPager() {
        View view = findViewById(R.id.view_pager);
        view.setVisibility(View.VISIBLE);
    }

    private String getCurrentWeekString() {
        // getPhaseNumberByDate gives -1 when today falls in no phase, and the empty string is then
        // returned so no week tab is highlighted.
        int week = programEntity.getPhaseNumberByDate(Calendar.getInstance());
        return programEntity !=
                null && week != -1 ? String.format(getString(R.string.coach_week_number_header), week).toUpperCase() : "";
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The drop-out item is hidden for any program whose status is not pending, compared
        // ignoring case. Returning true keeps the menu shown.
        if (programEntity != null
                && !programEntity.getStatus().equalsIgnoreCase(ProgramEntity.STATUS_PENDING)
                && menu.findItem(R.id.drop_out) != null) {
            menu.findItem(R.id.drop_out).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the id is saved. On recreation, onCreate reloads the entity from the provider's
        // cache.
        savedInstanceState.putString("programId", programEntity.getProgramId());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.coach_in_progress_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // The action-bar up button behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_run:
                Intent startRunIntent = new Intent(this, RunSetupActivity.class);
                // The run setup starts from the profile's stats, the last run and the user's
                // distance unit, with minutes as the time unit. This activity finishes so it is no
                // longer on the back stack.
                ProfileRunTemplate runTemplate = new ProfileRunTemplate(
                    profileProvider.getProfileStats(),
                    runProvider.getLastRun(),
                    profileDao.getDistanceUnit(),
                    Unit.min);
                startRunIntent.putExtra("runTemplate", runTemplate);
                startActivity(startRunIntent);
                finish();
                break;
            case R.id.edit_name:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_coach_edit_name, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.program_name);

                editText.setText(programEntity.getName());

                // The default name depends on whether the user measures in miles. It is shown as
                // the hint and is used when the field is left empty.
                final String defaultString = programEntity.getDefaultName(this, profileDao.getDistanceUnit() == Unit.mi);
                editText.setHint(defaultString);

                alertDialogBuilder.setView(dialogView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newName = editText.getText().toString();
                                newName = newName.isEmpty() ? defaultString : newName;
                                // Nothing is renamed when the resulting name equals the current
                                // one. Otherwise the provider renames the program and the action
                                // bar title changes at once.
                                if (!newName.contentEquals(programEntity.getName())) {
                                    coachProvider.renameProgram(programEntity, spiceManager, newName);
                                    getActionBar().setTitle(newName);
                                }
                            }
                        })
                        .setNegativeButton(R.string.coach_cancel, null)
                        .setTitle(R.string.coach_edit_program_name);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.drop_out:
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.coach_drop_out_of_program)
                        .setMessage(R.string.coach_drop_out_program_confirmation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (programEntity != null) {
                                    // After dropping out, the next screen depends on whether any
                                    // complete or incomplete programs exist. If so, onBackPressed
                                    // runs (normally the history screen); if not, the user goes to
                                    // choosing a distance. A failed check also falls back to
                                    // onBackPressed.
                                    coachProvider.dropOutOfProgram(programEntity, spiceManager);
                                    coachProvider.doCompleteOrIncompleteProgramsExist(new ResultListener<Boolean>() {
                                        @Override
                                        public void onResponse(Boolean result, HitType type) {
                                            if (result) {
                                                onBackPressed();
                                            } else {
                                                Intent chooseDistance = new Intent(CoachInProgressActivity.this, ChooseDistanceActivity.class);
                                                startActivity(chooseDistance);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            onBackPressed();
                                        }
                                    });

                                }
                            }
                        })
                        .setNegativeButton(R.string.coach_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.settings_menu_button:
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                // The settings link is tracked, and this activity finishes after opening
                // preferences.
                trackManager.trackLink("menu>settings");
                finish();
                break;
            case R.id.landscape:
                startLandscapeView();
                break;
        }
        return true;
    }

    private void startLandscapeView() {
        // Marking the visualization as shown stops onResume from counting loads and showing the
        // popup again.
        profileDao.setVisualizeTrainingShown(true);
        Intent lineGraphIntent = new Intent(this, CoachLineGraphActivity.class);
        // Passes the id under the same "programId" key that onCreate reads.
        lineGraphIntent.putExtra("programId", programId);
        startActivity(lineGraphIntent);
    }

    protected void setupActionBar(String title) {
        ActionBar ab = getActionBar();
        ab.setTitle(title);
        ab.setIcon(R.drawable.coach_actionbar_icon);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onClose() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(coachVisualizeTrainingFragment);
        fragmentTransaction.commit();
        coachVisualizeTrainingFragment = null;
    }

    public void openWeeklySummary(PhaseEntity currentPhase, int weekNumber, int totalWeeks, boolean isCompleted) {
        // The pager stays hidden while a weekly summary covers the root, and is shown again when
        // onBackPressed removes the summary.
        findViewById(R.id.view_pager).setVisibility(View.GONE);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Only the phase id is passed, not the entity. IS_IMPERIAL is true when the distance unit
        // is miles.
        bundle.putInt("PHASE_ENTITY", currentPhase.getId());
        bundle.putInt("TOTAL_WEEKS", totalWeeks);
        bundle.putBoolean("IS_IMPERIAL", profileDao.getDistanceUnit() == Unit.mi);
        bundle.putInt("WEEK_NUMBER", weekNumber);
        // A completed week shows the completion summary and any other week shows the landing
        // summary. Both reuse the single instances held in fields.
        if (isCompleted) {
            coachWeeklyCompletionSummaryFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.activities_root_parent, coachWeeklyCompletionSummaryFragment,
                    coachWeeklyCompletionSummaryFragmentTag);

        } else {
            landingSummaryFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.activities_root_parent, landingSummaryFragment,
                    coachWeeklyCompletionSummaryFragmentTag);

        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the activity is destroyed while it is showing.
        hideLoadingDialog();
    }

    public ProgramEntity getProgramEntity() {
        return programEntity;
    }

    public CoachProvider getCoachProvider() {
        return coachProvider;
    }

    public DataBaseRunProvider getDatabaseRunProvider() {
        return dataBaseRunProvider;
    }

    public CoachWeeklyInfoFragment.CloseListener getCoachWeeklyCloseListener() {
        return coachWeeklyCloseListener;
    }

    /**
     * Tab strip that draws the tab whose title equals the current week in black and lays out all
     * tab titles in bold at a fixed size.
     */
    public static class CoachInProgressPagerTabStrip extends PagerTabStrip {

        /**
         * Holds the title of today's week, or an empty string when today is outside the program.
         */
        private String currentWeek = "";

        public CoachInProgressPagerTabStrip(Context context) {
            super(context);
        }

        public CoachInProgressPagerTabStrip(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setCurrentWeek(String currentWeekString) {
            currentWeek = currentWeekString;
        }

        @Override
        public void requestLayout() {
            super.requestLayout();
            // Padding is recomputed on every layout request from the current heights. A 48-pixel
            // strip and a 20-pixel label give 24 - 10 = 14 pixels of bottom padding, and before
            // the first layout both heights are 0, giving no padding.
            int nonBaseLine = (this.getHeight() / 2);
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) getChildAt(i);
                    int extraSpace = nonBaseLine - (textView.getHeight() / 2);
                    // Use bold text at a fixed size and set the bottom padding so the text
                    // sits around the vertical middle of the strip.
                    textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    textView.setTextSize(10.0F);
                    textView.setPadding(textView.getPaddingLeft(), 0, textView.getPaddingRight(), extraSpace);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Colors are reapplied on each draw, so the highlight follows the tabs as the pager
            // scrolls: black for today's week, gray for all others.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) getChildAt(i);
                    CharSequence currentText = textView.getText();
                    if (currentText != null
                            && currentWeek != null &&
                            currentText.toString().contentEquals(currentWeek)) {
                        textView.setTextColor(Color.BLACK);
                    } else {
                        textView.setTextColor(Color.GRAY);
                    }
                }
            }
        }
    }
}
