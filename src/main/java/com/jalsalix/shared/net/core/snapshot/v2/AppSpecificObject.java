/*
 * Holds the per-application statistics block inside a snapshot as immutable public fields, filled
 * through the nested Builder because the constructor is private. A caller sets each scalar or
 * nested object with a set method, appends DailyGoal entries one at a time, and then calls
 * build(). The only collection, dailyGoalsForCurrentWeek, is created empty in the Builder. The two
 * nested objects, averageWeekDayFuels and thirtyDayAverages, stay null unless they are set, so
 * readers must check them for null.
 */
package com.jalsalix.shared.net.core.snapshot.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * App specific data
 */
public class AppSpecificObject {

    /**
     * Several names share a prefix: bestStarDay, mostActiveHour and mostFuelInSession each sit
     * beside a String achievement id and a further numeric value. The types differ inside each
     * group (long, String, int), which the constructor order relies on.
     */
    public final AverageWeekDayFuel averageWeekDayFuels;
    public final long bestStarDay;
    public final String bestStarDayAchievementId;
    public final int bestStarDayAmount;
    public final int currentStreak;
    public final List<DailyGoal> dailyGoalsForCurrentWeek;
    public final double dailyGoalTargetValue;
    public final long firstDailyGoal;
    public final int goalTrendMonthly;
    public final int goalTrendWeekly;
    public final long mostActiveHour;
    public final String mostActiveHourAchievementId;
    public final int mostActiveHourAmount;
    public final int mostFuelInSession;
    public final String mostFuelInSessionAchievementId;
    public final long mostFuelInSessionDate;
    public final ThirtyDayAverages thirtyDayAverages;
    public final int totalGoalsAchieved;

    /**
     * Builder.build() passes arguments in exactly this order. Many neighbours share a type, for
     * example goalTrendMonthly and goalTrendWeekly (both int), so a reordering would compile and
     * still mix up values.
     */
    private AppSpecificObject(final AverageWeekDayFuel averageWeekDayFuels,
                              final long bestStarDay,
                              final String bestStarDayAchievementId,
                              final int bestStarDayAmount,
                              final int currentStreak,
                              final List<DailyGoal> dailyGoalsForCurrentWeek,
                              final double dailyGoalTargetValue,
                              final long firstDailyGoal,
                              final int goalTrendMonthly,
                              final int goalTrendWeekly,
                              final long mostActiveHour,
                              final String mostActiveHourAchievementId,
                              final int mostActiveHourAmount,
                              final int mostFuelInSession,
                              final String mostFuelInSessionAchievementId,
                              final long mostFuelInSessionDate,
                              final ThirtyDayAverages thirtyDayAverages,
                              final int totalGoalsAchieved) {
        this.averageWeekDayFuels = averageWeekDayFuels;
        this.bestStarDay = bestStarDay;
        this.bestStarDayAchievementId = bestStarDayAchievementId;
        this.bestStarDayAmount = bestStarDayAmount;
        this.currentStreak = currentStreak;
        this.dailyGoalsForCurrentWeek = dailyGoalsForCurrentWeek;
        this.dailyGoalTargetValue = dailyGoalTargetValue;
        this.firstDailyGoal = firstDailyGoal;
        this.goalTrendMonthly = goalTrendMonthly;
        this.goalTrendWeekly = goalTrendWeekly;
        this.mostActiveHour = mostActiveHour;
        this.mostActiveHourAchievementId = mostActiveHourAchievementId;
        this.mostActiveHourAmount = mostActiveHourAmount;
        this.mostFuelInSession = mostFuelInSession;
        this.mostFuelInSessionAchievementId = mostFuelInSessionAchievementId;
        this.mostFuelInSessionDate = mostFuelInSessionDate;
        this.thirtyDayAverages = thirtyDayAverages;
        this.totalGoalsAchieved = totalGoalsAchieved;
    }

    /**
     * Unset fields keep Java defaults: null for the two nested objects and the three achievement
     * ids, and 0 for every number. dailyGoalsForCurrentWeek starts as an empty ArrayList, so the
     * built object never holds a null list from this path.
     */
    public static class Builder {
        private AverageWeekDayFuel averageWeekDayFuels;
        private long bestStarDay;
        private String bestStarDayAchievementId;
        private int bestStarDayAmount;
        private int currentStreak;
        private List<DailyGoal> dailyGoalsForCurrentWeek = new ArrayList<>();
        private double dailyGoalTargetValue;
        private long firstDailyGoal;
        private int goalTrendMonthly;
        private int goalTrendWeekly;
        private long mostActiveHour;
        private String mostActiveHourAchievementId;
        private int mostActiveHourAmount;
        private int mostFuelInSession;
        private String mostFuelInSessionAchievementId;
        private long mostFuelInSessionDate;
        private ThirtyDayAverages thirtyDayAverages;
        private int totalGoalsAchieved;

        /**
         * Stored as given, including null. A later call replaces the earlier value instead of
         * merging with it.
         */
        public Builder setAverageWeekDayFuels(final AverageWeekDayFuel averageWeekDayFuels) {
            this.averageWeekDayFuels = averageWeekDayFuels;
            return this;
        }

        public Builder setBestStarDay(final long bestStarDay) {
            this.bestStarDay = bestStarDay;
            return this;
        }

        public Builder setBestStarDayAchievementId(final String bestStarDayAchievementId) {
            this.bestStarDayAchievementId = bestStarDayAchievementId;
            return this;
        }

        public Builder setBestStarDayAmount(final int bestStarDayAmount) {
            this.bestStarDayAmount = bestStarDayAmount;
            return this;
        }

        public Builder setCurrentStreak(final int currentStreak) {
            this.currentStreak = currentStreak;
            return this;
        }

        /**
         * Despite the plural name, this takes one DailyGoal and appends it. Calling it three times
         * gives a list of three in call order, and duplicates and null elements are kept.
         */
        public Builder addDailyGoalsForCurrentWeek(final DailyGoal dailyGoalsForCurrentWeek) {
            this.dailyGoalsForCurrentWeek.add(dailyGoalsForCurrentWeek);
            return this;
        }

        public Builder setDailyGoalTargetValue(final double dailyGoalTargetValue) {
            this.dailyGoalTargetValue = dailyGoalTargetValue;
            return this;
        }

        public Builder setFirstDailyGoal(final long firstDailyGoal) {
            this.firstDailyGoal = firstDailyGoal;
            return this;
        }

        public Builder setGoalTrendMonthly(final int goalTrendMonthly) {
            this.goalTrendMonthly = goalTrendMonthly;
            return this;
        }

        public Builder setGoalTrendWeekly(final int goalTrendWeekly) {
            this.goalTrendWeekly = goalTrendWeekly;
            return this;
        }

        /**
         * mostActiveHour is stored as a long, while the related mostActiveHourAmount is an int, so
         * the two setters must not be swapped.
         */
        public Builder setMostActiveHour(final long mostActiveHour) {
            this.mostActiveHour = mostActiveHour;
            return this;
        }

        public Builder setMostActiveHourAchievementId(final String mostActiveHourAchievementId) {
            this.mostActiveHourAchievementId = mostActiveHourAchievementId;
            return this;
        }

        public Builder setMostActiveHourAmount(final int mostActiveHourAmount) {
            this.mostActiveHourAmount = mostActiveHourAmount;
            return this;
        }

        public Builder setMostFuelInSession(final int mostFuelInSession) {
            this.mostFuelInSession = mostFuelInSession;
            return this;
        }

        public Builder setMostFuelInSessionAchievementId(final String mostFuelInSessionAchievementId) {
            this.mostFuelInSessionAchievementId = mostFuelInSessionAchievementId;
            return this;
        }

        public Builder setMostFuelInSessionDate(final long mostFuelInSessionDate) {
            this.mostFuelInSessionDate = mostFuelInSessionDate;
            return this;
        }

        /**
         * Replaces any earlier value. Passing null leaves the built object's thirtyDayAverages
         * null.
         */
        public Builder setThirtyDayAverages(final ThirtyDayAverages thirtyDayAverages) {
            this.thirtyDayAverages = thirtyDayAverages;
            return this;
        }

        public Builder setTotalGoalsAchieved(final int totalGoalsAchieved) {
            this.totalGoalsAchieved = totalGoalsAchieved;
            return this;
        }
    
        /**
         * Hands the Builder's own list to the new object instead of a copy. Further
         * addDailyGoalsForCurrentWeek calls on this Builder therefore also change the list of
         * objects already built.
         */
        public AppSpecificObject build() {

            return new AppSpecificObject(averageWeekDayFuels,
                                         bestStarDay,
                                         bestStarDayAchievementId,
                                         bestStarDayAmount,
                                         currentStreak,
                                         dailyGoalsForCurrentWeek,
                                         dailyGoalTargetValue,
                                         firstDailyGoal,
                                         goalTrendMonthly,
                                         goalTrendWeekly,
                                         mostActiveHour,
                                         mostActiveHourAchievementId,
                                         mostActiveHourAmount,
                                         mostFuelInSession,
                                         mostFuelInSessionAchievementId,
                                         mostFuelInSessionDate,
                                         thirtyDayAverages,
                                         totalGoalsAchieved);
        }

    }
}
