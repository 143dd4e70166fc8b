package com.jalsalix.shared.net.core.user.v2;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;

/**
 * Class that represents the user network operations calls.
 */
public class UserContract {

    /**
     * The resource path of the register user operation.
     */
    public static String PATH_REGISTER_USER = "v2.0/oauth2/register";

    /**
     * Builds a request spec for registering a UPM User.
     * @return Fully configured request spec for registering a UPM user.
     */
    public static RequestSpec buildRegisterUserRequestSpec(String clientId, String clientSecret,
                                                           String upmMicroapiDomain, String appId) {
        RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        // The appId goes in a header, while the client id and secret travel as query parameters on
        // the URI built below.
        requestSpec.addHeader("appId", appId);
        requestSpec.setUri(buildRegisterUserUri(clientId, clientSecret, upmMicroapiDomain));

        return requestSpec;
    }

    /**
     * Builds an {@link android.net.Uri} for register a UPM user.
     * @param upmMicroapiDomain Base of the API server.
     * @param clientId The client id.
     * @return the Uri for the profile API service operation to register a User.
     */
    private static Uri buildRegisterUserUri(String clientId, String clientSecret,
                                            String upmMicroapiDomain) {
        // The path is appended without escaping and must stay pre-encoded; appendQueryParameter
        // escapes the client id and secret. The scheme is always https.
        return ApiUtils.getBuilderForAuthority(upmMicroapiDomain)
                .appendEncodedPath(PATH_REGISTER_USER)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("client_secret", clientSecret)
                .build();
    }
}
