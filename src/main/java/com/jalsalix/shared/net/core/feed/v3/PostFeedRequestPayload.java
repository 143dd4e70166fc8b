/*
 * Carries every value PostFeedRequestMarshaller writes into a post request, as an immutable object
 * whose public final fields are set once through the nested Builder. Callers chain setters and
 * call build, and the marshaller then reads the fields directly. Unset strings stay null, which
 * the marshaller turns into omitted keys, while unset numbers are 0 and the flag is false.
 */
package com.jalsalix.shared.net.core.feed.v3;

/**
 * Consolidates possible Post request params into one object
 */
public class PostFeedRequestPayload {
    /**
     * Kept as a string and written verbatim, unlike Post.published, which the parser holds as
     * milliseconds.
     */
    public final String published;
    public final String actorType;
    public final String actorId;
    public final String action;
    public final String objectType;
    public final String objectId;
    /**
     * When null, the marshaller omits the whole details block, so activityName is never sent on
     * its own.
     */
    public final String activityType;
    public final String activityName;
    public final String postText;
    /**
     * Null or empty means no image block is written, and then imageHeight, imageWidth and
     * imageUserGenerated are ignored.
     */
    public final String imageUrl;
    public final int imageHeight;
    public final int imageWidth;
    /**
     * Declared as a boxed Boolean but filled from a primitive boolean in the constructor, so it is
     * never null when built through the Builder.
     */
    public final Boolean imageUserGenerated;

    /**
     * Parameters put height before width, and build passes mImageHeight then mImageWidth to match;
     * any new call to this constructor must keep that order or the two dimensions swap.
     */
    private PostFeedRequestPayload(String published, String actorType, String actorId, String action, String objectType,
                                   String objectId, String activityType, String activityName, String postText, String imageUrl,
                                   int imageHeight, int imageWidth, boolean imageUserGenerated) {
        this.published = published;
        this.actorType = actorType;
        this.actorId = actorId;
        this.action = action;
        this.objectType = objectType;
        this.objectId = objectId;
        this.activityType = activityType;
        this.activityName = activityName;
        this.postText = postText;
        this.imageUrl = imageUrl;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.imageUserGenerated = imageUserGenerated;
    }

    /**
     * {@link PostFeedRequestPayload} object builder
     * <p/>
     */
    public static class Builder {
        private String mPublished;
        private String mActorType;
        private String mActorId;
        private String mAction;
        private String mObjectType;
        private String mObjectId;
        private String mActivityType;
        private String mActivityName;
        private String mPostText;
        private String mImageUrl;
        /**
         * Declared width before height, the reverse of the constructor's parameter order.
         */
        private int mImageWidth;
        private int mImageHeight;
        /**
         * Defaults to false when setImageUserGenerated is never called.
         */
        private boolean mImageUserGenerated;

        public Builder setPublished(String published) {
            this.mPublished = published;
            return this;
        }

        public Builder setActorType(String actorType) {
            this.mActorType = actorType;
            return this;
        }

        public Builder setActivityName(String activityName) {
            this.mActivityName = activityName;
            return this;
        }

        public Builder setActorId(String actorId) {
            this.mActorId = actorId;
            return this;
        }

        public Builder setAction(String action) {
            this.mAction = action;
            return this;
        }

        public Builder setObjectType(String objectType) {
            this.mObjectType = objectType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.mObjectId = objectId;
            return this;
        }

        public Builder setActivityType(String activityType) {
            this.mActivityType = activityType;
            return this;
        }

        public Builder setPostText(String postText) {
            this.mPostText = postText;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.mImageUrl = imageUrl;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.mImageHeight = imageHeight;
            return this;
        }

        public Builder setImageWidth(int imageWidth) {
            this.mImageWidth = imageWidth;
            return this;
        }

        public Builder setImageUserGenerated(boolean imageUserGenerated) {
            this.mImageUserGenerated = imageUserGenerated;
            return this;
        }

        /**
         * Each call creates a new payload from the current builder values, so one builder can
         * produce several payloads that share settings.
         */
        public PostFeedRequestPayload build() {
            return new PostFeedRequestPayload(mPublished, mActorType, mActorId, mAction, mObjectType, mObjectId,
                    mActivityType, mActivityName, mPostText, mImageUrl, mImageHeight, mImageWidth, mImageUserGenerated);
        }
    }
}
