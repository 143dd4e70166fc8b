package com.jalsalix.plusgps.model.social;

/**
 * Implementation of {@link ShareMessage} for WeChat share messages.
 * This class is to encompass all specific rules for messages specific to WeChat sharing
 */
public class WeChatShareMessage extends ShareMessage {

    private static final long serialVersionUID = -2936650310927924383L;
    private static final int TOTAL_ALLOWED_DESCRIPTION_LENGTH = 140;

    /**
     * Full constructor
     *
     * @param runId the run unique identifier whose information will be shared
     * @param title the message title
     * @param description the message description
     * @param shareLink true if the link will be shared
     * @param linkUrl the link url
     * @param imageUrl the image url
     */
    public WeChatShareMessage(String runId, String title, String description, boolean shareLink, String linkUrl,
                              String imageUrl) {

        // The two flags are passed by position. The first is always false for WeChat, and the
        // second is the caller's shareLink.
        super(SocialNetwork.WECHAT, runId, title, description, false, shareLink, linkUrl, imageUrl);
        setType(SHARE_MESSAGE_TYPE.NORMAL);
    }

    @Override
    public String getMessage() {

        // This must pick the same title variant as getAllowedDescriptionLength, or the length
        // budget will not match the text that is sent.
        String partialMessage = !isShareLink() ? getTitle() : getTitleWithLink();

        // The description is followed by the title (with link if shared).
        String connectedMessage = getDescription() + " " + partialMessage;
        return connectedMessage;
    }

    /**
     * WeChat message concatenates "description" with "partial message" and it is finally shared as "description".
     * So allowed length is calculated as total description count (140) minus the partial message and the
     * separating space.
     */
    @Override
    public int getAllowedDescriptionLength() {

        String partialMessage = (!isShareLink() ? getTitle() : getTitleWithLink());

        int extraCharacterCount = 1; // count for 1 empty spacing
        // For example, a 30-character title with link leaves 140 - 30 - 1 = 109. Concatenation
        // turns a null title into "null", which counts as 4 characters. The result goes negative
        // once the partial message exceeds 139 characters.
        int allowedLength = TOTAL_ALLOWED_DESCRIPTION_LENGTH - (partialMessage + "").length() - extraCharacterCount;
        return allowedLength;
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
