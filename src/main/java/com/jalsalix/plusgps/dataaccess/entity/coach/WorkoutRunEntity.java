/*
 * Maps one row of the coach_workout_run table through ORMLite, linking a stored run, identified by
 * its UUID string, to the workout it belongs to.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

/**
 * The database entity for a Run associated with the specified workout
 */
@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "coach_workout_run")
public class WorkoutRunEntity extends AbstractModel {

    /**
     * foreignAutoCreate inserts the workout when this row is saved if the workout has no id yet;
     * foreignAutoRefresh loads the workout fully when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WorkoutEntity workout;

    @DatabaseField
    private String runUUID;

    public WorkoutRunEntity() {}

    public WorkoutRunEntity(WorkoutEntity workout, String runUUID) {

        this.workout = workout;
        if (runUUID != null)
        this.runUUID = runUUID;
    }

    public String getRunUUID() {
        return runUUID;
    }

    public void setRunUUID(String runUUID) {
        this.runUUID = runUUID;
    }
}
