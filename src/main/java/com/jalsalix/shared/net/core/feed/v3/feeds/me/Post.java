/*
 * Holds one feed post: its ids, caption, linked object, actor, publish time, comment and cheer
 * lists, tags, and two counters. A Post can only be made through the nested Builder, whose
 * chainable setters return the builder itself; PostParser fills one builder per JSON post and
 * calls build(). Most fields are final, but the two counters can still be changed after building
 * through their setters. Lists and references that were never set stay null.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import com.jalsalix.shared.net.core.feed.v3.Object;

import java.util.List;

public class Post {

    public final String id;
    public final String action;
    public final String appId;
    public final String caption;
    public final Object object;
    public final Actor actor;
    public final long published;
    /**
     * The counts are not final, so they can be updated after the post is built without rebuilding
     * it; they are read from their own JSON keys and are not derived from the list sizes.
     */
    public int commentsCount;
    public int cheersCount;
    /**
     * PostParser sets the comment and cheer lists only when the JSON array is present and
     * non-empty, so either list can be null.
     */
    public final List<Comment> comments;
    public final List<Cheer> cheers;
    public final Tags tags;

    /**
     * Private, so every Post comes from Builder.build().
     */
    private Post(String id, String action, String appId, String caption, Object object,
            Actor actor, long published, int commentsCount, int cheersCount,
            List<Comment> comments, List<Cheer> cheers, Tags tags) {
        this.id = id;
        this.action = action;
        this.appId = appId;
        this.caption = caption;
        this.object = object;
        this.actor = actor;
        this.published = published;
        this.commentsCount = commentsCount;
        this.cheersCount = cheersCount;
        this.comments = comments;
        this.cheers = cheers;
        this.tags = tags;
    }

    public void setCommentsCount(int count) {
        this.commentsCount = count;
    }

    public void setCheersCount(int count) {
        this.cheersCount = count;
    }

    /**
     * Each setter returns this so calls can be chained. Values never set keep Java defaults: null
     * for references, 0 for published and both counts.
     */
    public static class Builder {
        private String id;
        private String action;
        private String appId;
        private String caption;
        private Object object;
        private Actor actor;
        private long published;
        private int commentsCount;
        private int cheersCount;
        private List<Comment> comments;
        private List<Cheer> cheers;
        private Tags tags;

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

        /**
         * PostParser passes the result of Time.normalize(true), which is milliseconds since the
         * epoch.
         */
        public Builder setPublished(long published) {
            this.published = published;
            return this;
        }

        public Builder setCommentsCount(int count) {
            this.commentsCount = count;
            return this;
        }

        public Builder setCheersCount(int count) {
            this.cheersCount = count;
            return this;
        }

        public Builder setComments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        public Builder setCheers(List<Cheer> cheers) {
            this.cheers = cheers;
            return this;
        }

        public Builder setTags(Tags tags) {
            this.tags = tags;
            return this;
        }

        /**
         * Passes the lists by reference, so changes made to them later through the builder's
         * caller are seen by the built post.
         */
        public Post build() {
            return new Post(id, action, appId, caption, object, actor, published, commentsCount,
                    cheersCount, comments, cheers, tags);
        }
    }
}
