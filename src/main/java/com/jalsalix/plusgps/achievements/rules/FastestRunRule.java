/*
 * Base for rules that find the quickest time a run took over a fixed record distance; each
 * subclass picks its record from the profile stats and passes it to matches. The run is cut into
 * whole consecutive segments of the record's length, and each segment's time is read from the
 * activity recording. The fastest segment becomes the new record value in milliseconds: the given
 * record is changed and stored, and a time achievement is returned after the first run.
 */
package com.jalsalix.plusgps.achievements.rules;

import com.telnonex.mxae.ActivityRecordingSummary;
import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.util.Rule;
import com.jalsalix.temp.Log;

/**
 * The rule that determines if a run is the fastest over a given distance.
 */
public abstract class FastestRunRule implements Rule<Achievement, AchievementRuleMatchInfo> {
    private static final String TAG = FastestRunRule.class.getSimpleName();

    /**
     * A missing record yields null, and runs shorter than the record distance are never checked.
     */
    public Achievement matches(final Record maxRecord, final AchievementRuleMatchInfo matchInfo) {

        if (maxRecord == null) {
            return null;
        }

        final float distance = matchInfo.getRun().getDistance();
        final float recordDistance = maxRecord.getDistanceUnitValue().convertTo(Unit.km);
        if (distance >= recordDistance) {

            // Check for any segment times that are faster than the recorded record.
            double bestTime = matchInfo.getRun().getDuration();
            // Only whole segments count: a 12.5 km run against a 5 km record gives floor(2.5) = 2
            // segments, ending at 5000 m and 10000 m.
            int nrOfSegments = (int) Math.floor(distance / recordDistance);
            Log.w(TAG, "COLLECT - RUN DISTANCE " + distance + " / RECORD DISTANCE " + recordDistance + " NR SEGMENTS "
                    + (int) Math.floor(distance / recordDistance));
            // Holds the cumulative time up to the end of the previous segment.
            float bestDuration = 0;

            for (int i = 1; i <= nrOfSegments; i++) {
                ActivityRecordingSummary sumAtDist = matchInfo.getActivityRecording().getSummaryAtDistance(
                        recordDistance * i * 1000f);
                Log.w(TAG, "COLLECT - MOTION ENGINE - GETT SUMMARY AT DISTANCE " + sumAtDist.durationS);
                // Summaries are cumulative, so subtracting the earlier total gives each segment's
                // own time. Cumulative times of 1500 s and 2950 s give segments of 1500 s and 1450
                // s, and bestTime becomes 1450 unless the whole-run duration is lower.
                double segmentDuration = sumAtDist.durationS - bestDuration;

                Log.w(TAG, "COLLECT - BEST SEGMENTATION DURATION " + bestTime + " / SEGMENT DURATION " + segmentDuration);
                bestTime = Math.min(bestTime, segmentDuration);
                bestDuration += segmentDuration;
            }
            Log.d(TAG, "COLLECT - RECORD VALUE " + maxRecord.getValue() + " / BEST SEGMENT " + bestTime +
                    " Record name " + maxRecord.getName());

            // A stored value of 0 counts as no record yet; record values are in milliseconds,
            // hence the factor of 1000.
            if (maxRecord.getValue() == 0 || maxRecord.getValue() > bestTime * 1000.0) {
                // Convert the time to milliseconds and save it to the model.
                maxRecord.setValue((float) bestTime * 1000.0F);
                maxRecord.setRun(matchInfo.getRun());
                maxRecord.setDate(matchInfo.getRun().getDate());
                // The record object itself is modified before being handed to updateRecord.
                matchInfo.getProfileStats().updateRecord(maxRecord);
                Log.w(TAG, "COLLECT - BEST SEGMENTATION VALUE " + (float) bestTime * 1000.0F);
                // The first run updates the record but creates no achievement
                if (matchInfo.getProfileStats().getRunCount() > 1) {
                    return new Achievement(matchInfo.getRun().getDate(), maxRecord.getName(),
                            (float) bestTime * 1000.0F,
                            AchievementTypes.METRIC_TYPE_TIME.code);
                }
            }
        }
        return null;
    }
}
