package com.jalsalix.plusgps.dataaccess.entity.coach.template;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.AbstractModel;

import java.sql.SQLException;

/**
 * The database entity for a Segment Template holding its goal templates
 */
@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "coach_segment_template")
public class SegmentTemplateEntity extends AbstractModel {

    /**
     * This name is also passed to getEmptyForeignCollection below, so the two must always match.
     */
    public static final String GOALS_FIELD = "goals";
    public static final String SEGMENT_ID = "segment_id";

    @ForeignCollectionField(columnName = GOALS_FIELD)
    private ForeignCollection<GoalTemplateEntity> goals;

    @DatabaseField (columnName = SEGMENT_ID)
    private String segmentId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String type;

    @DatabaseField
    private String shortDetails;

    @DatabaseField
    private String details;

    @DatabaseField
    private String status;

    public SegmentTemplateEntity() {}

    /**
     * The empty collection is created before the goals are added because each goal is added
     * through it. A null segment gives an entity with only that empty collection and null fields.
     */
    public SegmentTemplateEntity(DatabaseHelper helper, CoachProgramSchema.Segment segment) {

        try {
            goals = helper.getCoachSegmentTemplateDao().getEmptyForeignCollection(GOALS_FIELD);
        } catch (SQLException e) {
            // foreign collection fields must never be null
            e.printStackTrace();
        }

        if (segment != null) {
            this.name = segment.name;
            this.type = segment.type;
            this.segmentId = segment.segmentID;

            // A non-null segment must carry a non-null goals list. An empty list leaves the
            // collection empty. Each goal template points back to this segment.
            // Adding to the lazy collection writes each goal at once (and the segment first).
            for (CoachProgramSchema.Goal goalSchema : segment.goals) {
                GoalTemplateEntity goal = new GoalTemplateEntity(this, goalSchema);
                goals.add(goal);
            }
        }
    }

    public ForeignCollection<GoalTemplateEntity> getGoals() {
        return goals;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public String getName() {
        return name;
    }

    public String getShortDetails() {
        return shortDetails;
    }

    public String getDetails() {
        return details;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
