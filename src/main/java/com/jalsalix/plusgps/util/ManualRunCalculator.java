package com.jalsalix.plusgps.util;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.temp.Log;

import java.util.concurrent.TimeUnit;

/**
 * Utility class to calculate different properties relating to runs based
 * on the given data points
 *
 */
public class ManualRunCalculator
{
    public static final String TAG = "ManualRunCalculator";
    /**
     * The sentinels are negative, so they can never be valid results. Callers compare against
     * them.
     */
    public static final float ERROR = -1000f;
    public static final float ERROR_TOO_SMALL = -2000f;
    public static final float ERROR_TOO_LARGE = -3000f;

    public static ManualRunCalculator getInstance()
    {
        return SINGLETON.INSTANCE;
    }

    private static final class SINGLETON
    {
        private static final ManualRunCalculator INSTANCE = new ManualRunCalculator();
    }

    private ManualRunCalculator()
    {
    }

    /**
     * @param distance
     * @param runDuration
     * @param unit        used to determine threshold, not which unit of measurement distance is in
     * @return the pace in minutes per distance unit
     */
    public float calculatePace(UnitValue distance, long runDuration, Unit unit)
    {
        float pace = ERROR;
        if (distance != null && runDuration != 0)
        {
            float tempPace = TimeUnit.MILLISECONDS.toSeconds(runDuration) / 60f / distance.value;
            UnitValue paceUnitValue = new UnitValue(unit, tempPace);
            float castedPace = paceUnitValue.value;

            //in kilometers -- 2:30/km roughly should be your world record
            float threshold = 2.5f;
            // unit only picks the lower bound, 4 for mnpmi and 2.5 otherwise.
            if (unit == Unit.mnpmi)
            {
                //in miles -- 4:00/mi roughly should be your world record
                threshold = 4f;
            }
            if (castedPace < threshold)
            {
                Log.d(TAG, String.format("was error in %s, Pace = %s/%s, Duration in seconds = %s, Distance = %s/%s", "calculatePace", castedPace, paceUnitValue.unit.name(), TimeUnit.MILLISECONDS.toSeconds(runDuration), distance.value, distance.unit.name()));
                // need to tell user pace is too low
                return ERROR_TOO_SMALL;
            }
            // limit pace to just under 60
            if (castedPace >= 59.99f)
            {
                Log.d(TAG, String.format("was error in %s, Pace = %s/%s, Duration in seconds = %s, Distance = %s/%s", "calculatePace", castedPace, paceUnitValue.unit.name(), TimeUnit.MILLISECONDS.toSeconds(runDuration), distance.value, distance.unit.name()));
                // need to tell user pace is too large
                return ERROR_TOO_LARGE;
            }
            pace = paceUnitValue.value;
        }
        return pace;
    }

    /**
     * Minutes times 60 gives seconds, then milliseconds. For example, 5 units at 6 min gives 1800
     * s, so 1,800,000 ms. Products of 86400 s (one day) or more return ERROR. Null input returns -1.
     */
    public float calculateDuration(UnitValue distance, UnitValue pace)
    {
        float duration = -1;
        if (pace != null && distance != null)
        {
            float duration_millis = distance.value * pace.value * 60;
            if (duration_millis >= 86400)
            {
                Log.d(TAG, String.format("was error in %s, Pace = %s/%s, Duration in seconds = %s, Distance = %s/%s", "calculateDuration", pace.value, pace.unit.name(), TimeUnit.MILLISECONDS.toSeconds((long) duration_millis), distance.value, distance.unit.name()));
                return ERROR;
            }
            duration = TimeUnit.SECONDS.toMillis((long) duration_millis);
        }
        return duration;
    }

    /**
     * Supports a use case where pace is manually entered and distance is
     * calculated based on that duration
     *
     * @param pace
     * @param runDuration
     * @return
     */
    public float calculateDistance(UnitValue pace, long runDuration)
    {
        float distance;
        if (pace != null)
        {
            // The small addend keeps a zero pace from dividing by zero. The huge result then fails
            // the under-100 check. For example, 1800 s at pace 6 gives about 5.
            distance = TimeUnit.MILLISECONDS.toSeconds(runDuration) / 60f / (pace.value + 0.00001f);
            // a distance of 100 or more is treated as an error
            if (!(distance < 100))
            {
                Log.d(TAG, String.format("was error in %s, Pace = %s/%s, Duration in seconds = %s, Distance = %s/%s", "calculateDuration", pace.value, pace.unit.name(), TimeUnit.MILLISECONDS.toSeconds(runDuration), distance, pace.unit == Unit.mnpmi ? Unit.mi.name() : Unit.km.name()));
                return ERROR;
            }
        }
        else
        {
            distance = -1;
        }
        return distance;
    }
}
