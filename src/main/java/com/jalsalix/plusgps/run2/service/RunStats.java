/*
 * Holds an immutable snapshot of current pace, distance, duration and challenge progress, either
 * read from a Run or given directly. Challenge progress is 0 when the three-value constructor is
 * used or when the run has no challenge. Otherwise the challenge computes it from the run's
 * distance and duration unit values.
 */
package com.jalsalix.plusgps.run2.service;

import com.jalsalix.plusgps.model.run.Run;

public class RunStats {
    public final double currentPace;
    public final float distance;
    public final long duration;
    public final float challengeProgress;

    public RunStats(Run run) {
        this(run.getCurrentPace(), run.getDistance(), run.getDuration(), getChallengeProgress(run));
    }

    public RunStats(double pace, float distance, long duration) {
        this(pace, distance, duration, 0f);
    }

    public RunStats(double pace, float distance, long duration, float challengeCompletion) {
        currentPace = pace;
        this.distance = distance;
        this.duration = duration;
        this.challengeProgress = challengeCompletion;
    }

    private static float getChallengeProgress(Run run) {
        if (run.getRunChallenge() == null) return 0f;
        return run.getRunChallenge().getProgress(run.getDistanceUnitValue(), run.getDurationUnitValue());
    }
}
