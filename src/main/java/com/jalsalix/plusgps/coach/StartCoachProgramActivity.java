/*
 * Shows the summary screen for a newly chosen coach program and saves that program in the
 * background. onCreate reads the program's dates, name, week count, weekly totals, difficulty and
 * distance from the launching intent. It fills the text and shield views and splits both dates
 * into day, month and year fields. onPostCreate then drops any unfinished pending program and
 * creates the new one through CoachProvider. The share button, the done button and the back key
 * all go through loadActivity, which waits behind a progress dialog until the save callback sets
 * savedCoachData, then opens sharing or the in-progress program screen.
 */
package com.jalsalix.plusgps.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalix.plusgps.CoachShieldLayout;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.share.ShareActivity;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StartCoachProgramActivity extends CoachSelectionActivity {

    public static final String INTENT_PARAM_START_DATE = "INTENT_PARAM_START_DATE";
    public static final String INTENT_PARAM_END_DATE = "INTENT_PARAM_END_DATE";
    public static final String INTENT_PARAM_PROGRAM_NAME = "INTENT_PARAM_PROGRAM_NAME";
    public static final String INTENT_PARAM_WEEKS = "INTENT_PARAM_WEEKS";
    public static final String INTENT_PARAM_WEEKLY_TOTALS = "INTENT_PARAM_WEEKLY_TOTALS";
    public static final String INTENT_PARAM_DIFFICULTY = "INTENT_PARAM_DIFFICULTY";
    public static final String INTENT_PARAM_DISTANCE = "INTENT_PARAM_DISTANCE";
    public static final String INTENT_PARAM_IS_TODAY = "INTENT_PARAM_IS_TODAY";

    /**
     * Request code for ShareActivity; onActivityResult matches it to hide the share button after a
     * successful share.
     */
    public static final int SHARED_RESULT = 69;

    /**
     * Set from the pending-program cache or from the create callback; it stays null if creation
     * fails, and loadActivity then just finishes the activity.
     */
    ProgramEntity programEntity;
    /**
     * Becomes true once the save attempt ends, whether it succeeded or failed, so navigation can
     * go ahead in both cases.
     */
    boolean savedCoachData;
    ProgressDialog progressDialog;
    /**
     * Never reset in this class, so after the first deferred tap, further taps made while saving
     * is pending are ignored.
     */
    private boolean dialogShowing;
    /**
     * Holds the destination asked for while saving was pending; the save callbacks replay it.
     */
    InstallDialogListener installDialogListener;
    enum LoadActivity {SHARE, PROGRAM}

    private CoachProvider coachProvider;
    private ProfileDao profileDao;

    private boolean isToday;

    private String name;
    private CoachDifficulty coachDifficulty;
    private CoachDistance coachDistance;
    private ArrayList<Integer> weeklyTotals;

    private boolean isImperial;
    private String monthDayFormat;

    private CoachShieldLayout shieldLayout;

    private int totalWeeks;
    private long startDate;
    private long endDate;

    private int startDay;
    private int startMonth;
    private int startYear;
    private int endDay;
    private int endMonth;
    private int endYear;

    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        profileDao = ProfileDao.getInstance(this);
        coachProvider = CoachProvider.getInstance(this);

        setContentView(R.layout.coach_program_start);
        // A failed extraction is only logged and setup carries on with whatever fields were read,
        // so later steps can meet a null name, null lists or zero weeks.
        if(!extractObjects()) {
            Log.e("Nikeplusgps", "error in extracting objects from StartCoachProgramActivity bundle");
        }
        shieldLayout = (CoachShieldLayout) findViewById(R.id.coach_shield);
        // The boolean argument tells the shield whether the profile uses miles.
        shieldLayout.setupShield(coachDistance, profileDao.getDistanceUnit() == Unit.mi, true, 2);

        isImperial = profileDao.getDistanceUnit() == Unit.mi;
        monthDayFormat = getMonthDayFormat();

        setupActionBar(null);
        // Must run after extractObjects, because it reads totalWeeks, weeklyTotals, name,
        // startDate and isToday.
        setProgramDetailsText();
        // Fills the day, month and year fields that createProgram passes on; onPostCreate runs
        // after onCreate, so they are set before the program is created.
        createDateValues();
        initButtons();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        createProgram();
    }

    /**
     * In the simplified Chinese locale, the share button is shown only if QQ or Sina can be
     * connected; in every other locale it is always shown. The int works as a 0/1 flag.
     */
    private void initButtons() {
        SocialProvider socialProvider = SocialProvider.getInstance(this);
        int visibility = 0;
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            visibility = socialProvider.isConnectable(SocialNetwork.QQ) || socialProvider.isConnectable(SocialNetwork.SINA) ? 1 : 0;
        } else {
            visibility = 1;
        }

        shareButton = (Button) findViewById(R.id.coach_share_program_start_button);
        shareButton.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadActivity(LoadActivity.SHARE);
            }
        });

        View doneButton = findViewById(R.id.coach_done_program_start_button);
        doneButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loadActivity(LoadActivity.PROGRAM);
            }
        });
    }

    private void setProgramDetailsText() {
        UnitValue distancePerWeek = distancePerWeek();

        // The cast applies to the value before the division, so both steps truncate: a value of
        // 40.7 becomes 40, and 40 over 4 weeks gives 10. totalWeeks must not be zero, or the
        // integer division throws.
        int perWeekDistance = (int) distancePerWeek.value/totalWeeks;
        String perWeekDistanceText =  String.valueOf(perWeekDistance);
        String unitText = getString(distancePerWeek.unit == Unit.km ?
                R.string.units_km_short : R.string.units_mi_short);
        String totalWeeksText = String.valueOf(totalWeeks);

        String distancePerWeekText = getString(R.string.coach_distance, perWeekDistanceText, unitText, totalWeeksText);

        String dateText = createDisplayDate();

        TextView nameTextView = (TextView) findViewById(R.id.coach_start_program_name);
        nameTextView.setText(name);

        TextView distancePerWeekTextView = (TextView) findViewById(R.id.coach_start_program_miles_week_text);
        distancePerWeekTextView.setText(getString(R.string.coach_average_distance_multiple_weeks, distancePerWeekText, totalWeeks));

        TextView dateTextView = (TextView) findViewById(R.id.coach_start_program_date_text);
        // isToday picks between the two date phrasings; both get the same formatted start date.
        dateTextView.setText(isToday?
                getString(R.string.coach_start_program_today, dateText) :
                getString(R.string.coach_start_program_not_today, dateText));
    }

    /**
     * Calendar.getInstance uses the default time zone, so the split fields follow local time.
     * Months are zero-based (January is 0).
     */
    protected void createDateValues(){
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.setTimeInMillis(startDate);
        end.setTimeInMillis(endDate);

        startDay = start.get(Calendar.DAY_OF_MONTH);
        startMonth = start.get(Calendar.MONTH);
        startYear = start.get(Calendar.YEAR);

        endDay = end.get(Calendar.DAY_OF_MONTH);
        endMonth = end.get(Calendar.MONTH);
        endYear = end.get(Calendar.YEAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or a cancelled share, leaves the share button as it is.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == SHARED_RESULT) {
                //hide the button
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * remainingWeeksDistance already returns whole kilometres, so the value is converted from km
     * into the profile's unit. For example, totals of 8000 and 8000 metres give 16 km, which is
     * then converted.
     */
    protected UnitValue distancePerWeek(){
        int meters = remainingWeeksDistance();
        return new UnitValue(profileDao.getDistanceUnit(), UnitValue.convert(Unit.km, meters, profileDao.getDistanceUnit()));
    }

    /**
     * Returns the distance in km summed over the last totalWeeks weekly totals.
     */
    protected int remainingWeeksDistance() {
        int meters = 0;
        if(weeklyTotals.size() != 0) {
            int index = weeklyTotals.size() - 1;
            // Walks back from the last entry over totalWeeks entries, so weeklyTotals must hold at
            // least totalWeeks of them. The sum is cut to whole units after summing: [1500,
            // 2500] gives 4. An empty list returns 0.
            while(index >= (weeklyTotals.size() - totalWeeks)) {
                meters += weeklyTotals.get(index);
                index--;
            }
        }
        return meters/1000;
    }

    /**
     * The pattern comes from a string resource, so the date layout follows the app's localisation.
     * DateFormat.format accepts the Long startDate as epoch milliseconds.
     */
    protected String createDisplayDate(){
        SimpleDateFormat sdf = new SimpleDateFormat(getMonthDayFormat());
        return sdf.format(startDate);
    }

    /**
     * The presence checks stop at the first missing key, and nothing is read in that case. Once
     * all keys are present, every value is validated, so each bad value gets its own log line. The
     * weekly totals list is not presence-checked; it is only null-checked after reading.
     */
    private boolean extractObjects(){
        boolean objectsExtracted = false;

        if(!getIntent().hasExtra(INTENT_PARAM_START_DATE)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_START_DATE was not packaged in the bundle");
        } else if(!getIntent().hasExtra(INTENT_PARAM_END_DATE)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_END_DATE was not packaged in the bundle");
        } else if(!getIntent().hasExtra(INTENT_PARAM_PROGRAM_NAME)) {
            Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_PROGRAM_NAME was not packaged in the bundle");
        } else if(!getIntent().hasExtra(INTENT_PARAM_WEEKS)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_WEEKS was not packaged in the bundle");
        } else if(!getIntent().hasExtra(INTENT_PARAM_DIFFICULTY)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_DIFFICULTY was not packaged in the bundle");
        } else if (!getIntent().hasExtra(INTENT_PARAM_DISTANCE)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_DISTANCE was not packaged in the bundle");
        } else if (!getIntent().hasExtra(INTENT_PARAM_IS_TODAY)) {
            Log.e("Nikeplusgps",
                    "StartCoachProgramActivity: INTENT_PARAM_IS_TODAY was not packaged in the bundle");
        } else  {
            objectsExtracted = true;

            startDate = getIntent().getLongExtra(INTENT_PARAM_START_DATE, 0);
            // Zero is both the default and the rejected value, so a missing or zero timestamp
            // counts as invalid.
            if(startDate == 0){
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_START_DATE invalid");
            }

            endDate = getIntent().getLongExtra(INTENT_PARAM_END_DATE, 0);
            if(endDate == 0){
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_END_DATE invalid");
            }

            name = getIntent().getStringExtra(INTENT_PARAM_PROGRAM_NAME);
            if(name == null) {
                objectsExtracted = false;
                Log.e("Nikeplusgps",
                        "StartCoachProgramActivity: INTENT_PARAM_PROGRAM_NAME invalid");
            }

            // The default of 1 doubles as the "missing" marker, so a program of exactly one week
            // is also reported as invalid.
            totalWeeks = getIntent().getIntExtra(INTENT_PARAM_WEEKS, 1);
            if(totalWeeks == 1) {
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_WEEKS invalid");
            }

            weeklyTotals = getIntent().getIntegerArrayListExtra(INTENT_PARAM_WEEKLY_TOTALS);
            if(weeklyTotals == null) {
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_KILOMETERS invalid");
            }

            coachDifficulty = (CoachDifficulty) getIntent().getSerializableExtra(INTENT_PARAM_DIFFICULTY);
            if (coachDifficulty == null)
            {
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_DIFFICULTY invalid");
            }

            coachDistance = (CoachDistance) getIntent().getSerializableExtra(INTENT_PARAM_DISTANCE);
            if (coachDistance == null)
            {
                objectsExtracted = false;
                Log.e("Nikeplusgps", "StartCoachProgramActivity: INTENT_PARAM_DISTANCE invalid");
            }

            // isToday is not validated; it falls back to false, which selects the "not today"
            // wording.
            isToday = getIntent().getBooleanExtra(INTENT_PARAM_IS_TODAY, false);
        }

        return objectsExtracted;
    }

    @Override
    public void onBackPressed(){
        // Back behaves like the done button, so it may show the loading dialog until saving
        // finishes instead of leaving at once.
        loadActivity(LoadActivity.PROGRAM);
    }

    @Override
    protected void setupActionBar(String title) {
        // The title argument is ignored; this screen shows no action bar.
        getActionBar().hide();
    }

    protected void createProgram() {

        // Only one pending program can be active, so an existing one is either kept as completed
        // or dropped before the new one is created.
        programEntity = coachProvider.getPendingProgramFromCacheSync();

        if (programEntity != null) {
            coachProvider.verifyCompletedStatus(programEntity, spiceManager);
            if (!programEntity.programCompleted()) {
                coachProvider.dropOutOfProgram(programEntity, spiceManager);
            }
            // The recursive call reaches the creation branch only once the cache no longer returns
            // a pending program.
            createProgram();
        } else {
            coachProvider.createProgram(this,
                    name,
                    startDay,
                    startMonth,
                    startYear,
                    endDay,
                    endMonth,
                    endYear,
                    coachDistance,
                    coachDifficulty,
                    spiceManager,
                    new ResultListener<ProgramEntity>() {
                        @Override
                        public void onResponse(final ProgramEntity result, HitType fromCache) {
                            // Replays any navigation deferred by loadActivity: the flag is set
                            // first, so the replayed call takes the saved path.
                            programEntity = result;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.done_loading_coach_program_start))
                                            .setText("view_loaded_StartCoachProgramActivity");
                                }
                            });
                            savedCoachData = true;
                            if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            if(installDialogListener != null) installDialogListener.onFinish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e("Nikeplusgps", e.toString());
                            // savedCoachData is still set, and programEntity stays null, so a
                            // pending or later tap finishes the activity instead of opening a
                            // program.
                            showError();
                            savedCoachData = true;
                            if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            if(installDialogListener != null) installDialogListener.onFinish();
                        }
                    });
        }
    }

    /**
     * Remembers which destination was tapped while saving was pending. onFinish calls loadActivity
     * again, which by then sees savedCoachData as true.
     */
    class InstallDialogListener {
        private LoadActivity activity;
        InstallDialogListener(LoadActivity activity){
            this.activity = activity;
        }

        void onFinish(){
            loadActivity(activity);
        }
    }

    final void loadActivity(LoadActivity activity) {

        // When saving is done, any loading dialog is closed and the request goes through;
        // otherwise the first request is stored and a loading dialog is shown.
        if(savedCoachData){
            if(progressDialog != null) progressDialog.dismiss();
            if(programEntity == null) {
                finish();
                return;
            }
            switch(activity) {
                case SHARE:
                    Intent intent = new Intent(StartCoachProgramActivity.this, ShareActivity.class);
                    intent.putExtra("SHARE_COACH_PROGRAM", true);
                    // Weeks are sent as a string, and the distance as the program distance's
                    // lowercased title.
                    intent.putExtra("SHARE_COACH_WEEKS", "" + totalWeeks);
                    intent.putExtra("SHARE_COACH_DISTANCE", getDistanceString());
                    startActivityForResult(intent, SHARED_RESULT);
                    break;
                case PROGRAM:
                    loadProgramPage();
                    break;
                default:
                    Log.e("Nikeplusgps", "invalid enum type LoadActivity");
                    break;
            }

        } else if(!dialogShowing){
            dialogShowing = true;
            installDialogListener = new InstallDialogListener(activity);
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        }
    }

    /**
     * Reads the date pattern resource only once and caches it in monthDayFormat; onCreate also
     * calls it to fill the field early.
     */
    private String getMonthDayFormat(){
        monthDayFormat = monthDayFormat == null ?
                getString(R.string.coach_start_program_date_sdf) : monthDayFormat;
        return monthDayFormat;
    }

    private String getDistanceString() {
        // Needs a non-null programEntity; the only caller is the SHARE branch, which runs after
        // loadActivity has checked that.
        return getString(programEntity.getCoachDistance().sherlockTitleId).toLowerCase();
    }

    private String displayDistanceUnitWord(Context context, Unit unit) {
        String unitWord = context.getString(unit == Unit.km ?
                R.string.units_km_singular : R.string.units_mi_singular);
        // Lowercases with the default locale, so the result follows the device language rules.
        return unitWord.toLowerCase(Locale.getDefault());
    }

    private void loadProgramPage() {
        Intent intent = new Intent(StartCoachProgramActivity.this, CoachInProgressActivity.class);
        // The program id is read again from the pending-program cache rather than from
        // programEntity. The activity finishes before the next screen starts, so back does not
        // return here.
        intent.putExtra("programId", coachProvider.getPendingProgramFromCacheSync().getProgramId());
        finish();
        startActivity(intent);
    }

    final void showError(){
        // The message is fixed English text and is not taken from string resources.
        Toast.makeText(this, "Error in saving your personalized Coach Program. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * totalWeeks is the divisor in setProgramDetailsText and the number of trailing weekly totals
     * summed by remainingWeeksDistance.
     */
    protected void setTotalWeeks(int totalWeeks){
        this.totalWeeks = totalWeeks;
    }

    /**
     * The list is expected to hold at least totalWeeks entries, because remainingWeeksDistance
     * walks back that many from the end.
     */
    protected void setWeeklyTotals(ArrayList<Integer> weeklyTotals) {
        this.weeklyTotals = weeklyTotals;
    }

    protected void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    protected void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    protected void setProfileDao(ProfileDao profileDao) {
        this.profileDao = profileDao;
    }

    protected int getStartDay() {
        return startDay;
    }

    /**
     * Zero-based month from Calendar, as set by createDateValues.
     */
    protected int getStartMonth() {
        return startMonth;
    }

    protected int getStartYear() {
        return startYear;
    }

    protected int getEndDay() {
        return endDay;
    }

    /**
     * Zero-based month from Calendar, matching getStartMonth.
     */
    protected int getEndMonth() {
        return endMonth;
    }

    protected int getEndYear() {
        return endYear;
    }
}
