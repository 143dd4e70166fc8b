/*
 * Turns a stored activity recording into the fields of a Run: summary figures, ten-second distance
 * and speed intervals, kilometre and mile pace splits, and the route's GPS waypoints.
 * getRunDetails fetches the recording from the run engine and fills the summary through
 * loadRunSummaryFromRecording. It then walks each segment: slots feed the intervals, the first
 * segment builds both split lists from the recording's summaries at fixed distances, and each
 * segment's locations become waypoints. Those locations also pin each split to the point where the
 * running distance first passes it. Progress per location and a final 100 are posted to the
 * handler of a ProgressResultListener.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.SlotResolution;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Vector;

public class MotionXRunProvider {
    private static final String TAG = MotionXRunProvider.class.getSimpleName();
    private final IRunEngine runEngine;
    private static volatile MotionXRunProvider sInstance;
    private static final Object sLock = new Object();

    /**
     * Metres in one statute mile; the mile split loop steps by this, so split points fall at
     * 1609.344, 3218.688 and so on, in metres.
     */
    private static final float K_MILE = 1609.344f;

    /**
     * Same double-checked singleton as the other providers; the run engine is taken once, from the
     * application context, in the constructor.
     */
    public static MotionXRunProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized(sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new MotionXRunProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    private MotionXRunProvider(Context context) {
        runEngine = RunEngine.getInstance(context);
    }

    /**
     * Loads a summary of the run from MotionX
     */
    public void loadRunSummaryFromRecording(Run run, ActivityRecording recording, long recordingId) {
        Log.d(TAG, "loadRunSummaryFromRecording Summary");
        ActivityRecordingSummary summary = recording.getSummary();

        // Recording figures are metres and seconds, while the Run stores kilometres and
        // milliseconds, e.g. 5230 m becomes 5.23 and 1800 s becomes 1800000.
        run.setDistance((float) summary.distanceM / 1000);
        run.setDuration((long) summary.durationS * 1000L);

        run.setCalories(summary.calories / 1000);
        run.setSteps(summary.stepCount);

        run.setRecordingId(recordingId);
    }

    /**
     * Adds the details about the run: a summary, intervals, pace splits, and geo details.
     * @param run The Run to add details to
     * @param listener A listener that is notified when the details are added (can be null)
     */
    public void getRunDetails(Run run, ResultListener<Run> listener) {

        // Getting the recording from MotionX
        ActivityRecording recording = runEngine.getRecording(run.getRecordingId());

        // A run with no recording still reaches the listener when it is manual or manually
        // changed, with nothing loaded; if none of the three holds, the listener is never called.
        if (recording != null || run.isManualRun() || run.isManuallyChanged()) {

            // Only load summary when available, and if it hasn't been manually entered
            if (recording != null) {
                // Manually changed runs keep their entered figures, so all recording data below is
                // skipped for them and only the listener is notified.
                if (!run.isManuallyChanged()) {

                    loadRunSummaryFromRecording(run, recording, run.getRecordingId());
                    // Running total in kilometres; each slot adds its own metres, so iDistance
                    // holds the cumulative distance at the end of each ten-second slot while
                    // iSpeed holds that slot's speed in metres per second.
                    float distance = 0;
                    // Create intervals
                    Interval iDistance = new Interval("s", 10d, "DISTANCE");
                    // Both intervals are built with 10 as their step, matching the TEN_SECONDS
                    // slot resolution read below, so entry n of either list is the n-th ten-second
                    // slot across all segments.
                    Interval iSpeed = new Interval("s", 10d, "SPEED");

                    List<Interval> intervals = new Vector<Interval>();
                    intervals.add(iDistance);
                    intervals.add(iSpeed);
                    run.getDetails().setIntervals(intervals);
                    double totalDistance = 0;
                    // Indices of the next split still waiting for a location; declared outside the
                    // segment loop so matching carries on across segments instead of restarting.
                    int kilometerSplitsCount = 0;
                    int mileSplitsCount = 0;

                    int numberOfSegments = recording.getNumberOfSegments();
                    for(int i=0; i<numberOfSegments; i++) {
                        ActivityRecordingSegment segment = recording.getSegment(i);
                        ActivityRecordingSlot[] slots = segment.getSlots(SlotResolution.TEN_SECONDS);
                        for(ActivityRecordingSlot slot : slots) {
                            Log.d(TAG, slot.toString());
                            distance += (float) slot.distanceM / 1000;
                            iDistance.addValue(distance);
                            iSpeed.addValue((float) slot.speedMetersPerSec);
                        }

                        // Create kilometer pace splits
                        List<DistanceSplit> kilometerSplits = run.getDetails().getKilometerSplits();
                        // Splits come from the whole recording's summary, so they are built
                        // once, with the first segment.
                        if (i == 0) {
                            kilometerSplits.clear();
                        }
                        // Steps 1000 m at a time while strictly below the recording's total, e.g.
                        // a 3500 m run yields split points 1000, 2000 and 3000, and a run under
                        // 1000 m yields none. A point whose summary is null, whose duration is 0
                        // or whose pace comes out 0 is logged and left out, so later splits move
                        // down one place in the list.
                        for (float splitDistance = 1000;i == 0 && splitDistance < recording.getSummary().distanceM;splitDistance+=1000) {
                            ActivityRecordingSummary summaryAtDistance = recording.getSummaryAtDistance(splitDistance);
                            if (summaryAtDistance == null) {
                                Log.w(TAG, "MotionX getSummaryAtDistance returned null for distance: " + splitDistance + ", totalDistance: " + recording.getSummary().distanceM);
                                continue;
                            }
                            float durationInSeconds = (float) summaryAtDistance.durationS;
                            if (durationInSeconds == 0) {
                                Log.w(TAG, "Duration was 0 for splitDistance " + splitDistance + " - not converting ActivityRecordingSummary into DistanceSplit");
                                continue;
                            }
                            // Pace in milliseconds per kilometre, see caculatePace; e.g. 1000 m
                            // reached at 300 s gives 300000.
                            int pace = caculatePace(splitDistance, durationInSeconds);
                            if (pace != 0) {
                                kilometerSplits.add(new DistanceSplit(
                                        splitDistance / 1000, // Distance in K
                                        durationInSeconds * 1000, // Duration in ms
                                        0.0f,
                                        pace,
                                        Unit.km));
                            } else {
                                Log.w(TAG, "Pace was 0 for splitDistance " + splitDistance + " - not converting ActivityRecordingSummary into DistanceSplit");
                            }
                        }

                        // Create mile pace splits
                        List<DistanceSplit> mileSplits = run.getDetails().getMileSplits();
                        if (i == 0) {
                            mileSplits.clear();
                        }
                        // Same walk at mile steps, e.g. 5000 m yields 1609.344, 3218.688 and
                        // 4828.032. Entries still carry Unit.km and a distance in kilometres, here
                        // 1.609344 for the first mile, with pace computed per kilometre.
                        for (float splitDistance = K_MILE; i == 0 && splitDistance < recording.getSummary().distanceM;splitDistance+=K_MILE) {
                            ActivityRecordingSummary summaryAtDistance = recording.getSummaryAtDistance(splitDistance);
                            if (summaryAtDistance == null) {
                                Log.w(TAG, "MotionX getSummaryAtDistance returned null for distance: " + splitDistance + ", totalDistance: " + recording.getSummary().distanceM);
                                continue;
                            }
                            float durationInSeconds = (float) summaryAtDistance.durationS;
                            if (durationInSeconds == 0) {
                                Log.w(TAG, "Duration was 0 for splitDistance " + splitDistance + " - not converting ActivityRecordingSummary into DistanceSplit");
                                continue;
                            }
                            int pace = caculatePace(splitDistance, durationInSeconds);
                            if (pace != 0) {
                                mileSplits.add(new DistanceSplit(
                                        splitDistance / 1000, // Distance in K
                                        (float) summaryAtDistance.durationS * 1000, // Duration in ms
                                        0.0f,
                                        caculatePace(splitDistance, summaryAtDistance.durationS), // Pace with right units : s/km
                                        Unit.km));
                            } else {
                                Log.w(TAG, "Pace was 0 for splitDistance " + splitDistance + " - not converting ActivityRecordingSummary into DistanceSplit");
                            }
                        }

                        // Pick the first one
                        DistanceSplit kilometerSplit = null;
                        // Each segment starts from the first split not yet matched; null when
                        // every split has a location or none were built.
                        if (kilometerSplitsCount < kilometerSplits.size()) {
                            kilometerSplit = kilometerSplits.get(kilometerSplitsCount);
                        }
                        DistanceSplit mileSplit = null;
                        if (mileSplitsCount < mileSplits.size()) {
                            mileSplit = mileSplits.get(mileSplitsCount);
                        }

                        ActivityLocation[] locations = segment.getLocations();
                        // Time of the segment's first fix; totalTime is measured from it and is
                        // only logged.
                        double startTime = locations.length > 0 ? locations[0].locationUpdateTimeUtcSec : 0;
                        Geo geo = run.getGeo();
                        // Waypoints are reset with the first segment and collected across segments.
                        if (i == 0) {
                            geo.setWaypoints(new Vector<WayPoint>());
                        }
                        // Manual run have distance already set
                        double totalTime = 0;

                        for(int locationIndex=0; locationIndex<locations.length; locationIndex++) {
                            ActivityLocation location = locations[locationIndex];

                            // Setting location to the waypoint
                            WayPoint wp = new WayPoint();
                            wp.setLat((float) location.latitudeDegrees);
                            wp.setLon((float) location.longitudeDegrees);
                            wp.setEle(location.altitudeMeters);
                            wp.setTime(location.locationUpdateTimeUtcSec);
                            boolean weakGPS = location.hasFlagStatusSignalReacquired(); // Use the same flag as signal reacquired
                            wp.setSignalReadquired(weakGPS);
                            wp.setStopwatchResumed(location.hasFlagStatusStopwatchResumed());

                            geo.addWayPoint(wp);

                            // Any single flagged point marks the whole route as weak GPS; nothing
                            // here sets it back to false.
                            if (weakGPS) {
                                geo.setWeakGPS(true);
                            }

                            Log.d(TAG, wp.toString());

                            if (run.isManuallyChanged()) {
                                totalDistance = run.getDistance() / 1000;
                                totalTime = run.getDuration();
                            } else {
                                // Summed per location in metres and compared with each split
                                // distance converted back to metres, so a split is pinned to the
                                // first fix where the sum exceeds it, e.g. the 1 km split to the
                                // first point past 1000.
                                totalDistance += location.distanceMeters;
                                totalTime = location.locationUpdateTimeUtcSec - startTime;
                            }

                            // Check if the current location allows to populate a new split
                            if (kilometerSplit != null && totalDistance > (kilometerSplit.getDistance() * 1000)) {
                                // Set location to this split
                                kilometerSplit.setLatitude((float) location.latitudeDegrees);
                                kilometerSplit.setLongitude((float) location.longitudeDegrees);
                                // Use next kilometer split for next round
                                kilometerSplitsCount++;
                                // Each list advances at most one split per location, so if a
                                // single fix jumps past two split points the second is pinned on
                                // the next fix.
                                if (kilometerSplitsCount < kilometerSplits.size()) {
                                    kilometerSplit = kilometerSplits.get(kilometerSplitsCount);
                                } else {
                                    kilometerSplit = null;
                                }
                            }

                            // Check if the current location allows to populate a new split
                            if (mileSplit != null && totalDistance > (mileSplit.getDistance() * 1000)) {
                                // Set location to this split
                                mileSplit.setLatitude((float) location.latitudeDegrees);
                                mileSplit.setLongitude((float) location.longitudeDegrees);
                                // Use next mile split for next round
                                mileSplitsCount++;
                                if (mileSplitsCount < mileSplits.size()) {
                                    mileSplit = mileSplits.get(mileSplitsCount);
                                } else {
                                    mileSplit = null;
                                }
                            }
                            // Progress is per segment: the percentage restarts from 0 for each
                            // segment's locations.
                            if (listener != null && listener instanceof ProgressResultListener){
                                sendProgress(((ProgressResultListener)listener).getHandle(), locationIndex, locations.length);
                            }
                        }
                        Log.d(TAG, "Total distance: " + totalDistance);
                        Log.d(TAG, "Total time: " + totalTime);
                        Log.d(TAG, "Registered distance: " + run.getDistance());
                        Log.d(TAG, "Registered duration: " + run.getDuration());
                    }
                }
            }
            // The listener gets the run before the final 100 progress message is posted.
            if (listener != null){
                listener.onResponse(run);
            }
            if (listener != null && listener instanceof ProgressResultListener){
                sendProgress(((ProgressResultListener)listener).getHandle(), 100 , 100);
            }
        }
    }

    /**
     * Posts the integer percentage in arg1, e.g. index 49 of 200 gives 4900/200 = 24; nothing is
     * sent when the handler is null. Both callers pass a non-zero total.
     */
    private void sendProgress(Handler handle, int iCurrent, int iAll) {
        if (handle != null) {
            Message msg = new Message();
            msg.arg1 = iCurrent*100/iAll;
            handle.sendMessage(msg);
        }
    }

    /**
     * Speed in metres per second from metres and seconds, then 1,000,000 / speed, which is
     * milliseconds per kilometre: 1000 m in 300 s is 3.33 m/s and gives 300000. Speeds below 0.01
     * m/s return 0, which callers treat as no split; the int cast drops any fraction.
     */
    private int caculatePace(double distanceInM, double durationInS) {
        double speed = distanceInM / durationInS;

        if (speed < 0.01) {
            return 0;
        }

        return (int) (1000 * 1000 / speed);
    }
}
