/*
 * An ORMLite row in coach_segment for one part of a workout, owning the goals that hold its
 * targets and actuals. The template constructor copies the name, type, segment id and detail
 * texts, and links the parent workout. WorkoutEntity iterates each segment's goals to build its
 * distance totals.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.AbstractModel;

import java.sql.SQLException;

@DatabaseTable(tableName = "coach_segment")
public class SegmentEntity extends AbstractModel {

    public static final String GOALS_FIELD = "goals";
    public static final String SEGMENT_ID = "segment_id";

    /**
     * No order column is given, so the goals come back in whatever order the database query
     * returns.
     */
    @ForeignCollectionField(columnName = GOALS_FIELD)
    private ForeignCollection<GoalEntity> goals;

    @DatabaseField
    private String details;

    @DatabaseField
    private String name;
    
    @DatabaseField(columnName = SEGMENT_ID)
    private String segmentId;

    @DatabaseField
    private String shortDetails;

    @DatabaseField
    private String type;

    /**
     * ORMLite inserts the parent workout if it is unsaved, and loads it whenever a segment is
     * queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WorkoutEntity workout;

    /**
     * For ORMLite.
     */
    public SegmentEntity() {
    }

    public SegmentEntity(DatabaseHelper dbHelper, WorkoutEntity workout, SegmentTemplateEntity template) {
        try {
            // If this throws, goals stays null; WorkoutEntity's distance sums skip segments whose
            // goals are null.
            goals = dbHelper.getCoachSegmentDao().getEmptyForeignCollection(GOALS_FIELD);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        this.workout = workout;
        // A null template leaves every copied field null, and only the workout link is set.
        if (template != null) {
        	name = template.getName();
            type = template.getType();
            segmentId = template.getSegmentId();
            details = template.getDetails();
            shortDetails = template.getShortDetails();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public String getName() {
        return name;
    }
    
    /**
     * @return The segmentId taken from the template this segment was created from.
     */
    public String getSegmentId() {
    	return segmentId;
    }

    public WorkoutEntity getWorkout() {
        return workout;
    }

    public void setWorkout(WorkoutEntity value) {
        workout = value;
    }

    public ForeignCollection<GoalEntity> getGoals() {
        return goals;
    }
}
