/*
 * Serves a fixed recorded track as a sequence of LocationChangeEvents, looked up by position, plus
 * a fixed run summary. The constructor loads 24 points. getLocationChangeEvent then maps an index
 * to a point and fills every field the track lacks with 0. Indexes past the end keep returning the
 * last point with zero speed.
 */
package com.jalsalix.plusgps.motionengine.local;

import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDataHandler {
    /**
     * Ordered track, where list position is the sequence number callers pass in. The distances
     * rise from 0.0 to 5.8 along it.
     */
    private List<LocalData> localDataList;

    public LocalDataHandler() {
        localDataList = new ArrayList<>();
        // Loading here means the list is never empty after construction, which the past-the-end
        // branch relies on.
        initData();
    }

    public void initData() {
        // Clearing first keeps a repeated initData call from appending a second copy of the track.
        localDataList.clear();

        // Arguments are distance, latitude, longitude, altitude and speed, in LocalData's
        // constructor order.
        localDataList.add(new LocalData(0.0, 59.280390, 18.109911, 38, 1.2));
        localDataList.add(new LocalData(0.3, 59.216772216670002, 17.768987854400001, 45, 1.2));
        localDataList.add(new LocalData(0.6, 59.2166499314, 17.768821656099999, 45, 1.2));
        localDataList.add(new LocalData(0.9, 59.216559891700002, 17.7687183833, 45, 1.3));
        localDataList.add(new LocalData(1.1, 59.216458301099998, 17.7686442999, 46, 1.2));
        localDataList.add(new LocalData(1.3, 59.216363381999997, 17.768644477600001, 45, 1.2));
        localDataList.add(new LocalData(1.6, 59.216296612099999, 17.7687667648, 45, 1.2));
        localDataList.add(new LocalData(1.8, 59.216228484099998, 17.768957126000002, 45, 1.2));
        localDataList.add(new LocalData(2.21, 59.216158727199999, 17.769185412, 45, 1.2));
        localDataList.add(new LocalData(2.4, 59.216103859800003, 17.7693514504, 45, 1.2));
        localDataList.add(new LocalData(2.9, 59.216011908599999, 17.769605281200001, 45, 1.2));
        localDataList.add(new LocalData(3.29, 59.215948426399999, 17.769772796699999, 46, 1.5));
        localDataList.add(new LocalData(3.4, 59.215855083599999, 17.770006780899999, 45, 1.5));
        localDataList.add(new LocalData(3.7, 59.215763869700002, 17.7702366839, 45, 1.5));
        localDataList.add(new LocalData(3.8, 59.215703156799997, 17.770397791599999, 44, 1.3));
        localDataList.add(new LocalData(3.99, 59.215604437000001, 17.770665762, 45, 1.2));
        localDataList.add(new LocalData(4.3, 59.215535347499999, 17.770864947099998, 45, 1.3));
        localDataList.add(new LocalData(4.5, 59.215466528600003, 17.7710673369, 45, 1.3));
        localDataList.add(new LocalData(4.7, 59.2153734104, 17.7713810768, 45, 1.4));
        localDataList.add(new LocalData(4.94, 59.215310858899999, 17.7715992671, 45, 1.3));
        localDataList.add(new LocalData(5.2, 59.2152462989, 17.7718347638, 45, 1.4));
        localDataList.add(new LocalData(5.4, 59.215160956499996, 17.772197506699999, 45, 1.4));
        localDataList.add(new LocalData(5.6, 59.215114649499998, 17.7724342372, 45, 1.3));
        localDataList.add(new LocalData(5.8, 59.215059684699999, 17.772818329, 46, 1.4));

    }

    /**
     * A negative sequenceNumber passes the size check and makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public LocationChangeEvent getLocationChangeEvent(int sequenceNumber) {
        LocationChangeEvent event;

        // Example: index 23 returns the last point with speed 1.4. Index 24 or more falls to the
        // else branch, giving the same position and distance but speed 0.
        if (sequenceNumber < localDataList.size()) {
            LocalData localData = localDataList.get(sequenceNumber);
            // Step count, duration, calories, cadence, signal strength, accuracy and pace are all
            // passed as 0, because the track stores none of them.
            event = new LocationChangeEvent(localData.getDistanceM(), 0, 0, 0, localData.getLatitudeDegrees(), localData.getLongitudeDegrees(), localData.getAltitudeMeters(),
                    localData.getSpeedMeteresPerSec(), 0, 0, 0, 0);
        } else {
            // Past the end of the recorded track: stay at the last point with zero speed
            LocalData localData = localDataList.get(localDataList.size() - 1);
            event = new LocationChangeEvent(localData.getDistanceM(), 0, 0, 0, localData.getLatitudeDegrees(), localData.getLongitudeDegrees(), localData.getAltitudeMeters(),
                    0, 0, 0, 0, 0);
        }
        return event;
    }

    public MotionSummaryEvent getMotionSummaryEvent() {
        // Every value is fixed except the start time, which is the current time in milliseconds at
        // the moment of each call.
        return new MotionSummaryEvent(580,new Date().getTime(), 60000, 58000,200);
    }


}
