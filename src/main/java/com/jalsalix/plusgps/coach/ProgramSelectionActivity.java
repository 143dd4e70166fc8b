/*
 * Shows one coach program, chosen by the distance and difficulty passed in the intent extras, as a
 * bar chart of weekly distance plus a row of totals, and starts program creation when the user
 * selects it. onCreate loads the program schema, fills the story text, and sends every segment id
 * to the provider. When the lookup answers, each segment's first goal target is mapped by id and
 * summed per phase into weeklyTotals in meters. Those totals are converted to the user's distance
 * unit for the chart, and the chart and details row are posted to the UI thread. A failed lookup
 * sets a flag, so the first select tap retries once instead of navigating.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.plusgps.ChartView;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.GoalTemplateEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Activity to show key facts about a given coach program.
 */
public class ProgramSelectionActivity extends CoachSelectionActivity {

    /**
     * Supplies the schema, the segment lookup and the run-workout check; setCoachProvider can
     * replace it.
     */
    private CoachProvider coachProvider;

    private CoachProgramSchema coachProgramSchema;

    private CoachDistance coachDistance;

    private CoachDifficulty coachDifficulty;

    ChartView chartView;

    /**
     * Per-phase totals in the user's distance unit, truncated to int, in phase order.
     */
    List<Integer> convertedWeeks = new ArrayList<>();

    /**
     * One entry per phase in meters, in phase order. It is an ArrayList because
     * putIntegerArrayListExtra needs that type.
     */
    private ArrayList<Integer> weeklyTotals = new ArrayList<>();

    private ProfileDao preferenceProfileDao;

    /**
     * Maps segment id to that segment's first goal target; rebuilt on each lookup response.
     */
    private HashMap<String, Float> mapOfSegments;

    private DisplayMetrics metrics;

    /**
     * Total meters divided by 1000 with integer division, so 12500 m gives 12.
     */
    private int kilometers;

    /**
     * Volatile because the failure callback writes it and a click on the UI thread reads it.
     */
    private volatile boolean segmentLookupFailed;

    /**
     * Limits the failed-lookup retry in selectProgram to a single attempt.
     */
    private boolean segmentLookupRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        coachProvider = CoachProvider.getInstance(this);
        preferenceProfileDao = ProfileDao.getInstance(this);

        // Set the layout
        setContentView(R.layout.coach_program_selection);

        // Save the display metrics for sizing the detail labels
        metrics = getResources().getDisplayMetrics();

        // Get the chart
        chartView = (ChartView) findViewById(R.id.coach_select_program_chart);

        // Set the button click listener
        findViewById(R.id.coach_select_program_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProgram();
            }
        });

        // Assumes the extras bundle exists and holds both the distance and difficulty keys.
        String distanceString = getIntent().getExtras().getString(CoachDistance.KEY);
        coachDifficulty = CoachDifficulty.fromString(getIntent().getExtras().getString(CoachDifficulty.KEY));
        coachDistance = CoachDistance.fromString(distanceString);

        setupActionBar(getString(R.string.coach_distance, getString(coachDistance.sherlockTitleId),
                getString(coachDifficulty.nameId)));

        // Save reference to schema
        coachProgramSchema = coachProvider.getCoachProgramSchema(this, coachDistance, coachDifficulty);

        // Set program name and description
        personalizeView(
                getApplicationContext().getString(getResources().getIdentifier(coachProgramSchema.details, "string", getPackageName())),
                getString(coachDifficulty.programTitleId)
        );

        // Start the process of creating the chart
        createChart();
    }

    @Override public void finish() {
        super.finish();

        overridePendingTransition(R.anim.slide_right_start, R.anim.slide_right_end);
    }

    public void createChart() {

        // Count the distance each week and add it to a list, after the async work completes the
        // chart will be created and populated.
        setWeeklyTotals(allSegmentIds());
    }

    public void setChartNumbers() {
        // Create nested loop to parse through weeks and workouts and determine total distance per week
        for (CoachProgramSchema.Phase phase : coachProgramSchema.phases) {
            // Reset for each phase, so each phase becomes one chart bar; the details row counts
            // phases as weeks.
            int runTotal = 0;
            for (CoachProgramSchema.Workout workout : phase.workouts) {
                for (String segmentID : workout.segmentIDs) {
                    if(mapOfSegments.get(segmentID) != null) {
                        // The cast truncates at every step: 1609.3 gives 1609, and adding 1609.3
                        // again gives 3218. Ids with no map entry add nothing.
                        runTotal = (int) (mapOfSegments.get(segmentID) + runTotal);
                    }
                }
            }
            weeklyTotals.add(runTotal);
        }

        chartView.setBarDrawable(getResources().getDrawable(R.drawable.coach_graph_bar));

        String chartLabel = getString(preferenceProfileDao.getDistanceUnit() == Unit.km ? R.string.units_km_short : R.string.units_mi_short);

        chartView.setYLabelUnits(chartLabel);

        // Add chart value
        for (int weeklyTotal : weeklyTotals) {
            // Converts meters to the profile's unit and truncates, so 5000 m shown in km becomes
            // 5.
            convertedWeeks.add((int) UnitValue.convert(Unit.m, weeklyTotal, preferenceProfileDao.getDistanceUnit()));
        }

        // This runs inside the lookup callback, so view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                chartView.setValues(convertedWeeks);
                setDetailsRow();
            }
        });

        // Uses the meter totals, not the converted values.
        kilometers = sumOfList(weeklyTotals) / 1000;

    }

    private void setWeeklyTotals(List<String> segmentIds){
        coachProvider.getSegmentTemplatesByIds(segmentIds, new ResultListener<List<SegmentTemplateEntity>>() {
            @Override
            public void onResponse(List<SegmentTemplateEntity> result, HitType hitType) {
                // The map must be filled before setChartNumbers reads it.
                convertToHashMap(result);
                setChartNumbers();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the chart and details row stay empty; the next select tap retries the lookup once.
                e.printStackTrace();
                // Read by selectProgram to decide whether the next tap retries the lookup.
                segmentLookupFailed = true;
            }
        });
    }

    final void convertToHashMap(List<SegmentTemplateEntity> templateEntityList) {
        mapOfSegments = new HashMap<>();
        CloseableIterator<GoalTemplateEntity> gci;
        for (SegmentTemplateEntity stEntity : templateEntityList) {
            // Only the first goal of each segment is read, and its iterator is closed right away.
            // A repeated segment id overwrites the earlier entry.
            gci = stEntity.getGoals().getWrappedIterable().closeableIterator();
            mapOfSegments.put(stEntity.getSegmentId(), gci.next().getTarget());
            gci.closeQuietly();
        }
    }

    protected List<String> allSegmentIds(){
        // Keeps phase and workout order and keeps repeated ids.
        List<String> segmentIds = new ArrayList<>();
        for (CoachProgramSchema.Phase phase : coachProgramSchema.phases) {
            for (CoachProgramSchema.Workout workout : phase.workouts) {
                for (String segmentID : workout.segmentIDs) {
                    segmentIds.add(segmentID);
                }
            }
        }
        return segmentIds;
    }

    private void personalizeView(String description, String programName) {
        // Set the story and the story title text
        TextView storyLabel = (TextView) findViewById(R.id.coach_program_selection_difficulty_story);
        TextView storyTitle = (TextView) findViewById(R.id.coach_program_selection_story_title);
        storyLabel.setText(description);
        storyTitle.setText(programName);
    }

    final void setDetailsRow() {
        Unit distanceUnit = preferenceProfileDao.getDistanceUnit();
        // Sums the truncated weekly values, so it can be lower than converting the whole total
        // once.
        int distance = sumOfList(convertedWeeks);

        // Set all the labels
        setDetailsRowView(findViewById(R.id.coach_program_selection_distance), R.drawable.coach_program_selection_distance,
                getString(R.string.coach_distance, distance, getString(distanceUnit == Unit.km?R.string.units_km_short:R.string.units_mi_short)));

        // Formats the run count through the same two-argument coach_distance pattern as the
        // distance label.
        setDetailsRowView(findViewById(R.id.coach_program_selection_runs), R.drawable.coach_program_selection_runs,
                getString(R.string.coach_distance, String.valueOf(countRuns()),
                        Utils.capitalizeString(getString(R.string.home_goal_runs))));

        // The week count is the number of phases.
        setDetailsRowView(findViewById(R.id.coach_program_selection_weeks), R.drawable.coach_program_selection_weeks, getString(R.string.coach_distance, String.valueOf(coachProgramSchema.phases.size()),
                Utils.capitalizeString(getString(R.string.coach_weeks_label))));
    }

    private int sumOfList(List<Integer> list) {
        int sum = 0;
        for (int i: list) {
            sum += i;
        }
        return sum;
    }

    private void setDetailsRowView(View row, int drawableId, String label) {

        // Set the image
        ImageView image = (ImageView) row.findViewById(R.id.coach_program_selection_detail_image);
        image.setImageResource(drawableId);

        // Set the label
        TextView labelView = (TextView) row.findViewById(R.id.coach_program_selection_detail_text);
        labelView.setText(label);
        // On screens at or below the default 160 dpi, labels shrink to 6sp.
        if(metrics.densityDpi <= DisplayMetrics.DENSITY_DEFAULT) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
        }
    }

    /**
     * Returns to the parent activity's intent, then finishes this one so the exit slide animation
     * plays.
     */
    public void onSelectProgramClick(View view) {
        // Navigate back to the parent activity
        NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        finish();
    }

    protected int countRuns() {
        int runCount = 0;

        // Checks only workout indices 0 to 6 in each phase, so each phase needs at least seven
        // workouts. Each workout name is resolved through getCoachString before the run check.
        for ( int currentWeek = 0; currentWeek < coachProgramSchema.phases.size(); currentWeek++ ) {
            for ( int currentDay = 0; currentDay<7; currentDay++ ) {
                if ( coachProvider.isARunWorkout(CoachProvider.getCoachString(getApplicationContext(),
                        (coachProgramSchema.phases.get(currentWeek)).workouts.get(currentDay).name)) ) {
                    ++runCount;
                }
            }
        }

        return runCount;
    }

    final void selectProgram() {
        // The first tap after a failure restarts the lookup instead of navigating. After a second
        // failure, taps navigate with whatever weeklyTotals holds, which may be empty.
        if (segmentLookupFailed && !segmentLookupRetried) {
            segmentLookupFailed = false;
            segmentLookupRetried = true;
            createChart();
            return;
        }
        Intent intent = new Intent(ProgramSelectionActivity.this, CreateCoachProgramActivity.class);
        intent.putExtra("INTENT_PARAM_DIFFICULTY", coachDifficulty);
        intent.putExtra("INTENT_PARAM_DISTANCE", coachDistance);
        intent.putExtra("INTENT_PARAM_DURATION_DAYS", coachProgramSchema.durationDays);
        // Passes the per-phase totals in meters, not the converted chart values.
        intent.putIntegerArrayListExtra("INTENT_PARAM_WEEKLY_DISTANCE", weeklyTotals);
        startActivity(intent);
    }

    /**
     * Replaces the schema that chart building, run counting and the extras read.
     */
    public void setCoachProgramSchema(CoachProgramSchema givenCoachProgramSchema){
        this.coachProgramSchema = givenCoachProgramSchema;
    }

    /**
     * Replaces the provider used for the lookup and the run checks.
     */
    public void setCoachProvider(CoachProvider givenCoachProvider){
        this.coachProvider = givenCoachProvider;
    }
}
