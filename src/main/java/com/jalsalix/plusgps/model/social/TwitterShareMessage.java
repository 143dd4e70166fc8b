/*
 * A tweet about a run whose text and length budget depend on shareLink: with it the title carries
 * the link, and without it the plain title is used.
 */
package com.jalsalix.plusgps.model.social;

public class TwitterShareMessage extends ShareMessage {

    private static final long serialVersionUID = -2936650310527914383L;

	public TwitterShareMessage(String title, String titleWithLink, String description, boolean shareMap, boolean shareLink, String linkUrl, String externalId, String runId) {
		super(SocialNetwork.TWITTER, title, titleWithLink, description, shareMap, shareLink, externalId, runId);
		setLinkUrl(linkUrl);
		this.setType(SHARE_MESSAGE_TYPE.TWEET);
	}
	
    @Override
    public String getMessage()
    {
    	String message = isShareLink()? getTitleWithLink() : getTitle();
        return getDescription() + " " + message;
    }
    
    @Override
    public int getAllowedDescriptionLength() {
    	String message = isShareLink()? getTitleWithLink() : getTitle();
    	message += " ";
		// Uses MAX_CHARS directly rather than getMaxLength; a 30-character title leaves 140 - 31 =
		// 109 characters for the description.
		return MAX_CHARS - message.length();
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
