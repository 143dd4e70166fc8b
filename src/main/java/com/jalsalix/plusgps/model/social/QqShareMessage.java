/*
 * Shares a run to QQ as a NORMAL post and takes its link URL as given; the detail type and id
 * point to the activity detail for the run.
 */
package com.jalsalix.plusgps.model.social;

public class QqShareMessage extends ShareMessage {

    private static final long serialVersionUID = -2936650310527914383L;

	public QqShareMessage(String title, String titleWithLink, String description, boolean shareMap, boolean shareLink, String linkUrl, String externalId, String runId) {
		super(SocialNetwork.QQ, title, titleWithLink, description, shareMap, shareLink, externalId, runId);
		// The base constructor used here takes no link, so the link is set afterwards.
		this.setLinkUrl(linkUrl);
		this.setType(SHARE_MESSAGE_TYPE.NORMAL);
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
