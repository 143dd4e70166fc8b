/*
 * Holds a user's given and family name together with a source and two times. The nested Builder
 * collects the values one setter at a time, and build() passes them to the constructor.
 * UserFeedParser makes one builder per user and fills it only when a "name" object is present, so
 * a user with no name object still gets a Name whose fields are all null.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import android.text.format.Time;

public class Name {

    public final String source;
    public final Time lastUpdate;
    public final Time lastProcessed;
    public final String givenName;
    public final String familyName;


    public Name(String source, Time lastUpdate, Time lastProcessed, String givenName,
            String familyName) {
        this.source = source;
        this.lastUpdate = lastUpdate;
        this.lastProcessed = lastProcessed;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    /**
     * Fields left unset stay null in the built Name; the fields are also public, so callers can
     * read or assign them directly.
     */
    public static class Builder {
        public String source;
        public Time lastUpdate;
        public Time lastProcessed;
        public String givenName;
        public String familyName;

        public void setSource(String data) {
            source = data;
        }

        public void setLastUpdate(Time data) {
            lastUpdate = data;
        }

        public void setLastProcessed(Time data) {
            lastProcessed = data;
        }

        public void setGivenName(String data) {
            givenName = data;
        }

        public void setFamilyName(String data) {
            familyName = data;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change a Name already
         * built.
         */
        public Name build() {
            return new Name(source, lastUpdate, lastProcessed, givenName, familyName);
        }

    }
}
