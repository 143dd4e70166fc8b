/*
 * Shares an open-graph item through its own endpoint, reusing the parent's form layout but with a
 * different type key, an optional nested parameters object, and an extra session id field placed
 * after the parent's object and userId fields.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.RequestUtils;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.social.FacebookOpenGraphShareItem;
import com.jalsalix.oneplussdk.social.ShareableItem;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishOpenGraphActivityRequest extends PublishActivityRequest {

	protected static final String PARAM_SESSION_ID = "sessionId";

	private static final String JSON_OPENGRAPH_BROADCAST_ITEM = "OpenGraphBroadcast";
	private static final String JSON_PARAMETERS = "parameters";

	public PublishOpenGraphActivityRequest(final AbstractUserIdentity userIdentity, final FacebookOpenGraphShareItem openGraphItem) {
		super(NikePlusService.USER_ACTIVITY_PUBLISH_OPENGRAPH.getUri(), userIdentity, openGraphItem);
		// Added only after the super constructor has built the object and userId fields, so
		// sessionId is always the third field.
		this.postData.add(new BasicNameValuePair(PARAM_SESSION_ID, openGraphItem.getSessionId()));
	}

	@Override
	protected JSONObject generateShareItemJson(final ShareableItem item) throws JSONException {
		final JSONObject itemObj = RequestUtils.keyedDataToJson(item);
		// The cast holds because the only constructor takes that item type; an empty conversion
		// adds no parameters key at all.
		final JSONObject parametersObj = RequestUtils.keyedDataToJson(((FacebookOpenGraphShareItem)item).getOptionalParameters());
		if (parametersObj.length() > 0) {
			itemObj.put(JSON_PARAMETERS, parametersObj);
		}
		return itemObj;
	}

	@Override
	protected String getObjectParameterType() {
		return JSON_OPENGRAPH_BROADCAST_ITEM;
	}
}
