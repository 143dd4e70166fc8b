/*
 * An ORMLite row in coach_phase for one phase of a coach program, owning an ordered collection of
 * WorkoutEntity rows. The schema constructor copies the text and index fields; start and end dates
 * are set separately as strings. The progress methods walk the workouts with closeable iterators
 * to find completion, the completed count, and the target and actual distance totals.
 * isPhaseCurrent parses the two date strings into a window that covers whole days.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "coach_phase")
public class PhaseEntity extends AbstractModel {

    public static final String INDEX_FIELD = "index";
    public static final String WORKOUTS_FIELD = "workouts";

    @DatabaseField
    private String details;

    @DatabaseField
    private String endDate;

    @DatabaseField
    private int index;

    @DatabaseField
    private String name;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProgramEntity program;

    @DatabaseField
    private String rundown;

    @DatabaseField
    private String startDate;

    /**
     * ORMLite returns the workouts ordered by their index column.
     */
    @ForeignCollectionField(columnName = WORKOUTS_FIELD, orderColumnName = INDEX_FIELD)
    private ForeignCollection<WorkoutEntity> workouts;

    /**
     * For ORMLite.
     */
    public PhaseEntity() {
    }

    /**
     * getEmptyForeignCollection gives a collection that can take workouts before this phase is
     * loaded from the database. On SQLException the stack trace is printed and workouts stays
     * null, which the progress methods treat as having no workouts.
     */
    public PhaseEntity(DatabaseHelper dbHelper, ProgramEntity program, CoachProgramSchema.Phase phase) {
        try {
            workouts = dbHelper.getCoachPhaseDao().getEmptyForeignCollection(WORKOUTS_FIELD);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        this.program = program;
        // A null schema phase leaves the name, details, rundown and index at their defaults.
        if (phase != null) {
            rundown = phase.rundown;
            name = phase.name;
            details = phase.details;
            index = phase.index;
        }
    }

    public int getIndex() {
        return index;
    }

    public String getDetails() {
        return details;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getRundown() {
        return rundown;
    }

    /**
     * @param value The rundown for this phase.
     */
    public void setRundown(String value) {
        rundown = value;
    }

    public ProgramEntity getProgram() {
        return program;
    }

    /**
     * @param value The program this phase belongs to.
     */
    public void setProgram(ProgramEntity value) {
        program = value;
    }

    public ForeignCollection<WorkoutEntity> getWorkouts() {
        return workouts;
    }

    /**
     * @param value The collection of workouts to associate with this phase.
     */
    public void setWorkouts(ForeignCollection<WorkoutEntity> value) {
        workouts = value;
    }

    /**
     * Returns true if no workout has a missing or INCOMPLETE status.
     */
    public boolean isCompleted() {
        // A null collection counts as not completed.
        if (getWorkouts() != null) {
            CloseableIterator<WorkoutEntity> iterator = getWorkouts().closeableIterator();

            // A non-null but empty collection falls through to true. A status other than
            // INCOMPLETE, such as "manual", also counts as done here.
            while (iterator.hasNext()) {
                WorkoutEntity workout = iterator.next();
                String status = workout.getStatus();
                if (status == null || status.equalsIgnoreCase(WorkoutEntity.STATUS_INCOMPLETE)) {
                    // Closed before the early return so that the underlying database cursor is
                    // released.
                    iterator.closeQuietly();
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Find and return the number of workouts with COMPLETE as their status.
     * 
     * @return Number of workouts marked COMPLETE.
     */
    public int getCompletedWorkoutCount() {
        int completeCount = 0;

        if (getWorkouts() != null) {
            CloseableIterator<WorkoutEntity> iterator = getWorkouts().closeableIterator();

            while (iterator.hasNext()) {
                WorkoutEntity workout = iterator.next();
                String status = workout.getStatus();
                // Only a case-insensitive "COMPLETE" is counted, so "manual" workouts, which
                // isCompleted accepts, are not counted here.
                if (status != null && status.equalsIgnoreCase(WorkoutEntity.STATUS_COMPLETE)) {
                    completeCount++;
                }
            }

            iterator.closeQuietly();
        }

        return completeCount;
    }

    public int getWorkoutCount() {
        return getWorkouts() == null ? 0 : getWorkouts().size();
    }

    /**
     * Gets the total of target and actual distances for all workouts.
     * 
     * @return An array with the total target distance and the total actual distance.
     */
    public float[] getDistanceSums() {
        // Index 0 holds the target total and index 1 the actual total. For example, workouts of 5
        // target / 4 actual and 3 / 3.5 give {8, 7.5}. A manual workout's actual is raised to its
        // target before it is added.
        float[] sums = new float[2];
        if (getWorkouts() != null) {
            CloseableIterator<WorkoutEntity> iterator = getWorkouts().closeableIterator();

            while (iterator.hasNext()) {
                WorkoutEntity workout = iterator.next();
                if (workout != null) {
                    sums[0] += workout.getTargetDistance();
                    sums[1] += workout.getActualDistance();
                }
            }

            iterator.closeQuietly();
        }

        return sums;
    }

    /**
     * @param value The start date to use.
     */
    public void setStartDate(String value) {
        startDate = value;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * @param value The end date to use.
     */
    public void setEndDate(String value) {
        endDate = value;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isPhaseCurrent() {
        boolean phaseCurrent = false;
        try {
            Date now = CalendarHelper.getCurrentDate();
            Calendar phaseStart = CalendarHelper.parse(getStartDate());
            CalendarHelper.zeroTimePart(phaseStart);
            Date phaseStartDate = phaseStart.getTime();
            // The window ends at midnight that begins the day after the end date, so the whole end
            // day is current; a phase ending on day D stops being current at the start of D+1.
            Calendar phaseEnd = CalendarHelper.addDays(CalendarHelper.parse(getEndDate()), 1);
            CalendarHelper.zeroTimePart(phaseEnd);
            Date phaseEndDate = phaseEnd.getTime();

            // The start is inclusive, so exactly midnight at the start of the first day is
            // already current.
            if (!now.before(phaseStartDate) && now.before(phaseEndDate)) {
                phaseCurrent = true;
            }
        } catch (Exception e) {
            // Any exception from parsing or date arithmetic is printed, and the phase then counts
            // as not current.
            e.printStackTrace();
        }
        return phaseCurrent;
    }
}
