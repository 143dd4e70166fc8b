/*
 * Stages of progress toward a workout goal, from the first half through the halfway point and
 * second half to reaching and passing it.
 */
package com.jalsalix.plusgps.voice.engine.ios;

enum VOWorkoutProgressState {
    VOWorkoutProgressStateFirstHalf,
    VOWorkoutProgressStateHalfwayPoint,
    VOWorkoutProgressStateSecondHalf,
    VOWorkoutProgressStateAchievedGoal,
    VOWorkoutProgressStatePastGoal
}
