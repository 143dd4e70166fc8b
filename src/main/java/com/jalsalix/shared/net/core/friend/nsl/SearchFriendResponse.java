/*
 * Holds one user from a friend search: the common friend fields are passed up to
 * AbstractFriendResponse, and this type adds a profile link, visibility, viewer and owner flags,
 * know-how and a text status. The nested Builder collects values through chained setters. Its
 * build() works out the full name and then calls the public constructor. The superclass's int
 * status is always given 0 here, while the text status lives in this class's own field. One
 * Builder can serve many items if resetBuilder() is called between them.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import android.text.TextUtils;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

/**
 * Represents a search friend response. Provides a fluent API for creating a friend.
 */
public class SearchFriendResponse extends AbstractFriendResponse {

    /**
     * Holds the simple class name, "SearchFriendResponse".
     */
    public static final String TAG = SearchFriendResponse.class.getSimpleName();

    /**
     * URL of the friend's profile.
     */
    public final String profileUrl;

    /**
     * The visibility of the friend's profile.
     */
    public final String visibility;

    /**
     * True if the friend is the viewer.
     */
    public final boolean isViewer;

    /**
     * True if the friend is the owner.
     */
    public final boolean isOwner;

    /**
     * The know how of the friend.
     */
    public final String knowHow;

    /**
     * The status of the friend.
     */
    public final String status;

    /**
     * Stores every argument as given, with no checks; fullName must already be worked out, which
     * Builder.build() does, so direct callers must supply it themselves.
     */
    public SearchFriendResponse(String upmId, String screenName, String firstName, String lastName, String fullName,
            String avatarUrl, String profileUrl, String visibility, boolean isViewer, boolean isOwner, String knowHow,
            String status, boolean isFriend, boolean isPending) {
        // The literal 0 fills the superclass's int status slot; the String status stored below is
        // a separate value.
        super(upmId, 0, screenName, firstName, lastName, fullName, avatarUrl, isFriend, isPending);
        this.profileUrl = profileUrl;
        this.visibility = visibility;
        this.isViewer = isViewer;
        this.isOwner = isOwner;
        this.knowHow = knowHow;
        this.status = status;
    }

    /**
     * A builder for creating a SearchFriendResponse object.
     */
    public static class Builder {
        /**
         * New builder fields start at null or false, which are the same values resetBuilder()
         * restores, so a fresh builder and a reset one build identical objects.
         */
        private String avatarUrl;
        /**
         * Never passed to the response directly; it is only the fallback source for fullName in
         * build().
         */
        private String displayName;
        private String firstName;
        private boolean isFriend;
        private boolean isOwner;
        private boolean isPending;
        private boolean isViewer;
        private String knowHow;
        private String lastName;
        private String profileUrl;
        private String screenName;
        private String status;
        private String upmId;
        private String visibility;

        public Builder setUpmId(String upmId) {
            this.upmId = upmId;
            return this;
        }

        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
            return this;
        }

        public Builder setVisibility(String visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder setIsViewer(boolean isViewer) {
            this.isViewer = isViewer;
            return this;
        }

        public Builder setIsOwner(boolean isOwner) {
            this.isOwner = isOwner;
            return this;
        }

        public Builder setKnowHow(String knowHow) {
            this.knowHow = knowHow;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
            return this;
        }

        public Builder setIsPending(boolean isPending) {
            this.isPending = isPending;
            return this;
        }

        /**
         * Clears every field back to its default so values from the previous item cannot leak into
         * the next build; returns this so it can open a setter chain.
         */
        public Builder resetBuilder() {
            upmId = null;
            screenName = null;
            firstName = null;
            lastName = null;
            displayName = null;
            avatarUrl = null;
            profileUrl = null;
            visibility = null;
            isViewer = false;
            isOwner = false;
            knowHow = null;
            status = null;
            isFriend = false;
            isPending = false;
            return this;
        }

        /**
         * Picks the full name in priority order. If both first and last name are non-empty, they
         * are upper-cased with the default locale and joined by a space, so "Ana" and "Lee" give
         * "ANA LEE". Otherwise a non-empty display name is used unchanged. Failing both, the
         * result is "" and never null. TextUtils.isEmpty treats null and "" alike, so last name
         * null with display name "ana_l" gives "ana_l".
         */
        public SearchFriendResponse build() {
            String fullName = "";
            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                fullName = firstName.toUpperCase() + " " + lastName.toUpperCase();
            } else if (!TextUtils.isEmpty(displayName)) {
                fullName = displayName;
            }
            // Each call builds a new object from the current field values, so later setter calls
            // on this builder do not touch responses already built.
            return new SearchFriendResponse(upmId, screenName, firstName, lastName, fullName, avatarUrl, profileUrl,
                    visibility, isViewer, isOwner, knowHow, status, isFriend, isPending);
        }
    }
}
