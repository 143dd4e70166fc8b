/*
 * Adapts ProfileRunTemplate to show the most recent run instead of a record run. It redirects
 * getRecordRun to the last run and holds a settable Type.
 */
package com.jalsalix.plusgps.model.template;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;

public class LastRunTemplate extends ProfileRunTemplate {

    private static final long serialVersionUID = 0x01;

    /**
     * Stays null until setType is called.
     */
    private Type type;

    public LastRunTemplate(ProfileStats stats, Run lastRun, Unit distanceUnit, Unit secondaryUnit) {
        super(stats, lastRun, distanceUnit, secondaryUnit);
    }

    @Override
    public UnitValue getRecordRun(Type typ) {
        // Requests for a record value return the last run's value for that type instead.
        return getLastRun(typ);
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public boolean hasType() {
        // Always reports true, even before setType, in which case getType returns null.
        return true;
    }
}
