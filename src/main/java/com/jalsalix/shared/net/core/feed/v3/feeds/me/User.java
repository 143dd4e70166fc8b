/*
 * Holds one user of the feed with ids, photos, name, user name and a privacy level. The
 * constructor normalizes any privacy string to one of three fixed constants, so privacy is never
 * null after construction.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import java.util.List;

public class User {

    private static final String PUBLIC_PRIVACY = "PUBLIC";
    private static final String SOCIAL_PRIVACY = "SOCIAL";
    private static final String PRIVATE_PRIVACY = "PRIVATE";

    public final String id;
    public final String upmId;
    public final List<Photo> photos;
    public final Name name;
    public final String userName;
    public final String privacy;

    public User(String id, String upmId, List<Photo> photos, Name name, String userName,
            String privacy) {
        this.id = id;
        this.upmId = upmId;
        this.photos = photos;
        this.name = name;
        this.userName = userName;
        // Matching ignores case and anything unknown falls back to private: "social" gives SOCIAL,
        // "Public" gives PUBLIC, null or "friends" give PRIVATE.
        if (privacy == null) {
            this.privacy = PRIVATE_PRIVACY;
        } else if (SOCIAL_PRIVACY.equalsIgnoreCase(privacy)) {
            this.privacy = SOCIAL_PRIVACY;
        } else if (PUBLIC_PRIVACY.equalsIgnoreCase(privacy)) {
            this.privacy = PUBLIC_PRIVACY;
        } else {
            this.privacy = PRIVATE_PRIVACY;
        }
    }
}
