package com.jalsalix.plusgps.model.social;

/**
 * Implementation of {@link ShareMessage} for Weibo share messages.
 * This class is to encompass all specific rules for messages specific to Weibo sharing
 */
public class WeiboShareMessage extends ShareMessage {

    private static final long serialVersionUID = -2936650310527914383L;

    /**
     * Full constructor
     *
     * @param runId the run unique identifier whose information will be shared
     * @param title the message title
     * @param description the message description
     * @param shareLink true if the link url will be shared
     * @param shareImage true if the image url will be shared
     * @param linkUrl the link url
     * @param imageUrl the image url
     * @param imagePath the local image path
     */
    public WeiboShareMessage(String runId, String title, String description, boolean shareLink, boolean shareImage,
                             String linkUrl, String imageUrl, String imagePath) {

        // The link URL is not among these superclass arguments.
        super(SocialNetwork.SINA, runId, title, description, shareLink, shareImage, imageUrl, imagePath);
        // The link URL is set after construction, so it is stored even though the super call omits
        // it.
        setLinkUrl(linkUrl);
        setType(SHARE_MESSAGE_TYPE.NORMAL);
    }

    @Override
    public String getDetailType() {
        return "com.jalsalix.plus.one.ActivityDetail";
    }

    @Override
    public String getDetailTypeId() {
        return getRunId();
    }
}
