/*
 * Holds one user from a GetUsers response. The constructor reduces the raw privacy string to one
 * of three constants. getAvatarUrl picks an avatar address out of the photo list.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.users;

import android.text.TextUtils;

import java.util.List;

/**
 * GetUsers response user data.
 */
public class UserData {
    /**
     * These three strings are the only values the privacy field can hold.
     */
    private static final String PUBLIC_PRIVACY = "PUBLIC";
    private static final String SOCIAL_PRIVACY = "SOCIAL";
    private static final String PRIVATE_PRIVACY = "PRIVATE";

    public final String id;
    public final List<Photo> photoList;
    public final Name name;
    public final String userName;
    public final String upmId;
    public final String privacy;

    public UserData(String id, List<Photo> photoList,
                    Name name, String userName,
                    String upmId, String privacySetting) {
        this.id = id;
        this.photoList = photoList;
        this.name = name;

        this.userName = userName;
        this.upmId = upmId;
        // Matching is case-insensitive and stores the canonical constant: "social" becomes
        // "SOCIAL", "Public" becomes "PUBLIC", and null or any other text such as "friends"
        // becomes "PRIVATE".
        if (privacySetting == null) {
            privacy = PRIVATE_PRIVACY;
        } else if (SOCIAL_PRIVACY.equalsIgnoreCase(privacySetting)) {
            privacy = SOCIAL_PRIVACY;
        } else if (PUBLIC_PRIVACY.equalsIgnoreCase(privacySetting)) {
            privacy = PUBLIC_PRIVACY;
        } else {
            privacy = PRIVATE_PRIVACY;
        }
    }

    /**
     * Returns the value of the first photo whose type equals "AvatarImage" exactly
     * (case-sensitive) and whose value is neither empty nor "0". It returns null when no photo
     * qualifies or the list is null.
     */
    public String getAvatarUrl() {
        String avatarUrl = null;
        if (photoList != null) {
            for (Photo photo : photoList) {
                if (photo != null && "AvatarImage".equals(photo.type)
                        && !TextUtils.isEmpty(photo.value)
                        && !"0".equals(photo.value)) {
                    avatarUrl = photo.value;
                    break;
                }
            }
        }
        return avatarUrl;
    }
}
