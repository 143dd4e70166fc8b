/*
 * Holds one entry of the invited-friends list: an immutable AbstractFriendResponse created with
 * friend type 3, plus its own profileUrl and visibility. Instances come only from the nested
 * Builder, whose build method derives the display name before calling the private constructor.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

public class InvitedFriendResponse extends AbstractFriendResponse {

    public final String profileUrl;
    public final String visibility;

    private InvitedFriendResponse(String id, String screenName, String firstName, String lastName, String profileUrl, String thumbnailUrl, String visibility, String displayName) {
        super(id,
                3, // friend type: invited
                screenName,
                firstName,
                lastName,
                displayName,
                thumbnailUrl,
                false,
                true);
        this.profileUrl = profileUrl;
        this.visibility = visibility;
    }

    /**
     * Setters only store values and return the builder for chaining. Fields that are never set
     * stay null and are passed through to the response as null.
     */
    public static class Builder {
        private String mId;
        private String mScreenName;
        private String mFirstName;
        private String mLastName;
        private String mThumbnailUrl;
        private String mDisplayName;
        private String mVisibility;
        private String mProfileUrl;

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Builder setScreenName(String screenName) {
            mScreenName = screenName;
            return this;
        }

        public Builder setFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        public Builder setProfileUrl(String profileUrl) {
            mProfileUrl = profileUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            mThumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setVisibility(String visibility) {
            mVisibility = visibility;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        /**
         * Display name precedence: when both first and last names are non-empty they are
         * upper-cased and joined with a space, so "ana" and "li" give "ANA LI". Otherwise a
         * non-empty supplied display name is used, then a non-empty screen name, else "".
         * toUpperCase uses the default locale.
         */
        public InvitedFriendResponse build() {
            String displayName = "";
            if (mFirstName != null && !mFirstName.isEmpty() && mLastName != null && !mLastName.isEmpty()) {
                displayName = mFirstName.toUpperCase() + " " + mLastName.toUpperCase();
            } else if (mDisplayName != null && !mDisplayName.isEmpty()) {
                displayName = mDisplayName;
            } else if (mScreenName != null && !mScreenName.isEmpty()) {
                displayName = mScreenName;
            }

            return new InvitedFriendResponse(mId, mScreenName, mFirstName, mLastName, mProfileUrl, mThumbnailUrl, mVisibility, displayName);
        }
    }
}
