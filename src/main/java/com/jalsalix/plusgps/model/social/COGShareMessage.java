/*
 * Builds a Facebook post about a run, typed COG and published to the fitness-runs graph path,
 * whose extra parameters carry the share link as both the course and the run object.
 */
package com.jalsalix.plusgps.model.social;

import android.os.Bundle;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;

public class COGShareMessage extends ShareMessage {
	
	private static final long serialVersionUID = -2976778670139314634L;

	public COGShareMessage(String title, String titleWithLink, String description, boolean shareMap, String externalId, String runId) {
		super(SocialNetwork.FACEBOOK, title, titleWithLink, description, shareMap, true, externalId, runId);
		this.setType(SHARE_MESSAGE_TYPE.COG);
		this.setPublishedId("me/fitness.runs");
	}
	
	@Override
	public Bundle getExtraParams(NikeServiceHostConfiguration hostConfig)  {
		Bundle params = new Bundle();
		String linkUrl = getLinkUrl();
		// With no link yet, because generateShareUrl has not run, the bundle is returned empty.
		if (linkUrl != null) {
			params.putString("course", linkUrl);

			// test app namespaces get an extra query param on the run link
			if (hostConfig.get().getFacebookAppNamespace().contains("nike_test_app")) {
				// The link built by generateShareUrl already has a query string, so the flag joins
				// it with an ampersand; the course entry keeps the unmodified link.
				linkUrl += "&ecn=true";
			}

			params.putString("run", linkUrl);
		}
		return params;
	}
	
	@Override
	public String getDetailType() {
		return "com.jalsalix.plus.one.ActivityDetail";
	}
	
	@Override
	public String getDetailTypeId() {
		return runId;
	}
}
