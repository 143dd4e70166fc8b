/*
 * Builds the ordered lists of spoken voice-over cues for a workout, one keyed by distance in
 * meters and one by elapsed seconds, using the settings and progress read from the shared
 * `VoiceOverEngine` instance. `loadTriggersForDistance` does the initial load: it appends interval
 * cues that lie ahead of the current progress, then goal and halfway cues, then sorts each list
 * ascending by trigger point. After that, `loadAnotherDistanceTrigger` and
 * `loadAnotherDurationTrigger` each extend a list by one interval past its last entry. Distance
 * points are snapped to two decimals in the user's unit so that announced values match what is
 * spoken.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VoiceOverTriggerLoader {
    private static final int ACCEPTABLE_PRECISION_OFFSET = 5;

    /**
     * Appends to the caller's lists without clearing them, so calling it twice duplicates cues.
     * Interval cues are skipped entirely when the matching interval is 0. Collections.sort is
     * stable, so an interval cue and a goal cue at the same point keep insertion order, and the
     * interval cue comes first.
     */
    void loadTriggersForDistance(List<VoiceOverTrigger> distanceTriggers, List<VoiceOverTrigger> timeTriggers) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        if (engine.getDistanceInterval() != 0.0d) {
            distanceTriggers.addAll(userConfiguredIntervalForDistanceTriggers());
        }
        if (engine.getDurationInterval() != 0.0d) {
            timeTriggers.addAll(userConfiguredIntervalForTimeTriggers());
        }
        addGoalBasedTriggers(distanceTriggers, timeTriggers);
        TriggerSortComparator comparator = new TriggerSortComparator();
        Collections.sort(distanceTriggers, comparator);
        Collections.sort(timeTriggers, comparator);
    }

    // Rounds the distance to two decimals in the user's unit and converts it back to meters.
    float roundDistanceInUnit(float distanceInMeters, VODistanceUnits units) {
        // Zero returns unchanged. Any unit other than km is treated as miles. For example,
        // 1609.344 m in km is 1.609344, which rounds to 1.61 and returns 1610 m.
        if (((double) distanceInMeters) == 0.0d) {
            return distanceInMeters;
        }
        if (units == VODistanceUnits.VODistanceUnitsKM) {
            distanceInMeters = VoiceOverUtils.kilometersFromMeters(distanceInMeters);
        } else {
            distanceInMeters = VoiceOverUtils.milesFromMeters(distanceInMeters);
        }
        // new BigDecimal(double) takes the exact binary value, so HALF_EVEN only breaks a tie when
        // the float is exactly halfway, which is rare.
        BigDecimal roundedDistanceInUnits = new BigDecimal((double) distanceInMeters).setScale(2, RoundingMode.HALF_EVEN);
        if (units == VODistanceUnits.VODistanceUnitsKM) {
            return VoiceOverUtils.metersFromKilometers(roundedDistanceInUnits.floatValue());
        }
        return VoiceOverUtils.metersFromMiles(roundedDistanceInUnits.floatValue());
    }

    /**
     * Does nothing when the distance interval is 0 or the list is empty. Otherwise it uses the
     * last entry as the base, which is the largest point only if the list is still sorted.
     */
    void loadAnotherDistanceTrigger(List<VoiceOverTrigger> distanceTriggers) {
        String triggerString;
        VoiceOverEngine engine = VoiceOverEngine.instance();
        if (engine.getDistanceInterval() != 0.0d && distanceTriggers.size() != 0) {
            VoiceOverTrigger lastTrigger = distanceTriggers.get(distanceTriggers.size() - 1);
            float newTriggerPoint = lastTrigger.getTriggerPoint() + engine.getDistanceInterval();
            float roundedNewTriggerPoint = roundDistanceInUnit(newTriggerPoint, engine.getCurrentUnits());
            // In a distance workout, a point beyond the goal is announced as the distance plus how
            // far past the goal it is. For example, with a goal of 5000, a last point of 5000 and
            // an interval of 1000, the new point is 6000, announced with 1000 past the goal.
            if (engine.getWorkoutMode() != VOWorkoutMode.VOWorkoutModeDistance || ((double) roundedNewTriggerPoint) <= ((double) engine.getWorkoutGoal())) {
                triggerString = engine.localizedConversion().voiceOverStringForDistanceWithMeters(roundedNewTriggerPoint, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
            } else {
                triggerString = String.format("%s %s", engine.localizedConversion().voiceOverStringForDistanceWithMeters(roundedNewTriggerPoint, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf), engine.localizedConversion().voiceOverStringForDistanceWithMeters(roundedNewTriggerPoint - engine.getWorkoutGoal(), VOWorkoutProgressState.VOWorkoutProgressStatePastGoal));
            }
            distanceTriggers.add(new VoiceOverTrigger(triggerString, roundedNewTriggerPoint));
        }
    }

    /**
     * Mirrors loadAnotherDistanceTrigger for seconds, but the new point is not rounded, and
     * past-goal wording applies only in time workouts.
     */
    void loadAnotherDurationTrigger(List<VoiceOverTrigger> durationTriggers) {
        String triggerString;
        VoiceOverEngine engine = VoiceOverEngine.instance();
        boolean isTimeWorkout = false;
        if (engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeTime) {
            isTimeWorkout = true;
        }
        if (engine.getDurationInterval() != 0.0d && durationTriggers.size() != 0) {
            float newTriggerPoint = durationTriggers.get(durationTriggers.size() - 1).getTriggerPoint() + engine.getDurationInterval();
            if (!isTimeWorkout || ((double) newTriggerPoint) <= ((double) engine.getWorkoutGoal())) {
                triggerString = engine.localizedConversion().voiceOverStringForDurationWithSeconds(newTriggerPoint, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
            } else {
                triggerString = String.format("%s %s", engine.localizedConversion().voiceOverStringForDurationWithSeconds(newTriggerPoint, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf), engine.localizedConversion().voiceOverStringForDurationWithSeconds(newTriggerPoint - engine.getWorkoutGoal(), VOWorkoutProgressState.VOWorkoutProgressStatePastGoal));
            }
            durationTriggers.add(new VoiceOverTrigger(triggerString, newTriggerPoint));
        }
    }

    /**
     * Walks multiples of the distance interval up to a limit and keeps only points beyond the
     * current distance. Non-distance workouts use a fixed 5000 m horizon in place of a goal.
     */
    private List<VoiceOverTrigger> userConfiguredIntervalForDistanceTriggers() {
        boolean isDistanceWorkout;
        String triggerString;
        boolean shouldAddTrigger;
        List<VoiceOverTrigger> intervalTriggers = new ArrayList<>();
        VoiceOverEngine engine = VoiceOverEngine.instance();
        if (VOWorkoutMode.VOWorkoutModeDistance == engine.getWorkoutMode()) {
            isDistanceWorkout = true;
        } else {
            isDistanceWorkout = false;
        }
        float intervalDistance = engine.getDistanceInterval();
        float fullWorkoutDistance = isDistanceWorkout ? engine.getWorkoutGoal() : 5000.0f;
        // If progress is already past the horizon, the limit is the current distance floored to an
        // interval multiple plus two intervals. For example, 7300 m with a 1000 m interval gives
        // 9000, so the loop yields up to 8000. Otherwise the limit is the horizon plus one
        // interval.
        float maxValidTriggerDistance = ((double) engine.getCurrentMeters()) > ((double) fullWorkoutDistance) ? (engine.getCurrentMeters() - (engine.getCurrentMeters() % intervalDistance)) + (intervalDistance * 2.0f) : fullWorkoutDistance + intervalDistance;
        float computeAmount = intervalDistance;
        // The strict < means that with a 5000 m goal and a 1000 m interval, the loop stops at
        // 5000. That point is then dropped as being within 5 m of the goal, so the initial load
        // holds no past-goal cue unless progress has already passed the goal.
        while (computeAmount < maxValidTriggerDistance) {
            // The unrounded computeAmount keeps accumulating and drives the loop and the halfway
            // test. The rounded value is what gets announced and stored.
            float triggerDistance = roundDistanceInUnit(computeAmount, engine.getCurrentUnits());
            if (((double) computeAmount) > ((double) engine.getCurrentMeters())) {
                if (isDistanceWorkout) {
                    // Points close to the goal or the halfway point are covered by the goal-based triggers.
                    if (Math.abs(fullWorkoutDistance - triggerDistance) >= 5.0f) {
                        if (((double) triggerDistance) > ((double) fullWorkoutDistance)) {
                            shouldAddTrigger = true;
                            triggerString = String.format("%s %s", engine.localizedConversion().voiceOverStringForDistanceWithMeters(triggerDistance, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf), engine.localizedConversion().voiceOverStringForDistanceWithMeters(triggerDistance - fullWorkoutDistance, VOWorkoutProgressState.VOWorkoutProgressStatePastGoal));
                        } else if (Math.abs(((double) fullWorkoutDistance) / 2.0d - ((double) computeAmount)) < 5.0d) {
                            shouldAddTrigger = false;
                            triggerString = null;
                        } else if (((double) triggerDistance) > ((double) fullWorkoutDistance) / 2.0d) {
                            shouldAddTrigger = true;
                            triggerString = engine.localizedConversion().voiceOverStringForDistanceWithMeters(fullWorkoutDistance - triggerDistance, VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf);
                        } else {
                            shouldAddTrigger = true;
                            triggerString = engine.localizedConversion().voiceOverStringForDistanceWithMeters(triggerDistance, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
                        }
                    } else {
                        shouldAddTrigger = false;
                        triggerString = null;
                    }
                } else {
                    shouldAddTrigger = true;
                    triggerString = engine.localizedConversion().voiceOverStringForDistanceWithMeters(triggerDistance, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
                }
                if (shouldAddTrigger) {
                    intervalTriggers.add(new VoiceOverTrigger(triggerString, triggerDistance));
                }
            }
            computeAmount += intervalDistance;
        }
        return intervalTriggers;
    }

    /**
     * Same scheme as the distance version but in seconds. Non-time workouts use a 900 s horizon,
     * and the limit is inclusive (<=), so one point past the goal is produced.
     */
    private List<VoiceOverTrigger> userConfiguredIntervalForTimeTriggers() {
        boolean isTimeWorkout;
        String triggerString;
        boolean shouldAddTrigger;
        List<VoiceOverTrigger> intervalTriggers = new ArrayList<>();
        VoiceOverEngine engine = VoiceOverEngine.instance();
        if (engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeTime) {
            isTimeWorkout = true;
        } else {
            isTimeWorkout = false;
        }
        float intervalTime = engine.getDurationInterval();
        float fullWorkoutTime = isTimeWorkout ? engine.getWorkoutGoal() : 900.0f;
        float maxValidTriggerTime = ((double) engine.getCurrentSeconds()) > ((double) fullWorkoutTime) ? (engine.getCurrentSeconds() - (engine.getCurrentSeconds() % intervalTime)) + (intervalTime * 2.0f) : fullWorkoutTime + intervalTime;
        // Repeated float addition is used without rounding, and the goal and halfway checks below
        // use exact equality. For example, with a 1800 s goal and a 300 s interval, the loop skips
        // 900 and 1800, announces 1200 as 600 remaining, and announces 2100 with 300 past the
        // goal.
        for (float computedTriggerTime = intervalTime; ((double) computedTriggerTime) <= ((double) maxValidTriggerTime); computedTriggerTime += intervalTime) {
            if (((double) computedTriggerTime) > ((double) engine.getCurrentSeconds())) {
                if (isTimeWorkout) {
                    if (((double) computedTriggerTime) > ((double) fullWorkoutTime)) {
                        triggerString = String.format("%s %s", engine.localizedConversion().voiceOverStringForDurationWithSeconds(computedTriggerTime, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf), engine.localizedConversion().voiceOverStringForDurationWithSeconds(computedTriggerTime - fullWorkoutTime, VOWorkoutProgressState.VOWorkoutProgressStatePastGoal));
                        shouldAddTrigger = true;
                    } else if (((double) computedTriggerTime) == ((double) fullWorkoutTime)) {
                        shouldAddTrigger = false;
                        triggerString = null;
                    } else if (((double) computedTriggerTime) > ((double) fullWorkoutTime) / 2.0d) {
                        triggerString = engine.localizedConversion().voiceOverStringForDurationWithSeconds(fullWorkoutTime - computedTriggerTime, VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf);
                        shouldAddTrigger = true;
                    } else if (((double) computedTriggerTime) == ((double) fullWorkoutTime) / 2.0d) {
                        shouldAddTrigger = false;
                        triggerString = null;
                    } else {
                        triggerString = engine.localizedConversion().voiceOverStringForDurationWithSeconds(computedTriggerTime, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
                        shouldAddTrigger = true;
                    }
                } else {
                    triggerString = engine.localizedConversion().voiceOverStringForDurationWithSeconds(computedTriggerTime, VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf);
                    shouldAddTrigger = true;
                }
                if (shouldAddTrigger) {
                    intervalTriggers.add(new VoiceOverTrigger(triggerString, computedTriggerTime));
                }
            }
        }
        return intervalTriggers;
    }

    /**
     * Only distance and time workouts get these cues. A goal or halfway cue is added only while
     * that point is still ahead of current progress, and it is flagged goal-based.
     */
    private void addGoalBasedTriggers(List<VoiceOverTrigger> distanceTriggers, List<VoiceOverTrigger> timeTriggers) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        boolean isDistanceWorkout = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance;
        boolean isTimeWorkout = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeTime;
        boolean isPaceWorkout = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModePace;
        float goal = engine.getWorkoutGoal();
        if (isDistanceWorkout) {
            if (((double) goal) > ((double) engine.getCurrentMeters())) {
                String triggerString = engine.localizedConversion().stringForDistanceGoalWithMeters(goal);
                VoiceOverTrigger goalTrigger = new VoiceOverTrigger(triggerString, goal);
                goalTrigger.setGoalBased(true);
                distanceTriggers.add(goalTrigger);
            }
            float halfwayPoint = goal / 2.0f;
            if (((double) halfwayPoint) > ((double) engine.getCurrentMeters())) {
                String triggerString = engine.localizedConversion().voiceOverStringForDistanceWithMeters(halfwayPoint, VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint);
                VoiceOverTrigger halfwayTrigger = new VoiceOverTrigger(triggerString, halfwayPoint);
                halfwayTrigger.setGoalBased(true);
                distanceTriggers.add(halfwayTrigger);
            }
        } else if (isTimeWorkout) {
            if (((double) goal) > ((double) engine.getCurrentSeconds())) {
                String triggerString = engine.localizedConversion().stringForDurationGoalWithSeconds(goal);
                VoiceOverTrigger goalTrigger = new VoiceOverTrigger(triggerString, goal);
                goalTrigger.setGoalBased(true);
                timeTriggers.add(goalTrigger);
            }
            float halfwayPoint = goal / 2.0f;
            if (((double) halfwayPoint) > ((double) engine.getCurrentSeconds())) {
                String triggerString = engine.localizedConversion().voiceOverStringForDurationWithSeconds(halfwayPoint, VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint);
                VoiceOverTrigger halfwayTrigger = new VoiceOverTrigger(triggerString, halfwayPoint);
                halfwayTrigger.setGoalBased(true);
                timeTriggers.add(halfwayTrigger);
            }
        }
    }

    /**
     * Orders cues ascending by trigger point using Float.compareTo, which ranks NaN above every
     * number and treats -0.0 as less than 0.0.
     */
    static final class TriggerSortComparator implements Comparator<VoiceOverTrigger> {
        @Override
        public int compare(VoiceOverTrigger v1, VoiceOverTrigger v2) {
            return new Float(v1.getTriggerPoint()).compareTo(new Float(v2.getTriggerPoint()));
        }
    }
}
