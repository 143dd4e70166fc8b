/*
 * Shows one week of a coaching program as a list of dated workout rows, with a weekly distance bar
 * and an info button. onAttach copies the program and data providers from a
 * CoachInProgressActivity host. onCreateView reads the week's arguments, resolves that week's
 * phase and takes a snapshot of its workouts into an array; the inner adapter then renders row i
 * as that workout, dated the phase start plus i days. onResume reloads the array from the
 * provider's cache on every resume except the first after a view is built, then refreshes the
 * progress bar. Rendering rows can turn the info button from red to grey; tapping a row opens its
 * detail card, and tapping a check mark opens the runs recorded that day.
 */
package com.jalsalix.plusgps.coach;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.ActivityListActivity;
import com.jalsalix.plusgps.CoachProgressPickleView;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class CoachInProgressListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys that the caller's Bundle supplies for onCreateView; a missing WEEK falls back
     * to week 1.
     */
    public static final String UNIT_OF_MEASUREMENT = "UNIT_OF_MEASUREMENT";
    public static final String WEEK = "week";
    public static final String PHASE_CALENDAR = "PHASE_CALENDAR";
    public static final String PAST_WEEK = "PAST_WEEK";
    public static final String COMPLETED_PHASE = "COMPLETED_PHASE";
    public static final String DAY_COUNTS = "DAY_COUNTS";

    private boolean isInPast;
    private boolean completedPhase;
    private boolean activeProgram;
    private boolean canEdit;
    private CoachDistance coachDistance;

    private ImageView infoButton;
    /**
     * True while the info button shows the grey image; the click handler passes its inverse to the
     * weekly summary.
     */
    boolean isGreyInfoButton;

    private ListView listView;
    private CoachLandingListAdapter coachLandingListAdapter = new CoachLandingListAdapter();

    private Unit distanceUnit;
    private Calendar phaseCalendar;

    private CoachProgressPickleView progressPickleView;
    /**
     * Indexed by list position alongside workoutEntities, so onItemClick needs at least one entry
     * per workout.
     */
    private int[] dayCounts;
    /**
     * Snapshot that the adapter and onItemClick index by position; onResume replaces the whole
     * array rather than editing it.
     */
    private WorkoutEntity[] workoutEntities;
    private boolean densityLow;
    private DisplayMetrics metrics;

    private CoachProvider coachProvider;
    PhaseEntity phaseEntity;
    ProgramEntity programEntity;
    private String programId;
    int week;
    private WorkoutEntity raceDay;
    private DataBaseRunProvider dataBaseRunProvider;

    private boolean beenCalled;
    /**
     * Set in onCreateView and cleared at the end of onResume, so only the first resume after a
     * view is built skips the cache reload.
     */
    boolean onCreateCalledFirst = true;

    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing under any other host; otherwise passes the phase, week, total phase
            // count and whether the button is red.
            if (getActivity() instanceof CoachInProgressActivity) {
                ((CoachInProgressActivity) getActivity())
                        .openWeeklySummary(phaseEntity, week, programEntity.getPhases().size(), !isGreyInfoButton);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every program-derived field stays null or false unless the host is a
        // CoachInProgressActivity, and onCreateView dereferences programEntity directly, so this
        // fragment depends on that host.
        if (activity instanceof CoachInProgressActivity) {
            programEntity = ((CoachInProgressActivity) activity).getProgramEntity();
            coachProvider = ((CoachInProgressActivity) activity).getCoachProvider();
            dataBaseRunProvider = ((CoachInProgressActivity) activity).getDatabaseRunProvider();
            programId = programEntity.getProgramId();
            // activeProgram gates the today highlight in rows and is forwarded to the detail card.
            activeProgram = programEntity.programPending();
            coachDistance = CoachDistance.fromCategoryId(programEntity.getCategoryId());
            canEdit = programEntity.canEditCompletedProgram();
            raceDay = programEntity.raceDay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        week = args.getInt(WEEK, 1);
        // The phase is looked up by week number, so every row in this list belongs to that single
        // phase.
        phaseEntity = programEntity.getPhaseByWeekNumber(week);
        distanceUnit = (Unit) args.getSerializable(UNIT_OF_MEASUREMENT);
        phaseCalendar = (Calendar) args.getSerializable(PHASE_CALENDAR);
        isInPast = args.getBoolean(PAST_WEEK);
        completedPhase = args.getBoolean(COMPLETED_PHASE);
        dayCounts = args.getIntArray(DAY_COUNTS);
        Collection<WorkoutEntity> workoutEntityLists = phaseEntity.getWorkouts();
        // The array order fixes which workout lands on which day: index i is dated phaseCalendar
        // plus i days.
        workoutEntities = workoutEntityLists.toArray(new WorkoutEntity[workoutEntityLists.size()]);

        View view = inflater.inflate(R.layout.coach_in_progress_list, container, false);

        setupInfoButton(view);
        listView = (ListView) view.findViewById(R.id.coach_landing_list);
        listView.setOnItemClickListener(this);

        onCreateCalledFirst = true;
        // Detaching and reattaching the adapter makes the list rebuild every row from the current
        // workout array.
        listView.setAdapter(null);
        listView.setAdapter(coachLandingListAdapter);

        TextView phaseNameView = (TextView) view.findViewById(R.id.phase_name);
        phaseNameView.setText(CoachProvider.getCoachString(view.getContext(), phaseEntity.getName()));

        progressPickleView = (CoachProgressPickleView) view.findViewById(R.id.coach_weekly_progress_bar);
        progressPickleView.setBarDrawable(getResources().getDrawable(R.drawable.ic_progress_bar_green));
        progressPickleView.setBarBackgroundDrawable(getResources().getDrawable(R.drawable.ic_progress_bar_grey));
        coachProvider.refreshPhase(phaseEntity);
        // DENSITY_HIGH is 240 dpi, so screens at or below it get a smaller workout title in
        // setRowTextColors.
        densityLow = getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH;
        return view;
    }

    private void setupInfoButton(View view) {
        infoButton = (ImageView) view.findViewById(R.id.info_button);
        infoButton.setOnClickListener(infoClickListener);
        // A past week or a phase already marked complete starts red; rendering rows may later turn
        // it grey through unfinishedInfoButton.
        if (isInPast || completedPhase) {
            infoButton.setImageResource(R.drawable.coach_red_info_button);
            isGreyInfoButton = false;
        } else {
            infoButton.setImageResource(R.drawable.coach_grey_info_button);
            isGreyInfoButton = true;
        }
    }

    /**
     * Demotes a red button to grey once any row shows an unfinished workout, but only for a
     * current or future week; clearing completedPhase makes later calls no-ops.
     */
    private void unfinishedInfoButton() {
        if (!isInPast) {
            if (completedPhase) {
                infoButton.setImageResource(R.drawable.coach_grey_info_button);
                completedPhase = false;
                isGreyInfoButton = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the resume that directly follows onCreateView, whose array is already
        // current; on later resumes, such as returning from another screen, the workouts are
        // re-read from the provider's cache and the list is rebuilt.
        if (!onCreateCalledFirst) {
            Collection<WorkoutEntity> workoutEntityLists =
                    coachProvider.getPhaseFromCacheByIdSync(phaseEntity.getId()).getWorkouts();
            workoutEntities = workoutEntityLists.toArray(new WorkoutEntity[phaseEntity.getWorkouts().size()]);
            listView.setAdapter(null);
            listView.setAdapter(coachLandingListAdapter);
        }
        onCreateCalledFirst = false;
        // The sums are in metres: the bar values are converted to miles, while the labels use the
        // user's unit, and index 0 is cut to a whole number before formatting.
        float[] distanceSums = phaseEntity.getDistanceSums();
        progressPickleView.setValues(getDistanceInMiles(distanceSums[0]), getDistanceInMiles(distanceSums[1]),
                getLocalizedDistanceString(distanceSums[1]) + getLocalizedDistanceUnit(),
                getLocalizedDistanceString((int) distanceSums[0]) + getLocalizedDistanceUnit());
    }

    /**
     * Looks up recorded runs on the given date: one run opens its summary with deletion disabled,
     * several open the run list for that date, and none or a failed lookup does nothing.
     */
    final void onCheckBoxClicked(final Calendar calendar) {
        dataBaseRunProvider.getRunsByDate(new ResultListener<Runs>() {
            @Override
            public void onResponse(Runs runs) {
                if (runs.getRuns().size() == 1) {
                    Intent intent = new Intent(getActivity(), ActivitySummary.class);
                    intent.putExtra("run_id", runs.getRuns().get(0).getId());
                    intent.putExtra("disable_delete_run", true);
                    startActivity(intent);
                } else if (runs.getRuns().size() > 1) {
                    Intent intent = new Intent(getActivity(), ActivityListActivity.class);
                    // The list receives the date as epoch milliseconds.
                    intent.putExtra("run_date", calendar.getTime().getTime());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int responseCode) {
            }
        }, calendar);
    }

    /**
     * Renders one row per entry in workoutEntities; onItemClick reads that array by position
     * rather than going through getItem.
     */
    class CoachLandingListAdapter extends BaseAdapter {
        /**
         * Captured once when the adapter is created along with the fragment; each row compares its
         * date against this value.
         */
        Calendar today = Calendar.getInstance();

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return workoutEntities.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Row views are inflated once, and their child views are cached in a ViewHolder tag so
            // that recycled rows skip findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getActivity().getLayoutInflater()
                        .inflate(R.layout.coach_in_progress_list_row, viewGroup, false);
                viewHolder.checkSystemView = (CoachCheckSystemView) view.findViewById(R.id.check_system);
                viewHolder.workoutTitle = (TextView) view.findViewById(R.id.workout_title);
                viewHolder.date = (TextView) view.findViewById(R.id.date);
                viewHolder.dayOfWeek = (TextView) view.findViewById(R.id.day_of_week);
                viewHolder.rowHighlight = view.findViewById(R.id.row_highlight);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            WorkoutEntity workout = workoutEntities[i];
            float distance = workout.getTargetDistance();
            float completedDistance = workout.getActualDistance();
            // Row position doubles as a day offset: with phaseCalendar on the 3rd, row 4 is dated
            // the 7th.
            final Calendar calendar = CalendarHelper.addDays(phaseCalendar, i);
            String workoutTitle = CoachProvider.getCoachString(getActivity(), workout.getName());
            setCheckSystemView(viewHolder.checkSystemView, workout, completedDistance, calendar);
            setDateTextViews(viewHolder, calendar);
            setWorkoutTitleText(viewHolder, workout, distance, workoutTitle);
            setRowTextColors(viewHolder, calendar);
            return view;
        }

        public void setDateTextViews(ViewHolder viewHolder, Calendar calendar) {
            String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // Pads single-digit days, so 5 becomes "05" while 12 stays "12".
            if (date.length() == 1) {
                date = "0" + date;
            }
            viewHolder.date.setText(date);
            String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            viewHolder.dayOfWeek.setText(dayOfWeek);
        }

        public void setRowTextColors(ViewHolder viewHolder, Calendar calendar) {
            // Only today's row in an active program is drawn black with the highlight; every other
            // row is grey, with the highlight hidden but still taking its space.
            if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && activeProgram) {
                viewHolder.date.setTextColor(Color.BLACK);
                viewHolder.dayOfWeek.setTextColor(Color.BLACK);
                viewHolder.workoutTitle.setTextColor(Color.BLACK);
                viewHolder.rowHighlight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.date.setTextColor(Color.GRAY);
                viewHolder.dayOfWeek.setTextColor(Color.GRAY);
                viewHolder.workoutTitle.setTextColor(Color.GRAY);
                viewHolder.rowHighlight.setVisibility(View.INVISIBLE);
            }

            // Only low-density screens shrink the title to 14sp; others keep the size from the row
            // layout.
            if (densityLow) {
                viewHolder.workoutTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        public void setWorkoutTitleText(
                ViewHolder viewHolder, WorkoutEntity workout, float distance, String workoutTitle) {
            // A positive target is appended after a space as the formatted metre value plus the
            // short unit label; zero leaves the plain workout name.
            if (distance > 0) {
                workoutTitle = workoutTitle + " " + getLocalizedDistanceString(distance) + getLocalizedDistanceUnit();
            }
            // The race-day workout ignores its own name and shows the race label followed by its
            // target distance.
            if (workout.equals(raceDay)) {
                String raceDayTitle = getString(R.string.coach_race) + " " + getLocalizedDistanceString(distance)
                        + getLocalizedDistanceUnit();
                viewHolder.workoutTitle.setText(raceDayTitle);
            } else {
                viewHolder.workoutTitle.setText(workoutTitle);
            }
        }

        public void setCheckSystemView(CoachCheckSystemView checkSystemView, WorkoutEntity workout, float completedDistance,
                final Calendar calendar) {
            String distanceString;
            // distanceString stays null when no distance was recorded, and that null is what
            // setDistance receives.
            if (completedDistance > 0) {
                distanceString = getLocalizedDistanceString(completedDistance) + getLocalizedDistanceUnit();
            } else {
                distanceString = null;
            }
    
            // For a completed or manual workout, run workouts and race day show the recorded
            // distance with the second flag true, and other manual ones show no distance with
            // true. Other completed ones above 0.009 show the distance with false, and anything
            // less hides the check; both of those last cases demote the info button.
            if (workout.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_COMPLETE)
                    || workout.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_MANUAL)) {
                checkSystemView.setVisibility(View.VISIBLE);
                if (coachProvider.isARunWorkout(getActivity(), workout) || workout.equals(raceDay)) {
                    checkSystemView.setDistance(distanceString, true);
                } else if (workout.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_MANUAL)) {
                    checkSystemView.setDistance(null, true);
                } else if (completedDistance > 0.009F) {
                    checkSystemView.setDistance(distanceString, false);
                    unfinishedInfoButton();
                } else {
                    checkSystemView.setVisibility(View.INVISIBLE);
                    unfinishedInfoButton();
                }
                checkSystemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckBoxClicked(calendar);
                    }
                });
    
            } else {
                // A workout not marked complete or manual still shows a partial check with its
                // distance when more than 10 was recorded, e.g. 12.5 shows and 8 does not; either
                // way the info button is demoted.
                if (completedDistance > 10) {
                    checkSystemView.setDistance(distanceString, false);
                    unfinishedInfoButton();
                    checkSystemView.setVisibility(View.VISIBLE);
                    checkSystemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCheckBoxClicked(calendar);
                        }
                    });
                } else {
                    checkSystemView.setVisibility(View.INVISIBLE);
                    unfinishedInfoButton();
                }
            }
        }
    
        
    }

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    private static class ViewHolder {
        private CoachCheckSystemView checkSystemView;
        private TextView workoutTitle;
        private TextView date;
        private TextView dayOfWeek;
        private View rowHighlight;
    }

    /**
     * Takes metres; the boolean asks the formatter for miles when the user's unit is mi.
     */
    private String getLocalizedDistanceString(float distance) {
        return Utils.formatNumberUnit(distance, Unit.m, distanceUnit == Unit.mi);
    }

    private String getLocalizedDistanceUnit() {
        // Any unit other than km gets the mile label.
        return getString(distanceUnit == Unit.km ? R.string.units_km_short : R.string.units_mi_short);
    }

    /**
     * Converts metres to miles, the scale the progress bar's values use.
     */
    private float getDistanceInMiles(float distance) {
        return UnitValue.convert(Unit.m, distance, Unit.mi);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Builds the detail card extras for the tapped workout; a null workout or one without
        // segments opens nothing.
        if (workoutEntities != null) {
            WorkoutEntity workout = workoutEntities[position];
            if (workout != null && workout.getSegments() != null) {
                int segmentCount = workout.getSegments().size();
                String[] segmentDetails = new String[segmentCount];
                float[] segmentDetailsTargetDistance = new float[segmentCount];
                float[] segmentDetailsActualDistance = new float[segmentCount];
                int segmentNumber = 0;
                for (SegmentEntity segment : workout.getSegments()) {
                    segmentDetails[segmentNumber] = CoachProvider.getCoachString(getActivity(), segment.getName());
                    // When a segment has several goals, the last goal's target and actual win; a
                    // segment with no goals keeps 0 in its slot.
                    for (GoalEntity goal : segment.getGoals()) {
                        segmentDetailsTargetDistance[segmentNumber] = goal.getTarget();
                        segmentDetailsActualDistance[segmentNumber] = goal.getActual();
                    }
                    segmentNumber++;
                }
                Intent intent = new Intent(getActivity(), CoachDetailCardActivity.class);
                intent.putExtra("coach_segment_details", segmentDetails);
                intent.putExtra("coach_distance_enum", coachDistance);
                // dayCounts comes from the fragment arguments and must cover every position in the
                // list.
                intent.putExtra("coach_day_number", dayCounts[position]);
                intent.putExtra("coach_week_number", week);
                intent.putExtra("coach_segment_distance", segmentDetailsTargetDistance);
                intent.putExtra("coach_completed_segment_distance", segmentDetailsActualDistance);
                intent.putExtra("coach_workout_details", CoachProvider.getCoachString(getActivity(), workout.getDetails()));
                intent.putExtra("coach_workout_is_run", coachProvider.isARunWorkout(getActivity()
                        .getApplicationContext(), workout));
                // Same date rule as the row: phase start plus position days, sent as epoch
                // milliseconds.
                intent.putExtra("coach_date_of_workout_in_millis", CalendarHelper.addDays(phaseCalendar, position)
                        .getTimeInMillis());
                intent.putExtra("coach_program_pending", activeProgram);
                intent.putExtra("coach_program_can_edit", canEdit);
                intent.putExtra("coach_workout_id", workout.getId());
                intent.putExtra("coach_program_id", programId);
                startActivity(intent);
            }
        }
    }
}
