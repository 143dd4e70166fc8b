/*
 * Immutable result of an avatar upload or query, filled through its Builder by
 * AvatarResponseParser. The top-level fields describe the stored avatar, and the preview fields
 * describe the nested preview image.
 */
package com.jalsalix.shared.net.core.profile.classic;

public class AvatarResponse {

    public final String prefix;
    public final String base;
    public final String suffix;
    public final String id;
    /**
     * The preview fields are populated only when the response has a preview object; otherwise they
     * stay null or 0.
     */
    public final String previewPrefix;
    public final String previewFilename;
    /**
     * Preview sizes come from optInt, so 0 means the size was absent or not numeric.
     */
    public final int previewWidth;
    public final int previewHeight;
    /**
     * Set to "" by AvatarResponseParser when the entity lacks the key, but null when the entity
     * itself is missing.
     */
    public final String fullUrl;

    private AvatarResponse(String prefix, String base, String suffix, String id,
                           String previewPrefix, String previewFilename,
                           int previewWidth, int previewHeight, String fullUrl) {
        this.prefix = prefix;
        this.base = base;
        this.suffix = suffix;
        this.id = id;
        this.previewPrefix = previewPrefix;
        this.previewFilename = previewFilename;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.fullUrl = fullUrl;
    }

    /**
     * Builder fields start as null or 0 and are passed unchanged to the constructor, so any setter
     * that is not called leaves that field null or 0. Each setter returns the builder so calls can
     * be chained.
     */
    public static class Builder {

        private String mPrefix;
        private String mBase;
        private String mSuffix;
        private String mId;
        private String mPreviewPrefix;
        private String mPreviewFilename;
        private int mPreviewWidth;
        private int mPreviewHeight;
        private String mFullUrl;

        public Builder setPrefix(String prefix) {
            mPrefix = prefix;
            return this;
        }

        public Builder setBase(String base) {
            mBase = base;
            return this;
        }

        public Builder setSuffix(String suffix) {
            mSuffix = suffix;
            return this;
        }

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Builder setPreviewPrefix(String previewPrefix) {
            mPreviewPrefix = previewPrefix;
            return this;
        }

        public Builder setPreviewFilename(String previewFilename) {
            mPreviewFilename = previewFilename;
            return this;
        }

        public Builder setPreviewWidth(int previewWidth) {
            mPreviewWidth = previewWidth;
            return this;
        }

        public Builder setPreviewHeight(int previewHeight) {
            mPreviewHeight = previewHeight;
            return this;
        }

        public Builder setFullUrl(String fullUrl) {
            mFullUrl = fullUrl;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several responses.
         */
        public AvatarResponse build() {
            return new AvatarResponse(mPrefix, mBase, mSuffix, mId, mPreviewPrefix,
                    mPreviewFilename, mPreviewWidth, mPreviewHeight, mFullUrl);
        }
    }
}
