/*
 * An ORMLite row in coach_workout for one workout in a phase, with segments whose goals carry the
 * distances and with the IDs of runs applied to it. The schema constructor copies the display
 * fields, day, index and status. It creates an empty segments collection but leaves runIds to
 * ORMLite. The target and actual distances sum the distance goals over all segments, and a
 * "manual" status raises the actual distance to the target. PhaseEntity builds its completion
 * state and distance totals from these methods.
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
import com.jalsalix.plusgps.model.run.Run;

import java.sql.SQLException;

@DatabaseTable(tableName = "coach_workout")
public class WorkoutEntity extends AbstractModel {

    public static final String INDEX_FIELD = "index";
    public static final String RUN_ID_FIELD = "runIds";
    public static final String SEGMENTS_FIELD = "segments";
    public static String STATUS_COMPLETE = "COMPLETE";
    public static String STATUS_INCOMPLETE = "INCOMPLETE";

    /**
     * Status of a workout completed manually; its actual distance counts as at least the target distance.
     */
    public static String STATUS_MANUAL = "manual";
    public static String SHOWN_REMINDER_FIELD = "shown_reminder";

    @DatabaseField
    private int day;

    @DatabaseField
    private String details;

    @DatabaseField
    private int index;

    @DatabaseField
    private String name;

    /**
     * ORMLite inserts the parent phase if it is unsaved, and loads it whenever a workout is
     * queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PhaseEntity phase;

    @DatabaseField
    private String status;

    @ForeignCollectionField(columnName = RUN_ID_FIELD)
    private ForeignCollection<WorkoutRunEntity> runIds;

    @ForeignCollectionField(columnName = SEGMENTS_FIELD)
    private ForeignCollection<SegmentEntity> segments;

    @DatabaseField
    private boolean shownReminder;

    /**
     * For ORMLite.
     */
    public WorkoutEntity() {
    }

    public WorkoutEntity(DatabaseHelper dbHelper, PhaseEntity phase, CoachProgramSchema.Workout workout) {
        try {
            // If this throws, segments stays null and both distance sums return 0.
            segments = dbHelper.getCoachWorkoutDao().getEmptyForeignCollection(SEGMENTS_FIELD);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        this.phase = phase;
        // The status is copied as given; a null or empty value is replaced later, when getStatus
        // is first called.
        if (workout != null) {
            details = workout.details;
            name = workout.name;
            day = workout.day;
            index = workout.index;
            status = workout.status;
        }
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public int getDay() {
        return day;
    }

    public String getStatus() {
        // Reading the status also writes to it: a null or empty value is replaced in the field
        // with INCOMPLETE, and that replacement is saved if the entity is later written.
        if (status == null || status.isEmpty()) {
            status = STATUS_INCOMPLETE;
        }
        return status;
    }

    public void setStatus(String value) {
        status = value;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @param phase The phase this workout should belong to.
     */
    public void setPhase(PhaseEntity phase) {
        this.phase = phase;
    }

    public PhaseEntity getPhase() {
        return phase;
    }

    public ForeignCollection<SegmentEntity> getSegments() {
        return segments;
    }

    public ForeignCollection<WorkoutRunEntity> getRunIds() {
        return runIds;
    }

    /**
     * Scans the run IDs belonging to this workout for the given run's ID.
     * 
     * @param run The run to check for.
     * @return True if the given run has already been applied to this workout.
     */
    public boolean hasRunAlreadyBeenApplied(Run run) {
        if (getRunIds() != null) {
            // Compares UUID strings. The iterator is closed on a match before the early return.
            CloseableIterator<WorkoutRunEntity> iterator = getRunIds().closeableIterator();

            while (iterator.hasNext()) {
                WorkoutRunEntity workoutRun = iterator.next();
                if (workoutRun.getRunUUID().contentEquals(run.getRunUUID())) {
                    iterator.closeQuietly();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Calculates the sum of the distance completed of all segments belonging to this workout.
     * 
     * @return The total distance completed for this workout.
     */
    public float getActualDistance() {
        // Adds the actual value of every distance goal across all segments; duration goals are
        // ignored.
        float actualDistance = 0;

        if (getSegments() != null) {
            CloseableIterator<SegmentEntity> iterator = getSegments().closeableIterator();

            while (iterator.hasNext()) {
                SegmentEntity segment = iterator.next();

                if (segment != null && segment.getGoals() != null) {
                    CloseableIterator<GoalEntity> goalIterator = segment.getGoals().closeableIterator();

                    while (goalIterator.hasNext()) {
                        GoalEntity goal = goalIterator.next();
                        if (goal != null && goal.getType() != null && goal.getType().contentEquals(GoalEntity.TYPE_DISTANCE)) {
                            actualDistance += goal.getActual();
                        }
                    }
                }
            }
        }
        
        // For a manual workout, a partial actual distance is raised to the target. For example,
        // goals with 2.0 done of a 5.0 target report 5.0, while 6.0 done stays 6.0.
        if (STATUS_MANUAL.equalsIgnoreCase(getStatus())) {
        	if (actualDistance < getTargetDistance()) {
        		actualDistance = getTargetDistance();
        	}
        }

        return actualDistance;
    }

    /**
     * Calculates the sum of the target distance for all segments belonging to this workout.
     * 
     * @return The total distance targeted for this workout.
     */
    public float getTargetDistance() {
        // The same walk as getActualDistance, but it adds the target values and has no adjustment
        // for manual status.
        float targetDistance = 0;

        if (getSegments() != null) {
            CloseableIterator<SegmentEntity> iterator = getSegments().closeableIterator();

            while (iterator.hasNext()) {
                SegmentEntity segment = iterator.next();

                if (segment != null && segment.getGoals() != null) {
                    CloseableIterator<GoalEntity> goalIterator = segment.getGoals().closeableIterator();

                    while (goalIterator.hasNext()) {
                        GoalEntity goal = goalIterator.next();
                        if (goal != null && goal.getType() != null && goal.getType().contentEquals(GoalEntity.TYPE_DISTANCE)) {
                            targetDistance += goal.getTarget();
                        }
                    }
                }
            }
        }

        return targetDistance;
    }

    @Override
    public String toString() {
        return String.format("Name: %s, Id: %d, Status: %s, ReminderShown: %s", name, id, status, shownReminder);
    }

    @Override
    public boolean equals(Object other) {
        // Equal when the day, id, status (ignoring case) and name all match. Calling getStatus on
        // both sides can set a missing status to INCOMPLETE on either object.
        return other instanceof WorkoutEntity && ((WorkoutEntity) other).getDay() == getDay()
                && ((WorkoutEntity) other).getId() == getId()
                && ((WorkoutEntity) other).getStatus().equalsIgnoreCase(getStatus())
                && (getName() == null ? ((WorkoutEntity) other).getName() == null
                        : getName().equals(((WorkoutEntity) other).getName()));
    }

    protected void setDay(int day) {
        this.day = day;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public boolean isShownReminder() {
        return shownReminder;
    }

    public void setShownReminder(boolean value) {
        shownReminder = value;
    }
}
