/*
 * Holds one entry of the friend-requests list: an immutable AbstractFriendResponse created with
 * friend type 1, plus profileUrl and visibility. The nested Builder is the only way to create one,
 * and the super call passes the same fixed false and true flags as InvitedFriendResponse.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

public class RequestedFriendResponse extends AbstractFriendResponse {

    public final String profileUrl;
    public final String visibility;

    private RequestedFriendResponse(String id, String screenName, String firstName, String lastName, String profileUrl, String thumbnailUrl, String visibility,
                                    String displayName) {

        super(id,
                1, // friend type: requested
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
     * Collects fields through chained setters and can be reused, since build resets nothing. Each
     * build call recomputes the display name from the current values.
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
         * When both name parts are non-empty the full name is upper-cased, so "jo" and "ng" give
         * "JO NG". A first name alone is not enough and falls through to the supplied display
         * name, then the screen name, then an empty string.
         */
        public RequestedFriendResponse build() {
            String displayName = "";
            if (mFirstName != null && !mFirstName.isEmpty() && mLastName != null && !mLastName.isEmpty()) {
                displayName = mFirstName.toUpperCase() + " " + mLastName.toUpperCase();
            } else if (mDisplayName != null && !mDisplayName.isEmpty()) {
                displayName = mDisplayName;
            } else if (mScreenName != null && !mScreenName.isEmpty()) {
                displayName = mScreenName;
            }

            return new RequestedFriendResponse(mId, mScreenName, mFirstName, mLastName, mProfileUrl, mThumbnailUrl, mVisibility, displayName);
        }
    }
}
