/*
 * Invites someone by email address through a form POST whose single "object" field carries nested
 * JSON built once in the constructor. The response body is ignored, and reaching handleSuccess
 * always yields true.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendExternalFriendInvitationRequest extends AbstractNslRequest<Boolean> implements NslPostRequest<Boolean> {

	private static final String PARAM_OBJECT = "object";

	private static final String JSON_EXTERNAL_FRIEND_REQUEST = "ExternalFriendRequest";

	private static final String JSON_EMAIL_ADDRESS = "externalUid";
	private static final String JSON_INVITE_TYPE = "inviteType";
	private static final String JSON_INVITE_MESSSAGE = "inviteMessage";

	private static final String JSON_INVITE_TYPE_EMAIL = "email";

	/**
	 * An unmodifiable single-element list, so the request sends exactly one form field.
	 */
	private final List<NameValuePair> postData;

	public SendExternalFriendInvitationRequest(final AbstractUserIdentity senderUserIdentity, final String emailAddress, final String inviteMessage) {
		super(NikePlusService.FRIEND_INVITATION_EXTERNAL_CREATE.getUri(), senderUserIdentity);
		this.postData = toPostData(emailAddress, inviteMessage);
	}

	@Override
	public List<NameValuePair> getPostData() {
		return this.postData;
	}

	@Override
	protected Boolean handleSuccess(final JSONObject response) {
		return Boolean.TRUE;
	}

	private static List<NameValuePair> toPostData(final String emailAddress, final String inviteMessage) {
		try {
			// Builds {"ExternalFriendRequest": {"externalUid": <address>, "inviteType": "email",
			// "inviteMessage": <message>}}, and the invite type is always email.
			final JSONObject ejsonObj = new JSONObject().put(JSON_EMAIL_ADDRESS, emailAddress)
					.put(JSON_INVITE_TYPE, JSON_INVITE_TYPE_EMAIL);
			// The message key is left out for null, empty or whitespace-only messages, e.g. "  "
			// sends only externalUid and inviteType.
			if (StringUtils.isNotBlank(inviteMessage)) {
				ejsonObj.put(JSON_INVITE_MESSSAGE, inviteMessage);
			}
			return Collections.<NameValuePair>unmodifiableList(Collections
					.singletonList(new BasicNameValuePair(PARAM_OBJECT, new JSONObject().put(JSON_EXTERNAL_FRIEND_REQUEST, ejsonObj).toString())));
		}
		catch (final JSONException e) {
			// JSON errors are rethrown unchecked, so a failure surfaces from the constructor
			// rather than at send time.
			throw new ClientServiceException("Error building post data json for SendExternalFriendInvitationRequest", e);
		}
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		// No multipart parts; the body is only the form field above.
		return null;
	}
}
