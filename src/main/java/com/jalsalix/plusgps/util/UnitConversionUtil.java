/*
 * Returns profile weight and height, and a given temperature, in the unit system implied by the
 * profile's distance unit, reading ProfileDao on every call. Kilometres count as metric and return
 * the DAO values as they are; any other unit converts to pounds, inches or Fahrenheit.
 */
package com.jalsalix.plusgps.util;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.temp.Log;

public final class UnitConversionUtil {

    private static final String TAG = UnitConversionUtil.class.getSimpleName();

    private ProfileDao profileDao;

    public UnitConversionUtil(ProfileDao profileDao) {
        this.profileDao = profileDao;
    }
    
    public UnitValue getWeight() {
        if (isMetric()) {
            return profileDao.getWeight();
        } else {
            return new UnitValue(Unit.lbs, profileDao.getWeight().convertTo(Unit.lbs));
        }
    }
    
    public UnitValue getHeight() {
        if (isMetric()) {
            return profileDao.getHeight();
        } else {
            return new UnitValue(Unit.in, profileDao.getHeight().convertTo(Unit.in));
        }
    }
    
    public float getTemperature(float celius) {
        Log.w(TAG, "IS METRIC " + isMetric());
        if (isMetric()) {
            return celius;
        } else {
            // Celsius to Fahrenheit: 20 gives 9*20/5+32 = 68.
            return 9 * celius / 5 + 32;
        }
    }
    
    private boolean isMetric() {
        return profileDao.getDistanceUnit() == Unit.km;
    }
}
