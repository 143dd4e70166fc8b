/*
 * Shares a fixed app page link to whichever network is passed in, as a NORMAL post to the feed
 * path with a bundled logo image; the link never depends on a run.
 */
package com.jalsalix.plusgps.model.social;

import android.os.Bundle;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;

public class CoachShareMessage extends ShareMessage {
	
	private static final long serialVersionUID = -1686293628643852138L;

	public CoachShareMessage(SocialNetwork socialNetwork, String title, String externalId) {
		// The arguments set description, picture, link, caption and link description to empty
		// strings, shareMap to false, shareLink to true and the run id to null.
		super(socialNetwork, title, "", "", "", "", "", false, true, externalId, null);
		this.setType(SHARE_MESSAGE_TYPE.NORMAL);
		this.setPublishedId("me/feed");
	}
	
	public int getImageResId() {
		return R.drawable.coach_share_logo;
	}

	@Override 
	public Bundle getExtraParams(NikeServiceHostConfiguration hostConfig) {
		return new Bundle();
	}
	
	@Override
	public void generateShareUrl(NikeServiceHost host) {
		String linkUrl = "https://app.example/plus/products/gps_app/";
		this.setOriginalLinkUrl(linkUrl);
		linkUrl = linkUrl + "?external_share_id=%s";
		// For external id abc the link becomes the page URL followed by ?external_share_id=abc;
		// the id is inserted without encoding.
		linkUrl = String.format(linkUrl,externalId);
		this.setLinkUrl(linkUrl);
		this.shortenedLink = false;
	}
	
	@Override
	public String getDetailType() {
		return "com.jalsalix.plus.one.ChallengeDetail";
	}
	
	@Override
	public String getTitleWithLink() {
		return title + " " + getLinkUrl();
	}
}
