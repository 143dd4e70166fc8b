/*
 * Logs a user in with a Facebook identity. The constructor packs the external user id, the auth
 * token and a fixed "facebook" provider into form fields. The request authenticates with client
 * id, client secret and application id rather than a user identity. A successful reply is wrapped
 * in a LoginResponse. An error reply with the invalid-login code becomes an InvalidLoginException
 * before the inherited error handling runs.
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

public class FacebookOAuthLoginRequest extends AbstractNslRequest<LoginResponse> implements NslPostRequest<LoginResponse> {

    private static final String INVALID_LOGIN_ERROR_CODE = "invalidLogin";

    private final List<NameValuePair> postData;

    public FacebookOAuthLoginRequest(String facebookUserId, String facebookAuthToken) {
        super(NikePlusService.USER_LOGIN.getUri());

        // Wrapped unmodifiable, so callers of getPostData cannot alter the credentials after
        // construction.
        postData = Collections.unmodifiableList(Arrays.<NameValuePair> asList(new BasicNameValuePair("externalUserId", facebookUserId),
                                                                              new BasicNameValuePair("externalAuthToken", facebookAuthToken),
                                                                              new BasicNameValuePair("loginProvider", "facebook")));
    }

    @Override
    public ClientAuthentication[] getClientAuthentications() {
        return new ClientAuthentication[] { ClientAuthentication.CLIENT_ID, ClientAuthentication.CLIENT_SECRET,
                ClientAuthentication.NSL_APPLICATION_ID };
    }

    @Override
    public List<NameValuePair> getPostData() {
        return postData;
    }

    @Override
    public LoginResponse handleSuccess(JSONObject response) throws JSONException {
        return new LoginResponse(response);
    }

    @Override
    public void handleResponseErrors(ILog logger, NslError... nslErrors) {
        // The first error with the invalidLogin code ends processing with InvalidLoginException.
        // If none matches, all errors go to the inherited handling.
        for (NslError nslError : nslErrors) {

            if (INVALID_LOGIN_ERROR_CODE.equals(nslError.getCode())) {
                throw new InvalidLoginException(nslError);
            }
        }
        super.handleResponseErrors(logger, nslErrors);
    }

    @Override
    public List<MultipartContent> getMultipartData() {
        return null;
    }
}
