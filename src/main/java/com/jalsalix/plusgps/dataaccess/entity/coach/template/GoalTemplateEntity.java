/*
 * Maps one goal of a segment template to a coach_goal_template row, copying type and target from
 * the schema goal and linking back to its SegmentTemplateEntity.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach.template;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.plusgps.model.AbstractModel;

/**
 * The database entity for the template of a Goal associated with the specified segment template
 */
@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "coach_goal_template")
public class GoalTemplateEntity extends AbstractModel {

    /**
     * Saving this row also inserts the segment if it has no id yet, and reading it loads the
     * segment fully.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SegmentTemplateEntity segment;

    @DatabaseField
    private String type;

    @DatabaseField
    private float target;

    public GoalTemplateEntity() {}

    public GoalTemplateEntity(SegmentTemplateEntity segment, CoachProgramSchema.Goal goal) {
        this.segment = segment;

        // With a null goal, type stays null and target stays 0.
        if (goal != null) {
            this.type = goal.type;
            this.target = goal.target;
        }
    }

    public String getType() {
        return type;
    }

    public float getTarget() {
        return target;
    }
}
