/*
 * Immutable friend record for a contact matched by email. It is built through the nested Builder,
 * whose build step works out the display name before calling the constructor.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

public class ContactFriendResponse extends AbstractFriendResponse {

    public static final String TAG = ContactFriendResponse.class.getSimpleName();

    public final String email;
    public final String profileUrl;
    public final String visibility;
    public final boolean doesEmailExists;
    /**
     * Hides the inherited int status. This holds the raw status string, and the parent's int is
     * fixed at STATUS_ACCEPTED.
     */
    public final String status;

    public ContactFriendResponse(final String upmId, final String screenName, final String firstName,
                          final String lastName, final String displayName, final String avatarUrl,
                          final String profileUrl, final String visibility, final String email,
                          final boolean doesEmailExists, final String status, boolean isFriend,
                          boolean isPending) {
        // The parent status is always STATUS_ACCEPTED whatever status string is given. The display
        // name is passed through as received.
        super(upmId, STATUS_ACCEPTED, screenName, firstName, lastName, displayName, avatarUrl, isFriend, isPending);
        this.email = email;
        this.doesEmailExists = doesEmailExists;
        this.profileUrl = profileUrl;
        this.visibility = visibility;
        this.status = status;
    }

    /**
     * Builder for the ContactFriendResponse.
     */
    public static class Builder {

        private String upmId;
        private String screenName;
        private String firstName;
        private String lastName;
        private String displayName;
        private String avatarUrl;
        private String profileUrl;
        private String visibility;
        private String email;
        private boolean doesEmailExists;
        private String status;
        private boolean isFriend;
        private boolean isPending;

        /**
         * A fresh builder starts with every string null and every flag false, which is the same
         * state resetBuilder restores.
         */
        public Builder() {
        }

        public Builder setUpmId(final String id) {
            upmId = id;
            return this;
        }

        public Builder setScreenName(final String sn) {
            screenName = sn;
            return this;
        }

        public Builder setFirstName(final String fn) {
            firstName = fn;
            return this;
        }

        public Builder setLastName(final String ln) {
            lastName = ln;
            return this;
        }

        public Builder setDisplayName(final String dn) {
            displayName = dn;
            return this;
        }

        public Builder setAvatarUrl(final String avatar) {
            avatarUrl = avatar;
            return this;
        }

        public Builder setProfileUrl(final String profile) {
            profileUrl = profile;
            return this;
        }

        public Builder setVisibility(final String vis) {
            visibility = vis;
            return this;
        }

        public Builder setEmail(final String e) {
            email = e;
            return this;
        }

        /**
         * The setter name drops the trailing "s", but it sets doesEmailExists.
         */
        public Builder setDoesEmailExist(final boolean bool) {
            doesEmailExists = bool;
            return this;
        }

        public Builder setStatus(final String stat) {
            status = stat;
            return this;
        }

        public Builder setIsFriend(final boolean isFriendFlag) {
            isFriend = isFriendFlag;
            return this;
        }

        public Builder setIsPending(final boolean isPendingFlag) {
            isPending = isPendingFlag;
            return this;
        }

        /**
         * Clears every field so the builder can be reused.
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
            email = null;
            doesEmailExists = false;
            status = null;
            isFriend = false;
            isPending = false;
            return this;
        }

        public ContactFriendResponse build() {
            // This local hides the field of the same name, so the branches read the field as
            // this.displayName.
            String displayName;

            if(firstName != null && !firstName.isEmpty() &&
                    lastName != null && !lastName.isEmpty()) {
                // toUpperCase() with no argument uses the device's default locale, so the result
                // can differ between locales.
                displayName = firstName.toUpperCase() + " " + lastName.toUpperCase();
            } else if(this.displayName != null && !this.displayName.isEmpty()){
                displayName = this.displayName;
            } else if(email != null && !email.isEmpty()) {
                displayName = email;
            } else {
                displayName = "";
            }

            // The arguments follow the constructor order exactly: profileUrl, visibility, then
            // email. Swapping two adjacent strings would compile silently.
            return new ContactFriendResponse(
                    upmId,
                    screenName,
                    firstName,
                    lastName,
                    displayName,
                    avatarUrl,
                    profileUrl,
                    visibility,
                    email,
                    doesEmailExists,
                    status,
                    isFriend,
                    isPending);
        }
    }
}
