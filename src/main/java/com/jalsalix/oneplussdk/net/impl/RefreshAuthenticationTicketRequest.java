/*
 * Exchanges a refresh token for a new ticket. The constructor fixes a JSON body once, the request
 * is sent with three client credentials, and a successful response becomes an access and refresh
 * token pair.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AuthenticationTicket;
import com.jalsalix.oneplussdk.net.ClientAuthentication;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAuthenticationTicketRequest extends AbstractMspRequest<AuthenticationTicket> implements MspPostJsonRequest<AuthenticationTicket> {

	private static final String JSON_GRANT_TYPE = "grant_type";
	private static final String JSON_ACCESS_TOKEN = "access_token";
	private static final String JSON_REFRESH_TOKEN = "refresh_token";
	private final String postData;

	public RefreshAuthenticationTicketRequest(final String refreshToken) {
		super(NikePlusService.USER_LOGIN.getUri());
		try {
			// The body is {"refresh_token": <token>, "grant_type": "refresh_token"}; the grant
			// type value reuses the key constant, so both must stay the same string.
			this.postData = new JSONObject().put(JSON_REFRESH_TOKEN, refreshToken).put(JSON_GRANT_TYPE, JSON_REFRESH_TOKEN).toString();
		}
		catch (final JSONException e) {
			throw new ClientServiceException("Error constructing RefreshAuthenticationTicketRequest", e);
		}
	}

	@Override
	public ClientAuthentication[] getClientAuthentications() {
		return new ClientAuthentication[] {ClientAuthentication.CLIENT_ID, ClientAuthentication.CLIENT_SECRET, ClientAuthentication.NSL_APPLICATION_ID};
	}

	@Override
	public String getPostData() {
		return this.postData;
	}

	@Override
	public AuthenticationTicket handleSuccess(final JSONObject response) throws JSONException {
		// getString throws JSONException when either token key is missing, so a partial response
		// yields no ticket.
		return new AuthenticationTicket(response.getString(JSON_ACCESS_TOKEN), response.getString(JSON_REFRESH_TOKEN));
	}
}
