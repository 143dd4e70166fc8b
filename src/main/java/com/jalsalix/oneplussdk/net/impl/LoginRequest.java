/*
 * Logs a user in with an email and password through a form POST and returns the tokens and user id
 * as a LoginResponse. The form fields are built once in the constructor and returned unchanged by
 * getPostData. The client id, client secret and application id are requested as client
 * authentications. When the response has errors, an invalidLogin code is turned into
 * InvalidLoginException before the superclass handles the rest.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.ClientAuthentication;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslError;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login request.
 */
public class LoginRequest extends AbstractNslRequest<LoginResponse> implements NslPostRequest<LoginResponse> {

	private static final String INVALID_LOGIN_ERROR_CODE = "invalidLogin";

	private static final String DATA_EMAIL = "email";
	private static final String DATA_PASSWORD = "password";
	/**
	 * This is a shared constant because the grant type is the same for every login.
	 */
	private static final NameValuePair DATA_GRANT_TYPE = new BasicNameValuePair("grant_type", "password");

	private final List<NameValuePair> formPostData;

	/**
	 * Ctor
	 *
	 * @param email Email address for the users account
	 * @param password Password for the users account
	 */
	public LoginRequest(String email, String password) {
		super(NikePlusService.USER_LOGIN.getUri());
		// The list is unmodifiable, so callers of getPostData cannot alter the credentials sent.
		// Email and password are stored as given, with no check for null or blank.
		formPostData = Collections.unmodifiableList(Arrays.asList(new NameValuePair[]{new BasicNameValuePair(DATA_EMAIL, email), new BasicNameValuePair(DATA_PASSWORD, password), DATA_GRANT_TYPE}));
	}

	@Override
	public ClientAuthentication[] getClientAuthentications() {
		return new ClientAuthentication[]{ClientAuthentication.CLIENT_ID, ClientAuthentication.CLIENT_SECRET, ClientAuthentication.NSL_APPLICATION_ID};
	}

	@Override
	public List<NameValuePair> getPostData() {
		return formPostData;
	}

	@Override
	public LoginResponse handleSuccess(JSONObject response) throws JSONException {
		return new LoginResponse(response);
	}

	@Override
	public void handleResponseErrors(ILog log, NslError... errors) {
		for (NslError curError : errors) {
			// The first error with code invalidLogin throws at once, so the superclass never sees
			// the remaining errors.
			if (INVALID_LOGIN_ERROR_CODE.equals(curError.getCode())) {
				throw new InvalidLoginException(curError);
			}
		}
		super.handleResponseErrors(log, errors);
	}

    /**
     * Multipart Data
     */
    @Override
    public List<MultipartContent> getMultipartData() {
        // Returns null because a login sends only form fields and no multipart parts.
        return null;
    }
}
