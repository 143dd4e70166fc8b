/*
 * Holds one activity's display details as public final fields. The constructor is private, so
 * Details is made only through its Builder. The chained setters fill the builder's fields in any
 * order, and build copies them into the constructor. Any setter not called leaves its field at the
 * Java default: null for the strings, 0.0 for totalDistance and 0 for totalFuel.
 */
package com.jalsalix.shared.net.core.feed.v3;

public class Details {
    public final String activityType;
    public final String activityName;
    public final double totalDistance;
    public final int totalFuel;
    public final String stockImageURL;
    public final String primaryMetric;
    public final String activityTypeURL;
    public final String inSessionTitle;
    public final String postSessionTitle;
    

    private Details(String activityType, String activityName, double totalDistance, int totalFuel, String stockImageURL,
            String primaryMetric, String activityTypeURL, String inSessionTitle, String postSessionTitle) {
        this.activityType = activityType;
        this.activityName = activityName;
        this.totalDistance = totalDistance;
        this.totalFuel = totalFuel;
        this.stockImageURL = stockImageURL;
        this.primaryMetric = primaryMetric;
        this.activityTypeURL = activityTypeURL;
        this.inSessionTitle = inSessionTitle;
        this.postSessionTitle = postSessionTitle;
    }


    /**
     * Mutable staging object: each setter stores one value and returns this, so calls chain and a
     * later call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        private String activityType;
        private String activityName;
        /**
         * With no setTotalDistance call, the value stays 0.0, which cannot be told apart from a
         * real zero distance.
         */
        private double totalDistance;
        /**
         * Defaults to 0 when unset, the same as a real total of zero.
         */
        private int totalFuel;
        private String stockImageURL;
        private String primaryMetric;
        private String activityTypeURL;
        private String inSessionTitle;
        private String postSessionTitle;
        

        public Builder setActivityType(String activityType) {
            this.activityType = activityType;
            return this;
        }


        public Builder setActivityName(String activityName) {
            this.activityName = activityName;
            return this;
        }


        public Builder setTotalDistance(double totalDistance) {
            this.totalDistance = totalDistance;
            return this;
        }


        public Builder setTotalFuel(int totalFuel) {
            this.totalFuel = totalFuel;
            return this;
        }


        public Builder setStockImageURL(String stockImageURL) {
            this.stockImageURL = stockImageURL;
            return this;
        }


        public Builder setPrimaryMetric(String primaryMetric) {
            this.primaryMetric = primaryMetric;
            return this;
        }


        public Builder setActivityTypeURL(String activityTypeURL) {
            this.activityTypeURL = activityTypeURL;
            return this;
        }


        public Builder setInSessionTitle(String inSessionTitle) {
            this.inSessionTitle = inSessionTitle;
            return this;
        }


        public Builder setPostSessionTitle(String postSessionTitle) {
            this.postSessionTitle = postSessionTitle;
            return this;
        }


        /**
         * The arguments are positional, and seven of the nine are Strings, so two of them swapped
         * here would still compile; keep the order aligned with the constructor's parameter list.
         */
        public Details build() {
            return new Details(activityType, activityName, totalDistance, totalFuel, stockImageURL, primaryMetric,
                    activityTypeURL, inSessionTitle, postSessionTitle);
        }
    }
}
