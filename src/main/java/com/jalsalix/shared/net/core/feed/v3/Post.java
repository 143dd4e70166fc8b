/*
 * Holds one parsed feed post as an immutable value with public final fields, created only through
 * the nested Builder because the constructor is private. FeedUserpostsResponseParser.parsePost
 * sets each field from JSON and calls build once per post. Any field the builder never set comes
 * through as null, or as 0 for published.
 */
package com.jalsalix.shared.net.core.feed.v3;

/**
 * Represents a feed post
 * <p/>
 */
public class Post {
    public final String id;
    public final String action;
    public final String appId;
    public final String caption;
    /**
     * This package's feed object type, not java.lang.Object; it is null when the post JSON had no
     * object.
     */
    public final Object object;
    public final Actor actor;
    /**
     * Epoch milliseconds, as produced by Time.toMillis in the parser.
     */
    public final long published;
    public final String tagText;
    public final String tagTarget;
    /**
     * Null when the parser saw a tags object without an image, and empty when tags was missing
     * altogether.
     */
    public final String tagImageUrl;

    private Post(String id, String action, String appId, String caption, Object object, Actor actor,
                 long published, String tagText, String tagTarget, String tagImageUrl) {
        this.id = id;
        this.action = action;
        this.appId = appId;
        this.caption = caption;
        this.object = object;
        this.actor = actor;
        this.published = published;
        this.tagText = tagText;
        this.tagTarget = tagTarget;
        this.tagImageUrl = tagImageUrl;
    }

    /**
     * {@link Post} object builder
     * <p/>
     */
    public static class Builder {
        /**
         * Builder fields start at Java defaults (null, 0) and are passed to the Post constructor
         * when build runs.
         */
        private String id;
        private String action;
        private String appId;
        private String caption;
        private Object object;
        private Actor actor;
        private long published;
        private String tagText;
        private String tagTarget;
        private String tagImageUrl;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public Builder setActor(Actor actor) {
            this.actor = actor;
            return this;
        }

        public Builder setPublished(long published) {
            this.published = published;
            return this;
        }

        public Builder setTagText(String tagText) {
            this.tagText = tagText;
            return this;
        }

        public Builder setTagTarget(String tagTarget) {
            this.tagTarget = tagTarget;
            return this;
        }

        public Builder setTagImageUrl(String tagImageUrl) {
            this.tagImageUrl = tagImageUrl;
            return this;
        }

        /**
         * build can be called repeatedly; each call makes a new Post from the current values, so
         * later setter calls do not change posts already built.
         */
        public Post build() {
            return new Post(id, action, appId, caption, object, actor, published, tagText, tagTarget, tagImageUrl);
        }
    }
}
