/*
 * Immutable friend record from Facebook. It can only be created through the nested Builder, which
 * works out the display name. Flags such as isAppUser and isIgnored are kept as the raw strings
 * they arrive as.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

public class FacebookFriendResponse extends AbstractFriendResponse {

    public static final String TAG = FacebookFriendResponse.class.getSimpleName();

    public final String proxiedEmail;
    public final String externalNetwork;
    public final String level;
    public final String isAppUser;
    public final String visibility;
    /**
     * Hides the inherited int status, which is always STATUS_ACCEPTED. This field keeps the raw
     * status string.
     */
    public final String status;
    public final String externalUid;
    public final String isIgnored;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private FacebookFriendResponse(final String upmId, final String screenName, final String firstName,
                                   final String lastName, final String displayName, final String avatarUrl,
                                   final String proxiedEmail, final String externalNetwork,
                                   final String level, final String isAppUser, final String visibility,
                                   final String status, final String externalUid, final String isIgnored,
                                   final boolean isFriend, final boolean isPending) {
        // The parent status is fixed at STATUS_ACCEPTED regardless of the status string stored
        // below.
        super(upmId, STATUS_ACCEPTED, screenName, firstName, lastName, displayName, avatarUrl, isFriend, isPending);
        this.proxiedEmail = proxiedEmail;
        this.externalNetwork = externalNetwork;
        this.level = level;
        this.isAppUser = isAppUser;
        this.visibility = visibility;
        this.status = status;
        this.externalUid = externalUid;
        this.isIgnored = isIgnored;
    }

    /**
     * Builder for the facebook response.
     */
    public static class Builder {

        /**
         * There is no explicit constructor. All strings start null and both flags start false, the
         * same state resetBuilder restores.
         */
        private String upmId;
        private String screenName;
        private String firstName;
        private String lastName;
        private String displayName;
        private String avatarUrl;
        private String proxiedEmail;
        private String externalNetwork;
        private String level;
        private String isAppUser;
        private String visibility;
        private String status;
        private String externalUid;
        private String isIgnored;
        private boolean isFriend;
        private boolean isPending;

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

        public Builder setProxiedEmail(final String email) {
            proxiedEmail = email;
            return this;
        }

        public Builder setExternalNetwork(final String network) {
            externalNetwork = network;
            return this;
        }

        public Builder setLevel(final String lvl) {
            level = lvl;
            return this;
        }

        /**
         * Stored as given. The string is not parsed into a boolean.
         */
        public Builder setIsAppUser(final String isApp) {
            isAppUser = isApp;
            return this;
        }

        public Builder setVisibility(final String vis) {
            visibility = vis;
            return this;
        }

        public Builder setStatus(final String stat) {
            status = stat;
            return this;
        }

        public Builder setExternalUid(final String uid) {
            externalUid = uid;
            return this;
        }

        /**
         * Stored as given. The string is not parsed into a boolean.
         */
        public Builder setIsIgnored(final String isIgnore) {
            isIgnored = isIgnore;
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
            proxiedEmail = null;
            externalNetwork = null;
            level = null;
            isAppUser = null;
            visibility = null;
            status = null;
            externalUid = null;
            isIgnored = null;
            isFriend = false;
            isPending = false;
            return this;
        }

        public FacebookFriendResponse build() {
            // This local hides the field of the same name, so the branches read the field as
            // this.displayName.
            String displayName;

            // Only null is tested here, unlike the contact builder, which also rejects empty
            // strings. As a result, an empty first name with "Lee" still takes this branch and
            // gives " LEE". An empty display name is also preferred over the proxied email.
            if(firstName != null && lastName != null) {
                // toUpperCase() with no argument uses the device's default locale.
                displayName = firstName.toUpperCase() + " " + lastName.toUpperCase();
            } else if(this.displayName != null) {
                displayName = this.displayName;
            } else if(proxiedEmail != null) {
                displayName = proxiedEmail;
            } else {
                displayName = "";
            }

            // The arguments follow the private constructor order exactly. Many adjacent parameters
            // are Strings, so swapping two would compile silently.
            return new FacebookFriendResponse(
                    upmId,
                    screenName,
                    firstName,
                    lastName,
                    displayName,
                    avatarUrl,
                    proxiedEmail,
                    externalNetwork,
                    level,
                    isAppUser,
                    visibility,
                    status,
                    externalUid,
                    isIgnored,
                    isFriend,
                    isPending);
        }
    }
}
