/*
 * An immutable comment record and the builder that creates it. Its fields are public and final,
 * and its constructor is private, so every instance comes from Builder.build(). Each setter stores
 * one value and returns the same builder, so calls can be chained.
 */
package com.jalsalix.shared.net.core.comment.v3;

public class Comment {
    public final String id;
    public final String userId;
    public final String appId;
    public final long timeStamp;
    public final String comment;

    /**
     * Private, so Comment.Builder.build() is the only way to create an instance.
     */
    private Comment(String id, String userId, String appId, long timeStamp, String comment) {
        this.id = id;
        this.userId = userId;
        this.appId = appId;
        this.timeStamp = timeStamp;
        this.comment = comment;
    }

    public static class Builder {
        private String mId;
        private String mUserId;
        private String mAppId;
        /**
         * Stays 0 if setTimeStamp is never called, just as unset string fields stay null.
         */
        private long mTimeStamp;
        private String mComment;

        public Builder setId(String aId) {
            this.mId = aId;
            return this;
        }

        public Builder setUserId(String aUserId) {
            this.mUserId = aUserId;
            return this;
        }

        public Builder setTimeStamp(long aTimeStamp) {
            this.mTimeStamp = aTimeStamp;
            return this;
        }

        public Builder setComment(String aComment) {
            this.mComment = aComment;
            return this;
        }

        public Builder setAppId(String aAppId) {
            this.mAppId = aAppId;
            return this;
        }

        /**
         * Constructs a new {@link Comment}.
         */
        public Comment build() {
            // Copies the builder's current values into a new Comment; the builder can be changed
            // and built again without affecting earlier results.
            return new Comment(mId, mUserId, mAppId, mTimeStamp, mComment);
        }
    }
}
