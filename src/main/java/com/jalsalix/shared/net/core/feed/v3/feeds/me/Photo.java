/*
 * Holds one photo entry for a user: where it came from, its type, a path, and two times. The
 * Builder gathers the values through setters and build() hands them to the constructor.
 * UserFeedParser fills one builder per JSON photo object and collects the results into the user's
 * photo list.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import android.text.format.Time;

public class Photo {

    public final String source;
    public final Time lastUpdate;
    public final String type;
    public final Time lastProcessed;
    public final String path;

    public Photo(String source, Time lastUpdate, String type, Time lastProcessed, String path) {
        this.source = source;
        this.lastUpdate = lastUpdate;
        this.type = type;
        this.lastProcessed = lastProcessed;
        this.path = path;
    }

    /**
     * Setters return void, so calls cannot be chained; any field never set is null in the built
     * Photo.
     */
    public static class Builder {
        private String source;
        private Time lastUpdate;
        private String type;
        private Time lastProcessed;
        private String path;

        public void setSource(String data) {
            source = data;
        }

        public void setLastUpdate(Time data) {
            lastUpdate = data;
        }

        public void setType(String data) {
            type = data;
        }

        public void setLastProcessed(Time data) {
            lastProcessed = data;
        }

        /**
         * UserFeedParser fills this from the JSON key "value".
         */
        public void setPath(String data) {
            path = data;
        }

        /**
         * Each call creates a new Photo from the current values, so one builder can produce
         * several photos.
         */
        public Photo build() {
            return new Photo(source, lastUpdate, type, lastProcessed, path);
        }
    }
}
