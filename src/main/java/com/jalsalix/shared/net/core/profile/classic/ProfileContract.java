/*
 * Builds the RequestSpec for each classic profile endpoint: account, avatar and privacy. Each
 * builder sets an HTTP method code, a URI from one of the private or public URI helpers, and the
 * appId and APP_VERSION headers. The URI helpers format an account id into a path pattern, append
 * it to the environment's base builder and add the access token as a query parameter.
 */
package com.jalsalix.shared.net.core.profile.classic;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.profile.ProfileKey;
import com.jalsalix.shared.net.core.util.ApiUtils;

/**
 * Builds request specs and URIs for the classic Profile service
 */
public class ProfileContract {

    /**
     * String.format replaces %s with the accountId. Because the result goes through
     * appendEncodedPath, the id is not escaped, so a "/" inside it would add path segments.
     */
    static final String AVATAR_PATTERN = "profile/classic/users/%s/avatar";
    static final String ACCOUNT_PATTERN = "profile/classic/users/%s/account";
    static final String PRIVACY_PATTERN = "profile/classic/users/%s/privacy";

    /**
     * Sets only Accept here, without a Content-Type header, unlike the privacy PUT.
     */
    public static RequestSpec buildPutAccountRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(2); // PUT
        spec.setUri(buildAccountUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.setAccept("application/json");
        return spec;
    }

    public static RequestSpec buildGetAccountRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0); // GET
        spec.setUri(buildAccountUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader("Content-Type", "application/json");
        return spec;
    }

    /**
     * maxSize is appended after access_token. For example, maxSize 512 gives
     * ".../users/{id}/avatar?access_token=...&maxSize=512".
     */
    public static RequestSpec buildPostAvatarRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken, int maxSize) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(1); // POST
        spec.setUri(buildAvatarUri(env, accountId, accessToken).buildUpon()
                .appendQueryParameter(ProfileKey.MAX_SIZE, Integer.toString(maxSize))
                .build());
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    /**
     * Uses the same avatar URI as the POST and the DELETE, but without maxSize; only the method
     * code differs from the DELETE.
     */
    public static RequestSpec buildPutAvatarCropRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(2); // PUT
        spec.setUri(buildAvatarUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    public static RequestSpec buildDeleteAvatarRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(3); // DELETE
        spec.setUri(buildAvatarUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    /**
     * The GET and PUT privacy URIs are built identically, so both operations target the same
     * resource.
     */
    public static RequestSpec buildGetPrivacyRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0); // GET
        spec.setUri(buildGetPrivacyUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    public static RequestSpec buildPutPrivacyRequestSpec(String env, String accountId, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(2); // PUT
        spec.setUri(buildPutPrivacyUri(env, accountId, accessToken));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader("Content-Type", "application/json");
        return spec;
    }

    /**
     * Build the URI for a GET for privacy data based on the account id.
     *
     * @param accountId the accountId of the user account.
     * @return URI for reading the privacy settings of the account
     */
    private static Uri buildGetPrivacyUri(String env, String accountId, String accessToken) {
        // getBuilderForAuthority supplies the base Uri.Builder for env. The path and token are
        // appended to it in order, so accountId "123" gives
        // "profile/classic/users/123/privacy?access_token=<token>".
        return ApiUtils.getBuilderForAuthority(env)
                .appendEncodedPath(String.format(PRIVACY_PATTERN, accountId))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    private static Uri buildPutPrivacyUri(String env, String accountId, String accessToken) {
        return ApiUtils.getBuilderForAuthority(env)
                .appendEncodedPath(String.format(PRIVACY_PATTERN, accountId))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Public so callers can build the account URI without a full RequestSpec.
     */
    public static Uri buildAccountUri(String env, String accountId, String accessToken) {
        return ApiUtils.getBuilderForAuthority(env)
                .appendEncodedPath(String.format(ACCOUNT_PATTERN, accountId))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    public static Uri buildAvatarUri(String env, String accountId, String accessToken) {
        return ApiUtils.getBuilderForAuthority(env)
                .appendEncodedPath(String.format(AVATAR_PATTERN, accountId))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }
}
