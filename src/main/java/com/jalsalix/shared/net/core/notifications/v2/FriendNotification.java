/*
 * Holds one notification about another user: the sender's names, image and id, plus the
 * notification id, creation time as text, message, title, event type and read flag. Both
 * constructors are private, so instances come from Builder.build(). The builder is obtained
 * through newInstance(), filled with chained setters, and its private fields are then copied into
 * these final public fields in one step.
 */
package com.jalsalix.shared.net.core.notifications.v2;

/**
 * Represents a notification object. Provides a fluent api for creating a notification.
 */
public class FriendNotification {

    public final String userFirstName;
    public final String userLastName;
    public final String userScreenName;
    public final String userImageUrl;
    public final String userUpmIdFrom;
    public final String notificationId;
    /**
     * Kept as the text received, such as the created value read by NotificationParser; nothing
     * here converts it to a number.
     */
    public final String createdUtcMillis;
    public final String message;
    public final String title;
    public final String eventType;
    public final boolean read;

    /**
     * Copies each builder field once; the fields are final and Strings are immutable, so later
     * builder changes never reach an object built earlier.
     */
    private FriendNotification(final Builder builder) {
        userFirstName = builder.mUserFirstName;
        userLastName = builder.mUserLastName;
        userScreenName = builder.mUserScreenName;
        userImageUrl = builder.mUserImageUrl;
        userUpmIdFrom = builder.mUserUpmIdFrom;
        notificationId = builder.mNotificationId;
        createdUtcMillis = builder.mCreatedUtcMillis;
        read = builder.mRead;
        message = builder.mMessage;
        title = builder.mTitle;
        eventType = builder.mEventType;
    }


    /**
     * A builder for creating a FriendNotification object.
     */
    public static class Builder {

        /**
         * Private, so code outside this class must use newInstance() to get a builder.
         */
        private Builder() {
        }

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Fields never set stay null, and mRead stays false; build() copies them as they are.
         */
        private String mUserFirstName;
        private String mUserLastName;
        private String mUserScreenName;
        private String mUserImageUrl;
        private String mUserUpmIdFrom;
        private String mNotificationId;
        private String mCreatedUtcMillis;
        private boolean mRead;
        private String mMessage;
        private String mTitle;
        private String mEventType;

        public Builder setRead(boolean read) {
            mRead = read;
            return this;
        }

        public Builder setUserFirstName(String firstName) {
            mUserFirstName = firstName;
            return this;
        }

        public Builder setUserLastName(String lastName) {
            mUserLastName = lastName;
            return this;
        }

        public Builder setUserScreenName(String screenName) {
            mUserScreenName = screenName;
            return this;
        }

        public Builder setUserImageUrl(String imageUrl) {
            mUserImageUrl = imageUrl;
            return this;
        }

        public Builder setUserUpmIdFrom(String upmId) {
            mUserUpmIdFrom = upmId;
            return this;
        }

        public Builder setNotificationId(String notificationId) {
            mNotificationId = notificationId;
            return this;
        }

        public Builder setCreatedUtcMillis(String utcCreatedMillis) {
            mCreatedUtcMillis = utcCreatedMillis;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setEventType(String eventType) {
            mEventType = eventType;
            return this;
        }

        /**
         * Checks nothing: a builder with no setters called yields a notification whose strings are
         * all null and whose read flag is false. Nothing clears a reused builder between builds.
         */
        public FriendNotification build() {
            return new FriendNotification(this);
        }

    }
}
