/*
 * Immutable record of one comment on a post, built by PostParser from a JSON comment entry;
 * timeStamp is null when the entry has no time.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import android.text.format.Time;

public class Comment {

    public final String id;
    public final String userUpmId;
    public final String comment;
    public final Time timeStamp;

    public Comment(String id, String userUpmId, String comment, Time timeStamp) {
        this.id = id;
        this.userUpmId = userUpmId;
        this.comment = comment;
        this.timeStamp = timeStamp;
    }
}
