/*
 * Holds one activity from a feed post in public final fields, filled in through the nested
 * Builder. Its setters and add methods collect values, and build passes them all to the private
 * constructor in one call. FeedResponseParser creates a new Builder for each activity it parses,
 * so each parsed Activity gets its own source list.
 */
package com.jalsalix.shared.net.core.feed.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity attached to a feed post.
 */
public class Activity {

    public final String id;
    public final String appId;
    public final String type;
    public final String startTime;
    public final String lastModified;
    /**
     * Stays 0 when setDuration is never called on the builder.
     */
    public final long duration;
    public final List<String> sources;
    public final List<String> metricTypes;
    public final ActivitySummary summary;

    /**
     * Private, so instances come only from Builder.build.
     */
    private Activity(final String id, final String appId, final String type, final String startTime,
                   final String lastModified, final long duration, final List<String> sources,
                   final List<String> metricTypes, final ActivitySummary summary) {
        this.id = id;
        this.appId = appId;
        this.type = type;
        this.startTime = startTime;
        this.lastModified = lastModified;
        this.duration = duration;
        this.sources = sources;
        this.metricTypes = metricTypes;
        this.summary = summary;
    }

    public static class Builder {

        private String id;
        private String appId;
        private String type;
        private String startTime;
        private String lastModified;
        private long duration;
        /**
         * Both lists start empty and non-null, so an Activity built without add calls has empty
         * lists, not null. build hands over these same list objects without copying, so later add
         * calls on that builder also change an Activity already built from it.
         */
        private List<String> sources = new ArrayList<>();
        private List<String> metricTypes = new ArrayList<>();
        private ActivitySummary summary;

        public void setId(final String id) {
            this.id = id;
        }

        public void setAppId(final String appId) {
            this.appId = appId;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setStartTime(final String startTime) {
            this.startTime = startTime;
        }

        public void setLastModified(final String lastModified) {
            this.lastModified = lastModified;
        }

        public void setDuration(final long duration) {
            this.duration = duration;
        }

        public void addSource(final String source) {
            this.sources.add(source);
        }

        /**
         * Appends in call order and keeps duplicates. FeedResponseParser never calls this, so
         * activities it parses have an empty metricTypes list.
         */
        public void addMetricType(final String metricTypes) {
            this.metricTypes.add(metricTypes);
        }

        public void setSummary(final ActivitySummary summary) {
            this.summary = summary;
        }

        /**
         * Can be called with nothing set: the strings and summary are then null and duration is 0.
         */
        public Activity build() {
            return new Activity(id, appId, type, startTime, lastModified, duration, sources,
                    metricTypes, summary);
        }
    }
}
