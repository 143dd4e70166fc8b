/*
 * Holds one coach phase's statistics (pace values, longest run and total fuel), set once by the
 * constructor and read back through getters.
 */
package com.jalsalix.plusgps.coach;

public class CoachPhaseStats {
    long[] pace;
    long longestRun;
    long totalFuel;
    public CoachPhaseStats(long[] pace, long longestRun, long totalFuel) {
        this.pace = pace;
        this.longestRun = longestRun;
        this.totalFuel = totalFuel;
    }

    /**
     * Returns the stored array itself, so a caller that sorts it reorders this object's paces too.
     */
    public long[] getPace() {
        return this.pace;
    }

    public long getLongestRun() {
        return this.longestRun;
    }

    public long getTotalFuel() {
        return this.totalFuel;
    }
}
