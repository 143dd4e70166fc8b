/*
 * An ORMLite row in coach_goal that holds one target value and one actual value for a segment,
 * typed as distance or duration. The template constructor copies the type and target, and actual
 * starts at 0. WorkoutEntity sums only the distance-typed goals into its target and actual
 * distances.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.GoalTemplateEntity;
import com.jalsalix.plusgps.model.AbstractModel;

@DatabaseTable(tableName = "coach_goal")
public class GoalEntity extends AbstractModel {

    public static final String TYPE_DISTANCE = "distance";

    public static final String TYPE_DURATION = "duration";

    @DatabaseField
    private float actual;

    /**
     * ORMLite inserts the segment if it has not been saved yet, and loads it whenever a goal is
     * queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SegmentEntity segment;

    @DatabaseField
    private float target;
    @DatabaseField
    private String type;

    /**
     * For ORMLite.
     */
    public GoalEntity() {
    }

    public GoalEntity(SegmentEntity segment, GoalTemplateEntity template) {
        this.segment = segment;
        if (template != null) {
            type = template.getType();
            target = template.getTarget();
        }
    }

    public String getType() {
        // A null type reads as distance, so untyped goals count towards the workout distance sums.
        if (type == null) {
            return TYPE_DISTANCE;
        } else {
            return type;
        }
    }

    public float getTarget() {
        return target;
    }

    public void setTarget(float value) {
        target = value;
    }

    public float getActual() {
        return actual;
    }

    public void setActual(float value) {
        actual = value;
    }

}
