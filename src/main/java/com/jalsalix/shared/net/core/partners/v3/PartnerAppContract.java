/*
 * Builds the RequestSpec for listing partner apps: method code 0, appId and APP_VERSION headers,
 * and a URI under plus/v3/apps. The URI carries the access token, the locale as a language tag and
 * the categories string as query parameters. Unlike the notification builders, no argument is
 * checked before use.
 */
package com.jalsalix.shared.net.core.partners.v3;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;
import com.jalsalix.shared.net.core.util.LocalizationUtils;

import java.util.Locale;

public class PartnerAppContract {

    private static final String PATH_PARTNERS = "plus/v3/apps";
    private static final String PARAM_CATEGORIES = "categories";

    /**
     * apiLevel is sent as the APP_VERSION header value, and categories is passed through as a
     * single query value without splitting.
     */
    public static RequestSpec buildGetPartnerAppsRequestSpec(String authority,
                                                             String clientAppId,
                                                             String apiLevel,
                                                             String accessToken,
                                                             Locale locale,
                                                             String categories) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", clientAppId);
        requestSpec.addHeader("APP_VERSION", apiLevel);
        requestSpec.setUri(buildPartnerRequestUri(accessToken, authority, locale, categories));
        return requestSpec;
    }

    private static Uri buildPartnerRequestUri(String accessToken,
                                              String authority,
                                              Locale locale,
                                              String categories) {
        // Query parameters are appended in a fixed order; Uri.Builder encodes each key and value,
        // so commas or spaces in categories are escaped.
        return ApiUtils.getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_PARTNERS)
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("locale", LocalizationUtils.toLanguageTag(locale))
                .appendQueryParameter(PARAM_CATEGORIES, categories)
                .build();
    }
}
