/*
 * Collects the date, distance, duration and pace of a hand-entered run, either as a new run or as
 * an edit of a stored run, and saves it before opening the summary screen. onCreate gets the
 * provider singletons, picks miles or kilometres from the profile, restores any saved form state
 * and starts a loader that fetches the run named by the id extra; onLoadFinished then sets the
 * form up in add or edit mode. The value listeners keep the three figures consistent: changing one
 * recalculates another with ManualRunCalculator, and checkUpperBounds then clamps values past
 * their limits. The done button saves on a background task, updates the profile, games and widget
 * totals, and starts the summary.
 */
package com.jalsalix.plusgps.manual;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.summary.Summary;
import com.jalsalix.plusgps.util.CalorieCalculator;
import com.jalsalix.plusgps.util.FuelCalculator;
import com.jalsalix.plusgps.util.ManualRunCalculator;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Implements the loader callbacks so the stored run arrives through onLoadFinished, which is where
 * the form is finally set up.
 */
public class ManualEntryActivity extends RoboSpiceFragmentActivity implements LoaderManager.LoaderCallbacks<Run> {
    private final static String TAG = ManualEntryActivity.class.getSimpleName();

    public static final String EXTRA_EDIT_RUN = "edit_run";
    public static final String EXTRA_RUN_ID = "run_id";
    private static final String BUNDLE_SELECTED_DATE = "selected_date";
    private static final String BUNDLE_RUN_PACE = "run_pace";
    private static final String BUNDLE_RUN_DISTANCE = "run_distance";
    private static final String BUNDLE_RUN_DURATION = "run_duration";


    /**
     * An indoor run must be longer than this many miles before calibration is offered.
     */
    private static final double CALIBRATION_THRESHOLD_MILES = 0.125D;
    private final static long MINUTE = 60000;
    private final static long HOUR = MINUTE * 60;
    private final static long DAY = HOUR * 24;
    private static final long SECOND = 1000;
    /**
     * Largest distance the form accepts, in the requested distance unit; checkUpperBounds sets it
     * when the calculator reports an error.
     */
    private static final float MAX_DISTANCE = 99.99f;
    private static final long TWENTY_THREE_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(23L);
    private static final long FIFTY_NINE_MINUTES_IN_MILLIS = TimeUnit.MINUTES.toMillis(59L);
    private static final long FIFTY_NINE_SECONDS_IN_MILLIS = TimeUnit.SECONDS.toMillis(59L);
    /**
     * Worked out, 82,800,000 + 3,540,000 + 59,000 gives 86,399,000 ms, that is 23:59:59, the
     * duration checkUpperBounds falls back to.
     */
    private static final long MAX_DURATION = TWENTY_THREE_HOURS_IN_MILLIS
            + (FIFTY_NINE_MINUTES_IN_MILLIS)
            + (FIFTY_NINE_SECONDS_IN_MILLIS);

    /**
     * Text colours for the done button: white when it can be clicked, grey when it cannot.
     */
    private int grey;
    private int white;

    private Button doneButton;
    private ManualEntryDateLayout dateLayout;
    private ManualEntryDistanceLayout distanceLayout;
    private ManualEntryDurationLayout durationLayout;
    private ManualEntryPaceLayout paceLayout;
    /**
     * Set only in initEditRun; createEditRun reads it together with the checkbox before
     * calibrating.
     */
    private boolean canCalibrate;
    private CheckBox calibrateCheckBox;

    /**
     * Stays null until the form is first set up or restored, and init and initEditRun use that
     * null to tell first setup from a restore.
     */
    Calendar selectedDate;
    private float usersAveragePace;
    protected SharedPreferencesWrapper settings;
    /**
     * runPace and runDistance are held in the requested units and are null until entered;
     * runDuration is in milliseconds, with 0 meaning not entered.
     */
    UnitValue runPace;
    UnitValue runDistance;
    long runDuration;

    ManualRunCalculator manualRunCalculator;
    private ProfileProvider profileProvider;
    RunProvider runProvider;
    private ProfileDao profileDao;
    private IRunEngine runEngine;
    private GamesProvider mGamesProvider;
    private WidgetProvider mWidgetProvider;

    private Run editedRun;

    /**
     * Values of the stored run in the requested units, used by the tolerance checks to see if the
     * user has changed anything.
     */
    private float startingEditRunPace;
    private float startingEditRunDistance;
    private float startingEditRunDuration;

    /**
     * Both units follow the profile's distance unit, so the pace unit is minutes per mile when
     * distances are in miles, else minutes per kilometre.
     */
    Unit requestedPaceUnit;
    Unit requestedDistanceUnit;

    boolean isEditRun;
    int mRunIdFromExtra;

    private DoneButtonClickListener doneButtonClickListener = new DoneButtonClickListener();
    private String[] distanceUnits = new String[2];

    /**
     * Written by createEditRun and prepareForSummary on the background thread and read in
     * onPostExecute to choose which error message to show.
     */
    boolean mIsRunOverlapping;

    private static final int LOADER_RUN = 1;

    /**
     * Tags passed to checkUpperBounds so it knows whether to force the pace from the duration or
     * from the distance.
     */
    int DURATION_TYPE = 187;
    int DISTANCE_TYPE = 188;
    private int PACE_TYPE = 189;
    /**
     * Cleared before each details request in createEditRun and set only by that request's success
     * callback.
     */
    boolean mRunHasDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileDao = ProfileDao.getInstance(this);
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        runEngine = RunEngine.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        mGamesProvider = GamesProvider.getInstance(this);
        mWidgetProvider = WidgetProvider.getInstance(this);

        setContentView(R.layout.manual_run_layout_activity);
        manualRunCalculator = ManualRunCalculator.getInstance();
        // Any profile unit other than miles falls back to kilometres.
        requestedDistanceUnit = profileDao.getDistanceUnit() == Unit.mi ? Unit.mi : Unit.km;
        requestedPaceUnit = requestedDistanceUnit == Unit.mi ? Unit.mnpmi : Unit.mnpkm;
        // init must follow setContentView because it finds the form views, and it must follow the
        // provider setup because it reads profile stats.
        init(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Edit mode needs both extras; with either one missing, isEditRun stays false and the form
        // opens in add mode.
        if (extras != null && extras.containsKey(EXTRA_EDIT_RUN) && extras.containsKey(EXTRA_RUN_ID)) {
            isEditRun = extras.getBoolean(EXTRA_EDIT_RUN, false);
            mRunIdFromExtra = extras.getInt(EXTRA_RUN_ID);
        }

        // The loader starts in add mode too, with mRunIdFromExtra at 0; onLoadFinished then picks
        // add mode because isEditRun is false.
        getLoaderManager().initLoader(LOADER_RUN, null, this);
    }

    public void init(Bundle savedInstanceState) {
        dateLayout = (ManualEntryDateLayout) findViewById(R.id.manual_entry_date);
        distanceLayout = (ManualEntryDistanceLayout) findViewById(R.id.manual_entry_distance);
        durationLayout = (ManualEntryDurationLayout) findViewById(R.id.manual_entry_duration);
        paceLayout = (ManualEntryPaceLayout) findViewById(R.id.manual_entry_pace);
        // The average pace is later converted from ms per km by setPaceText, so it is read here in
        // that unit.
        usersAveragePace = profileProvider.getProfileStats().getAveragePace();
        doneButton = (Button) findViewById(R.id.manual_entry_done_button);
        doneButton.setOnClickListener(doneButtonClickListener);
        white = getResources().getColor(android.R.color.white);
        grey = getResources().getColor(R.color.manual_entry_grey_text);
        // Index 0 holds the miles label and index 1 the kilometres label.
        createDistanceUnits();

        // selectedDate is only saved once the form has been set up; before that nothing is restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_SELECTED_DATE)) {
            selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(savedInstanceState.getLong(BUNDLE_SELECTED_DATE));
            runPace = savedInstanceState.getParcelable(BUNDLE_RUN_PACE);
            runDistance = savedInstanceState.getParcelable(BUNDLE_RUN_DISTANCE);
            runDuration = savedInstanceState.getLong(BUNDLE_RUN_DURATION);

            dateLayout.setSelectedDate(selectedDate);
            // distance and pace are only saved once they have been entered
            if (runDistance != null) {
                updateDistance(runDistance);
            }
            // Duration is restored even when it is 0, which leaves the field empty and the done
            // button disabled.
            updateDuration(runDuration);
            if (runPace != null) {
                updatePace(runPace);
            }
        }
    }

    /**
     * Add mode starts with the done button disabled. On first setup the date is set to today and
     * the pace field is prefilled with the profile's average pace when that is non-zero.
     */
    private void initAddRun() {
        // Listeners are set up on every call, after a restore as well, while the default values
        // are applied only on first setup.
        findViewById(R.id.manual_entry_add_run_blurb).setVisibility(View.VISIBLE);
        if (selectedDate == null) {
            activeDoneButton(false);
            setPaceText(usersAveragePace);
            setTodayDateText();
        }
        setupActionBar(getString(R.string.manual_entry_add_run));
        FragmentManager fm = getFragmentManager();
        dateLayout.setup(fm, dateInputListener);
        distanceLayout.setup(fm, distanceOnChangeListener);
        durationLayout.setup(fm, durationOnChangeListener);
        paceLayout.setup(fm, paceOnChangeListener);

    }

    private void initEditRun() {
        setupActionBar(getString(R.string.manual_entry_edit_run));
        // Calibration is offered only for indoor runs over the threshold that the run engine
        // accepts; when offered, the checkbox starts unchecked.
        canCalibrate = checkIfRunCanCalibrate();
        if (canCalibrate) {
            findViewById(R.id.manual_entry_calibrate_run_blurb).setVisibility(View.VISIBLE);
            findViewById(R.id.manual_entry_calibrate_run_layout).setVisibility(View.VISIBLE);
            calibrateCheckBox = (CheckBox) findViewById(R.id.manual_entry_calibrate_run_toggle);
            calibrateCheckBox.setChecked(false);
            calibrateCheckBox.setClickable(true);
            paceLayout.findViewById(R.id.manual_entry_bottom_bar).setVisibility(View.INVISIBLE);
        }
        // The stored run holds km and ms per km, so the starting values are converted into the
        // requested units to be comparable with the form values.
        startingEditRunDistance = (UnitValue.convert(Unit.km, editedRun.getDistance(), requestedDistanceUnit));
        startingEditRunDuration = editedRun.getDuration();
        startingEditRunPace = UnitValue.convert(Unit.mspkm, editedRun.getPace(), requestedPaceUnit);
        // After a restore the form keeps the restored values, while the starting values above
        // still come from the stored run.
        if (selectedDate == null) {
            Calendar date = Calendar.getInstance();
            date.setTime(editedRun.getDate());
            selectedDate = date;
            updateDuration(editedRun.getDuration());
            updateDistance(editedRun.getDistanceUnitValue());

            // A stored pace of 0 is replaced by a pace worked out from the distance and duration
            // just set.
            if (startingEditRunPace != 0) {
                updatePace(editedRun.getPaceUnitValue());
            } else {
                runPace = new UnitValue(requestedPaceUnit, manualRunCalculator.calculatePace(runDistance, runDuration, requestedPaceUnit));
                updatePace(runPace);
            }

            dateLayout.setSelectedDate(date);
        }
        // The date cannot be changed while editing, so the overlap check in createEditRun uses the
        // stored start time.
        dateLayout.setClickable(false);
        FragmentManager fm = getFragmentManager();

        distanceLayout.setup(fm, distanceOnChangeListener);
        durationLayout.setup(fm, durationOnChangeListener);
        paceLayout.setup(fm, paceOnChangeListener);
        // The update calls above may have enabled the button, so it is disabled again until a
        // later change moves a value out of tolerance.
        activeDoneButton(false);
    }

    private boolean checkIfRunCanCalibrate() {
        return editedRun != null && editedRun.isIndoor() && editedRun.getDistanceValue(Unit.mi) > CALIBRATION_THRESHOLD_MILES
                && runEngine != null && runEngine.isSuitableForCalibration(editedRun.getRecordingId());
    }

    private void activeDoneButton(boolean activate) {
        int textColor = activate ? white : grey;
        int res = activate ? R.drawable.coach_red_button_selector : R.drawable.coach_red_button_pressed;

        Log.d("ManualRunEntry", String.format("Is done enabled, %s", activate));
        doneButton.setTextColor(textColor);
        doneButton.setBackgroundResource(res);
        doneButton.setClickable(activate);
    }

    private void changeActiveButton() {
        // Edit mode enables the button when the distance is above 0.01 and at least one value
        // differs from its starting value by more than about 1%.
        if (isEditRun && runDistance != null && runPace != null) {
            activeDoneButton((runDistance.value > 0.01F && (paceOutsideOfTolerance() || distanceOutsideOfTolerance() || durationOutsideOfTolerance())));
        } else {
            // Add mode needs all three values, a distance above 0.01 and a duration of at least
            // 1000 ms; 999 ms keeps the button disabled.
            activeDoneButton(
                    (runDistance != null && runDuration != 0 && runPace != null)
                            && (runDistance.value > 0.01F && runDuration > 999)
            );
        }
    }

    private boolean paceOutsideOfTolerance() {
        // With a starting pace of 5.0, a pace of 5.04 stays within tolerance (5.0904 and 4.9896
        // both bracket 5.0), while 5.06 falls outside because 5.06 × 0.99 = 5.0094 exceeds 5.0.
        return (runPace.value * 1.01f) < startingEditRunPace || (runPace.value * .99f) > startingEditRunPace;
    }

    private boolean distanceOutsideOfTolerance() {
        return (runDistance.value * 1.01f) < startingEditRunDistance || (runDistance.value * .99f) > startingEditRunDistance;
    }

    private boolean durationOutsideOfTolerance() {
        return (runDuration * 1.01d) < startingEditRunDuration || (runDuration * .99f) > startingEditRunDuration;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, behaves as the back button.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    protected void setupActionBar(String titleText) {
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(titleText);
        actionBar.setIcon(R.drawable.menu_home);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    void createDistanceUnits(){
        distanceUnits[0] = getString(R.string.units_mi_short).toUpperCase();
        distanceUnits[1] = getString(R.string.units_km_short).toUpperCase();
    }

    private void setTodayDateText() {
        selectedDate = Calendar.getInstance();
        dateLayout.setSelectedDate(selectedDate);
    }

    private void setPaceText(float value) {
        // A zero value leaves the pace unset, so a profile with no average pace starts with an
        // empty pace field.
        if (value != 0) {
            float newValue = (UnitValue.convert(Unit.mspkm, value, requestedPaceUnit));
            updatePace(new UnitValue(requestedPaceUnit, newValue));
        }
    }

    final void checkUpperBounds(int changed) {
        // Does nothing until all three values are set. If the duration worked out from distance
        // and pace is an error, the duration is set to MAX_DURATION through its listener;
        // otherwise an error in the distance worked out from pace and duration sets MAX_DISTANCE.
        // Those listener calls run this method again.
        if (runPace != null && runDistance != null && runDuration != 0) {
            if (manualRunCalculator.calculateDuration(runDistance, runPace) != ManualRunCalculator.ERROR && runDuration != ManualRunCalculator.ERROR) {
                if (manualRunCalculator.calculateDistance(runPace, runDuration) == ManualRunCalculator.ERROR || runDistance.value == ManualRunCalculator.ERROR) {
                    distanceOnChangeListener.onChange(new UnitValue(requestedDistanceUnit, MAX_DISTANCE));
                }
            } else {
                durationOnChangeListener.onChange(MAX_DURATION);
            }
            // After clamping, the pace is forced back into range from whichever value the tag
            // names; any other tag skips this step.
            if (changed == DURATION_TYPE) {
                forceUpdateOfPace(runDuration);
            } else if (changed == DISTANCE_TYPE) {
                forceUpdateOfPace(runDistance);
            }
        }

    }

    private ManualEntryBaseLayout.OnChangeListener<UnitValue> distanceOnChangeListener = new ManualEntryBaseLayout.OnChangeListener<UnitValue>() {
        @Override
        public void onChange(UnitValue input) {
            // The input is converted to the requested unit first, so a value typed in kilometres
            // is held in miles when the profile uses miles.
            updateDistance(new UnitValue(requestedDistanceUnit, input.convertTo(requestedDistanceUnit)));
            // With no duration yet and a non-zero pace, the duration is derived. Otherwise the
            // pace is derived from distance and duration, as long as either a duration or a pace
            // already exists.
            if (runDuration == 0.0F && runPace != null && runPace.value != 0.0F) {
                updateDuration((long) manualRunCalculator.calculateDuration(input, runPace));
            } else if (runDuration != 0.0F || runPace != null) {
                updatePace(new UnitValue(requestedPaceUnit, manualRunCalculator.calculatePace(runDistance, runDuration, requestedPaceUnit)));
            }
            checkUpperBounds(DISTANCE_TYPE);
        }

    };

    private ManualEntryBaseLayout.OnChangeListener<UnitValue> paceOnChangeListener = new ManualEntryBaseLayout.OnChangeListener<UnitValue>() {
        @Override
        public void onChange(UnitValue input) {
            updatePace(input);
            // A pace with only a duration derives the distance; a pace with a distance derives the
            // duration, whatever the duration was; with neither set, only the pace is stored.
            if (runDistance == null && runDuration != 0) {
                updateDistance(new UnitValue(requestedDistanceUnit, manualRunCalculator.calculateDistance(input, runDuration)));
            } else if (runDistance != null) {
                updateDuration((long) manualRunCalculator.calculateDuration(runDistance, input));
            }
            checkUpperBounds(DISTANCE_TYPE);
        }
    };

    private ManualEntryBaseLayout.OnChangeListener<Long> durationOnChangeListener = new ManualEntryBaseLayout.OnChangeListener<Long>() {
        @Override
        public void onChange(Long input) {
            updateDuration(input);
            // With a non-zero pace and no distance yet, the distance is derived. Otherwise the
            // pace is recalculated from distance and duration if a distance or a pace exists.
            if (runPace != null && runPace.value != 0.0F && runDistance == null) {
                updateDistance(new UnitValue(requestedDistanceUnit, manualRunCalculator.calculateDistance(runPace, runDuration)));
            } else if (runDistance != null || runPace != null) {
                updatePace(new UnitValue(requestedPaceUnit, manualRunCalculator.calculatePace(runDistance, runDuration, requestedPaceUnit)));
            }
            checkUpperBounds(DURATION_TYPE);
        }

    };

    private ManualEntryBaseLayout.OnChangeListener<Calendar> dateInputListener = new ManualEntryBaseLayout.OnChangeListener<Calendar>() {
        @Override
        public void onChange(Calendar input) {
            // Only stores the date; the done button state does not depend on it.
            selectedDate = input;
        }
    };


    /**
     * The stored distance is always in requestedDistanceUnit, and every call adds 0.00005 to it before
     * display. For example, a converted value of 4.99996 is held as 5.00001.
     */
    public void updateDistance(UnitValue newDistance) {
        runDistance = new UnitValue(requestedDistanceUnit, newDistance.convertTo(requestedDistanceUnit));
        runDistance.value += .00005F;
        distanceLayout.setRunDistance(runDistance);
        // Each value update re-evaluates the done button, so the listeners need no separate call.
        changeActiveButton();
    }

    final void updateDuration(Long duration) {
        // Unlike distance and pace, the duration is stored exactly as given, in milliseconds.
        runDuration = duration;
        durationLayout.setRunDuration(duration);
        changeActiveButton();

    }

    public void updatePace(UnitValue pace) {
        runPace = new UnitValue(requestedPaceUnit, pace.convertTo(requestedPaceUnit));
        // Pace gets the same 0.00005 offset as distance before it is shown.
        runPace.value += .00005F;
        paceLayout.setRunPace(runPace);
        changeActiveButton();
    }

    private void forceUpdateOfPace(UnitValue newDistance) {
        // Keeps the new distance and corrects pace and duration when the calculator flags the pace
        // as out of range; an in-range pace changes nothing here.
        float newPace = manualRunCalculator.calculatePace(newDistance, runDuration, requestedPaceUnit);
        float defaultPace = requestedPaceUnit == Unit.mnpmi ? 4f : 2.5f; //default pace is 4 min/mi for miles,
        // else 2.5 min/km for kilometers
        if (newPace == ManualRunCalculator.ERROR_TOO_SMALL) {
            updatePace(new UnitValue(requestedPaceUnit, defaultPace));
            updateDuration((long) manualRunCalculator.calculateDuration(newDistance, runPace));
        } else if (newPace == ManualRunCalculator.ERROR_TOO_LARGE) {
            // 59.983334 is 59 + 59/60, a pace of 59:59 per unit, used as the slowest pace.
            updatePace(new UnitValue(requestedPaceUnit, 59.983334F));
            // The duration is worked out from runPace, which updatePace has just set, including
            // its 0.00005 offset.
            updateDuration((long) manualRunCalculator.calculateDuration(newDistance, runPace));
        }
    }

    private void forceUpdateOfPace(long newDuration) {
        // Keeps the new duration and, when the pace is out of range, sets the default or slowest
        // pace and derives the distance from it.
        float newPace = manualRunCalculator.calculatePace(runDistance, newDuration, requestedPaceUnit);
        float defaultPace = requestedPaceUnit == Unit.mnpmi ? 4f : 2.5f; //default pace is 4 min/mi for miles,
        // else 2.5 min/km for kilometers
        if (newPace == ManualRunCalculator.ERROR_TOO_SMALL) {
            updatePace(new UnitValue(requestedPaceUnit, defaultPace));
            updateDistance(new UnitValue(requestedDistanceUnit, manualRunCalculator.calculateDistance
                    (runPace, newDuration)));
        } else if (newPace == ManualRunCalculator.ERROR_TOO_LARGE) {
            updatePace(new UnitValue(requestedPaceUnit, 59.983334F));
            updateDistance(new UnitValue(requestedDistanceUnit, manualRunCalculator.calculateDistance
                    (runPace, newDuration)));
        }
    }

    class DoneButtonClickListener implements View.OnClickListener {

        private DoneButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The dialog stays up until onPostExecute dismisses it, whatever the result.
            final ProgressDialog progressDialog = ProgressDialog.show(ManualEntryActivity.this, null, getString(R.string
                    .manual_entry_save_run));

            new AsyncTask<Void, Void, Run>() {

                @Override
                protected Run doInBackground(Void... params) {
                    // Edit mode builds and saves through createEditRun, which may return null; add
                    // mode builds an unsaved run.
                    Run theRun = isEditRun ? createEditRun() : createNewRun();
                    // A null run passes straight through as null; a non-null run is returned only
                    // if prepareForSummary saved it, and only a new run is added to the totals.
                    if (theRun == null || prepareForSummary(theRun)) {
                        if (theRun != null && !isEditRun) {
                            addNewRunToTotals(theRun);
                        }
                        return theRun;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Run theRun) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (theRun != null) {
                        loadSummary(theRun);
                    } else {
                        String errorMsg;
                        // The flag holds the result of the last overlap check, so a null result
                        // after an overlap shows the date error and any other failure the generic
                        // save error.
                        if (mIsRunOverlapping) {
                            errorMsg = getString(R.string.manual_entry_date_error);
                        } else {
                            errorMsg = getString(R.string.manual_entry_save_error);
                        }
                        Toast.makeText(ManualEntryActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds the run in storage units (km, ms per km) and fills in fuel and calories. The save
     * itself happens in prepareForSummary, and only a saved run is added to the totals.
     */
    final Run createNewRun(){
        Run newRun = new Run();
        newRun.setDate(selectedDate.getTime());
        newRun.setDistance(runDistance.convertTo(Unit.km));
        newRun.setDuration(runDuration);
        newRun.setPace(runPace.convertTo(Unit.mspkm));
        // Manual runs get the same fixed value for how it felt, weather and terrain.
        newRun.setHowItFelt("AMPED");
        newRun.setWeather("AMPED");
        newRun.setTerrain("AMPED");
        newRun.setManualRun(true);

        runProvider.getDetailsForRun(newRun, new ResultListener<Run>() {
            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onResponse(Run result) {

            }
        });
        calculateFuelAndCalories(newRun);
        return newRun;
    }

    /**
     * Adds a saved new run to the profile stats, games and widget totals.
     */
    private void addNewRunToTotals(Run newRun) {
        profileProvider.getProfile().updateRunStats(newRun);
        profileProvider.saveProfileStats();
        // Games receive the run's distance as stored, in km.
        mGamesProvider.addRunToGames(newRun.getDistance());

        // The total is read after updateRunStats, so settings and the widgets see the new run
        // included.
        final float updatedTotalDistance = profileProvider.getProfile().getProfileStats().getDistance();
        settings.setTotalDistance(updatedTotalDistance);
        mWidgetProvider.updateAll();
    }

    private void calculateFuelAndCalories(Run newRun) {
        UnitValue weight = profileDao.getWeight();

        // Calories come from the duration in ms cast to int, the weight in kg and the distance in
        // km.
        long calories = (long) CalorieCalculator.getInstance().caloriesBurned((int) newRun.getDuration(),
                weight.convertTo(Unit.kg), newRun.getDistance());
        newRun.setCalories(calories);

        // Fuel uses metres and whole seconds, so a 30-minute run passes 1800 s; the result is
        // rounded to the nearest whole number.
        newRun.setFuel(Math.round(FuelCalculator.calculateFuel(newRun.getDistanceValue(Unit.m),
                TimeUnit.MILLISECONDS.toSeconds(newRun.getDuration()))));
    }

    final Run createEditRun() {
        // The end time is the unchanged start plus the new duration, checked for overlap with runs
        // other than this one's UUID.
        Calendar selectedDateEndTime = (Calendar) selectedDate.clone();
        // The cast is safe for form values, since MAX_DURATION, 86,399,000 ms, fits in an int.
        selectedDateEndTime.add(Calendar.MILLISECOND, (int)runDuration);
        mIsRunOverlapping = runProvider.runOverlapsPreviousRun(editedRun.getRunUUID(), selectedDate.getTime(),
                selectedDateEndTime.getTime());

        if (!mIsRunOverlapping) {
            mRunHasDetails = false;
            runProvider.getDetailsForRun(editedRun, new ResultListener<Run>() {
                @Override
                public void onFailure(int responseCode) {}

                @Override
                public void onResponse(Run result) {
                    mRunHasDetails = true;
                }
            });
            // The run is changed only if the success callback has set the flag by this point;
            // otherwise null is returned and the click handler shows the save error.
            if (!mRunHasDetails) {
                return null;
            }

            // The old figures are removed from the profile stats before the run changes and the
            // new ones are added back further down, so the totals move by the difference.
            profileProvider.getProfile().updateRemovingRunStats(editedRun);
            float oldDistance = editedRun.getDistance();

            // For a synced run the stored copy is saved marked deleted and ready for sync; the
            // object then loses its ids (its raw id kept as the temp id) and is undeleted before
            // being saved with the new values.
            if (editedRun.isSynced()) {
                editedRun.setDeleted(true);
                editedRun.setReadyForSync(true);
                editedRun.setSynced(false);
                runProvider.saveRunSync(editedRun);
                editedRun.setTempRunId(editedRun.getRawRunId());
                editedRun.setId(0);
                editedRun.setRunId(null);
                editedRun.setDeleted(false);
            }
            editedRun.setDistance(runDistance.convertTo(Unit.km));
            editedRun.setDuration(runDuration);
            editedRun.setPace(runPace.convertTo(Unit.mspkm));
            calculateFuelAndCalories(editedRun);

            runProvider.saveRunSync(editedRun);

            // Calibration needs both an offer in initEditRun and the checkbox ticked, and it
            // passes the new distance in centimetres.
            if (canCalibrate && calibrateCheckBox.isChecked()) {
                runEngine.calibrate(editedRun.getRecordingId(), (int)(editedRun.getDistanceValue
                        (Unit.cm)));
            }
            profileProvider.getProfile().updateRunStats(editedRun);
            profileProvider.saveProfileStats();
            // Games receive only the change in km: editing 5.0 to 5.5 adds 0.5, and a shorter run
            // passes a negative amount.
            mGamesProvider.addRunToGames(editedRun.getDistance() - oldDistance);

            final float updatedTotalDistance = profileProvider.getProfile().getProfileStats().getDistance();
            settings.setTotalDistance(updatedTotalDistance);
            mWidgetProvider.updateAll();
        }
        // An overlapping run is still returned here; the click handler then rejects it through
        // prepareForSummary's own overlap check.
        return editedRun;
    }

    public boolean prepareForSummary(Run run) {
        // Sync flags are reset before saving so the saved run counts as not yet synced; for an
        // edited run this is a second save after createEditRun.
        run.setSynced(false);
        run.setSyncConfirmed(false);
        run.setTagsSynced(false);
        run.setReadyForSync(true);
        boolean ret = false;
        Calendar end = (Calendar) selectedDate.clone();
        end.add(Calendar.MILLISECOND, (int) runDuration);
        mIsRunOverlapping = runProvider.runOverlapsPreviousRun(run.getRunUUID(), selectedDate.getTime(), end.getTime());
        // Saves only when the start-to-end window overlaps no other run, and returns true only in
        // that case.
        if (!mIsRunOverlapping) {
            runProvider.saveRunSync(run);
            ret = true;
        }
        return ret;

    }

    public void setProfileDao(ProfileDao dao) {
        // The units are chosen in onCreate, so a dao set later affects only the weight read in
        // calculateFuelAndCalories.
        this.profileDao = dao;
    }

    final void loadSummary(Run theRun) {
        Intent intent = new Intent(this, Summary.class);
        // The saved run travels to the summary screen in the intent, along with flags for a manual
        // run and whether it was an edit.
        intent.putExtra("run", theRun);
        intent.putExtra("after_run", true);
        intent.putExtra("manual_run", true);
        intent.putExtra("edited_run", isEditRun);
        startActivity(intent);
        // Finishing means back from the summary does not return to this form.
        finish();
    }

    @Override
    public Loader<Run> onCreateLoader(int i, Bundle bundle) {
        return new AsyncTaskLoader<Run>(this) {
            @Override
            public Run loadInBackground() {
                // Runs off the main thread; the id is 0 in add mode.
                return runProvider.getRunById(mRunIdFromExtra);
            }

            @Override
            protected void onStartLoading() {
                // Forcing the load on each start means a result is never kept and reused.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Run> loader, Run data) {
        editedRun = data;

        // Add mode is used when editing was not requested, or the run is missing, has zero
        // distance or has no date.
        if (!isEditRun || editedRun == null || editedRun.getDistance() == 0 || editedRun.getDate() == null) {
            initAddRun();
        } else {
            initEditRun();
        }
    }

    @Override
    public void onLoaderReset(Loader<Run> loader) {

    }

    /**
     * runPace and runDistance may be null and are then restored as null. selectedDate is only
     * saved once it has been set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedDate != null) {
            outState.putLong(BUNDLE_SELECTED_DATE, selectedDate.getTimeInMillis());
        }
        outState.putParcelable(BUNDLE_RUN_PACE, runPace);
        outState.putParcelable(BUNDLE_RUN_DISTANCE, runDistance);
        // The duration is always saved, as 0 when not entered, and is restored the same way.
        outState.putLong(BUNDLE_RUN_DURATION, runDuration);

    }
}
