/*
 * Builds a form-encoded POST that shares an item. The constructor turns the item into JSON through
 * two overridable hooks. It wraps that JSON under a type key in an "object" field and adds the
 * user's id as a second field. Subclasses change the JSON body and the type key by overriding the
 * hooks, and may append more fields to the protected list once the super constructor returns. The
 * response is read only for an optional external post id.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.RequestUtils;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.social.ShareableItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares an item to external networks.
 */
public class PublishActivityRequest extends AbstractNslRequest<String> implements NslPostRequest<String> {

	protected static final String PARAM_OBJECT = "object";
	protected static final String PARAM_USER_ID = "userId";

	private static final String JSON_BROADCAST_ITEM = "BroadcastItem";

	private static final String JSON_EXTERNAL_POST = "ExternalPost";
	private static final String JSON_SHARE_ID = "id";

	/**
	 * Mutable and protected so subclasses can append fields after this constructor has filled it;
	 * the field order is object, then userId, then anything a subclass adds.
	 */
	protected List<NameValuePair> postData = new ArrayList<>();

	/**
	 * Both hooks used by generatePostData run here, inside the superclass constructor, so an
	 * override must not rely on fields of its own class, which are not yet assigned at that point.
	 */
	protected PublishActivityRequest(final String path, final AbstractUserIdentity userIdentity, final ShareableItem item) {
		super(path, userIdentity);
		this.generatePostData(item);
	}

	public PublishActivityRequest(final AbstractUserIdentity userIdentity, final ShareableItem item) {
		this(NikePlusService.USER_ACTIVITY_PUBLISH.getUri(), userIdentity, item);
	}

	private void generatePostData(final ShareableItem item) {
		final JSONObject objectObj = new JSONObject();
		try {
			final JSONObject itemObj = this.generateShareItemJson(item);
			// With the default hooks this produces {"BroadcastItem": {...item keys...}}, and the
			// whole object is then sent as one string field.
			objectObj.put(this.getObjectParameterType(), itemObj);
		}
		catch (final JSONException e) {
			throw new ClientServiceException("Error building post data json for PublishActivityRequest", e);
		}
		this.postData.add(new BasicNameValuePair(PARAM_OBJECT, objectObj.toString()));

		this.postData.add(new BasicNameValuePair(PARAM_USER_ID, this.getUserIdentity().getUpmId()));
	}

	protected JSONObject generateShareItemJson(final ShareableItem item) throws JSONException {
		return RequestUtils.keyedDataToJson(item);
	}

	protected String getObjectParameterType() {
		return JSON_BROADCAST_ITEM;
	}

	@Override
	public List<NameValuePair> getPostData() {
		return this.postData;
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		return null;
	}

	@Override
	protected String handleSuccess(final JSONObject response) throws JSONException {
		String externalShareId = null;
		// Returns null unless the response holds an ExternalPost object with an id, e.g.
		// {"ExternalPost":{"id":"42"}} yields "42".
		if (response.has(JSON_EXTERNAL_POST) && response.getJSONObject(JSON_EXTERNAL_POST).has(JSON_SHARE_ID)) {
			externalShareId = response.getJSONObject(JSON_EXTERNAL_POST).getString(JSON_SHARE_ID);
		}
		return externalShareId;
	}
}
