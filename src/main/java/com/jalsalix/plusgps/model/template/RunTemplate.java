/*
 * Common view of last, average and record run figures per Type, with units chosen by each
 * implementation.
 */
package com.jalsalix.plusgps.model.template;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.io.Serializable;

public interface RunTemplate extends Serializable {

    UnitValue getLastRun(Type type);

    UnitValue getAvgRun(Type type);

    UnitValue getRecordRun(Type type);

    String getDistanceUnitName();

    Type getType();

    boolean hasType();

    Unit getUnit(Type type);

    void setDistanceUnit(Unit distanceUnit);


     /**
      * Selects which figure a getter returns and which unit applies.
      */
     enum Type {
        DISTANCE,
        TIME
    }
}
