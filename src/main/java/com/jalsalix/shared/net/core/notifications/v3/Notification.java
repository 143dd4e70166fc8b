/*
 * Holds one stored notification in final public fields, filled only through the nested Builder.
 * Callers chain the Builder setters in any order and then call build, which copies every builder
 * field into a new Notification and rejects it with IllegalStateException when id, timestamp,
 * notificationType or message is null. Sender ids and content may stay null.
 */
package com.jalsalix.shared.net.core.notifications.v3;

import java.util.Map;

/**
 * Container for the notification object.
 */
public class Notification {

    public final String id;
    public final String timestamp;
    public final String senderAppId;
    public final String senderUserId;
    public final String notificationType;
    public final String message;
    public final boolean read;

    public final Map<String, String> content;

    /**
     * Copies the builder's fields by reference, so content is the same map instance the builder
     * holds, not a copy.
     */
    private Notification(final Notification.Builder builder) {
        this.id = builder.mId;
        this.timestamp = builder.mTimestamp;
        this.senderAppId = builder.mSenderAppId;
        this.senderUserId = builder.mSenderUserId;
        this.notificationType = builder.mNotificationType;
        this.message = builder.mMessage;
        this.read = builder.mRead;
        this.content = builder.mContent;
    }

    public static class Builder {

        private String mId;
        private String mTimestamp;
        private String mSenderAppId = null;
        private String mSenderUserId = null;
        private String mNotificationType;
        private String mMessage;
        private boolean mRead;
        private Map<String, String> mContent = null;

        public Builder id(final String id) {
            mId = id;

            return this;
        }

        public Builder timestamp(final String timestamp) {
            mTimestamp = timestamp;

            return this;
        }

        public Builder senderAppId(final String senderAppId) {
            mSenderAppId = senderAppId;

            return this;
        }

        public Builder senderUserId(final String senderUserId) {
            mSenderUserId = senderUserId;

            return this;
        }

        public Builder notificationType(final String notificationType) {
            mNotificationType = notificationType;

            return this;
        }

        public Builder message(final String message) {
            mMessage = message;

            return this;
        }

        public Builder read(final boolean read) {
            mRead = read;

            return this;
        }

        /**
         * Keeps the caller's map itself; later changes to that map show through every Notification
         * built from this builder.
         */
        public Builder content(final Map<String, String> content) {
            mContent = content;

            return this;
        }

        private boolean isNotificationValid(final Notification notification) {
            return notification.id != null
                    && notification.timestamp != null
                    && notification.notificationType != null
                    && notification.message != null;
        }

        /**
         * Validation runs on the constructed object rather than on the builder; for example, a
         * builder with id, timestamp and message set but no notificationType throws. The builder
         * is left unchanged, so build can be called again and each call yields a new object.
         */
        public Notification build() {
            final Notification notification = new Notification(this);

            if (!isNotificationValid(notification)) {
                throw new IllegalStateException("Notification object invalid: some required fields not set.");
            }

            return notification;
        }
    }
}
