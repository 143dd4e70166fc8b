/*
 * Diagnoses the per-kilometre and per-mile splits of one recorded activity and writes them to the
 * log, changing no state. It flattens every segment's ten-second slots into a running-distance
 * list, then buckets each slot into the km and mile split where it ends. It also counts stops,
 * meaning slots where the running distance did not change. It then logs the engine's own split
 * durations from getSummaryAtDistance at each whole km and mile, along with the raw distances,
 * slots and mile summaries, all as Gson JSON. Any exception is caught and logged.
 */
package com.jalsalix.plusgps.util;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.SlotResolution;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitsUtil {
    /**
     * Metres in one international mile.
     */
    private static final double K_MILE = 1609.343994140625;


    private static String TAG = SplitsUtil.class.getSimpleName();

    /**
     * activity is the recording id passed to getRecordingById; a missing recording is logged and
     * ends the method.
     */
    public static void  validateSpitsFromDistances(ActivityEngine mActivityEngine, long activity) {
        try {
            ActivityRecording activityRecording = mActivityEngine.getActivityRecorder().getRecordingById(activity);

            if (activityRecording == null) {
                Log.e(TAG, "No recording for id" + activity);
                return;
            }



            // Calculate what we farked
            Map<String, int[]> calculatedDistancesNoAutoPause = new HashMap<String, int[]>();
            Map<String, int[]> calculatedDistances = new HashMap<String, int[]>();

            Map<String, int[]> calculatedActiveTime = new HashMap<String, int[]>();

            double distanceRun = activityRecording.getSummary().distanceM;
            // Only complete splits get a bucket. For example, 2500 m gives km_count 2 and
            // mile_count 1, and the trailing partial split is skipped by the index checks below.
            int km_count = (int) (distanceRun / 1000.0);
            int mile_count = (int) (distanceRun / K_MILE);

            // When a count is zero no key is added, but the index checks below can then never
            // pass, so the absent map entry is never read. Clones give each map its own zeroed
            // array.
            if (km_count > 0) {
                int[] array = new int[km_count];
                calculatedDistancesNoAutoPause.put("km", array);
                calculatedDistances.put("km", array.clone());
                calculatedActiveTime.put("km", array.clone());
            }

            if (mile_count > 0) {
                int[] array = new int[mile_count];
                calculatedDistancesNoAutoPause.put("mi", array);
                calculatedDistances.put("mi", array.clone());
                calculatedActiveTime.put("mi", array.clone());
            }


            // totalDistances.get(i) is the running distance at the end of slots.get(i); the two
            // lists stay index-aligned.
            List<Double> totalDistances = new ArrayList<Double>();
            List<ActivityRecordingSlot> slots = new ArrayList<ActivityRecordingSlot>();

            double totalDistance = 0;

            // Walk the recording and count up segment slots.
            // autopause determination

            for (int i = 0; i < activityRecording.getNumberOfSegments(); i++) {
                // Each slot covers ten seconds, which is why the buckets below add 10 per slot.
                for (ActivityRecordingSlot slot : activityRecording.getSegment(i).getSlots(SlotResolution.TEN_SECONDS)) {
                    totalDistance += slot.distanceM;
                    totalDistances.add(totalDistance);
                    slots.add(slot);
                }


            }

            double lastCalculatedDistance = 0;
            int stops = 0;
            boolean autoPause = false;

            // Apply algorithm
            for (int i = 0; i < totalDistances.size(); i++) {
                // the km we want
                double distanceLastSection = totalDistances.get(i) / 1000.0;

                // Truncation picks the split the slot ends in. For example, 1999.9 m gives 1.9999
                // and so index 1, the second kilometre.
                int indexKm = (int) distanceLastSection;
                if (indexKm < km_count) {
                    // Despite the map's name its values are seconds, not metres: each slot adds
                    // its ten-second length, while calculatedActiveTime adds the slot's own
                    // activeTimeS.
                    calculatedDistances.get("km")[indexKm] += 10; // 10 for the ten seconds
                    calculatedActiveTime.get("km")[indexKm] += slots.get(i).activeTimeS;

                    // Right Edge of split if greater than 0 we got a movement, therefore no autopause in Split
                    if (distanceLastSection != lastCalculatedDistance) {
                        calculatedDistancesNoAutoPause.get("km")[indexKm] += 10;
                    }
                }

                int indexMile = (int) ((totalDistances.get(i)) / K_MILE);
                if (indexMile < mile_count) {
                    calculatedDistances.get("mi")[indexMile] += 10; // 10 for the ten seconds
                    calculatedActiveTime.get("mi")[indexMile] += slots.get(i).activeTimeS;

                    // Right Edge of split if greater than 0 we got a movement, therefore no autopause in Split
                    if (distanceLastSection != lastCalculatedDistance) {
                        calculatedDistancesNoAutoPause.get("mi")[indexMile] += 10;
                    }
                }

                // An unchanged running distance counts as a stop. autoPause reflects only the most
                // recent stop and is false if that stop came before any distance was covered. For
                // example, a zero-distance first slot compares 0 with 0, giving stops 1 and
                // autoPause false.
                if (distanceLastSection == lastCalculatedDistance) {
                    autoPause = lastCalculatedDistance != 0;
                    stops++;
                }

                lastCalculatedDistance = distanceLastSection;
            }


            Log.e(TAG, String.format("Auto-Pause=%s Distance=%.02fm Duration=%.02fs Intervals=%d Stops=%d", autoPause, totalDistance, activityRecording.getSummary().durationS, totalDistances.size(), stops));


            String s2 = GsonProvider.instance().getGson().toJson(calculatedDistancesNoAutoPause);
            Log.e(TAG, "Calculated Splits (No Stops): " + s2);

            String s = GsonProvider.instance().getGson().toJson(calculatedDistances);
            Log.e(TAG, "Calculated Splits: " + s);

            String as = GsonProvider.instance().getGson().toJson(calculatedActiveTime);
            Log.e(TAG, "Active Time Splits: " + as);

            // Log the ones from FullPower

            List<Integer> values = new ArrayList<Integer>();

            Double lastTime = 0d;

            // Distance as we iterate
            double cd = 1000;

            // Samples the engine at each whole km below the total and logs the difference from the
            // previous mark. For example, marks at 300 s and 610 s log 300 and 310. A null summary
            // skips its mark, so the next difference spans two splits.
            while (cd < activityRecording.getSummary().distanceM) {
                ActivityRecordingSummary summary = activityRecording.getSummaryAtDistance(cd);
                if (summary != null) {
                    values.add((int) (summary.durationS - lastTime));
                    lastTime = summary.durationS;
                }
                cd += 1000;
            }

            String s3 = GsonProvider.instance().getGson().toJson(values);
            Log.e(TAG, "FP KM Splits: " + s3);


            // Reset so that mile durations count from the activity start rather than from the last
            // km mark.
            values.clear();
            lastTime = 0d;

            // Distance as we iterate
            cd =K_MILE;

            // Mile summaries are kept so they can be logged in full at the end.
            List<ActivityRecordingSummary> milesSummaries = new ArrayList<ActivityRecordingSummary>();

            while (cd < activityRecording.getSummary().distanceM) {
                ActivityRecordingSummary summary = activityRecording.getSummaryAtDistance(cd);
                if (summary != null) {
                    values.add((int) (summary.durationS - lastTime));
                    lastTime = summary.durationS;

                    milesSummaries.add(summary);
                }
                cd +=K_MILE;
            }

            s3 = GsonProvider.instance().getGson().toJson(values);
            Log.e(TAG, "FP MI Splits: " + s3);

            // The raw inputs are logged last so the calculated splits can be compared against the
            // engine's.
            s3 = GsonProvider.instance().getGson().toJson(totalDistances);
            Log.e(TAG, "Total Distances " + s3);

            s3 = GsonProvider.instance().getGson().toJson(slots);
            Log.e(TAG, "Slots " + s3);

            s3 = GsonProvider.instance().getGson().toJson(milesSummaries);
            Log.e(TAG, "Summerys " + s3);

        } catch ( Exception e ) {
            Log.e(TAG, "Uggh", e );
        }
    }
}
