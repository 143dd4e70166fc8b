/*
 * Contract for controllers that run social login and link flows in a WebView, plus the error codes
 * they report.
 */
package com.jalsalix.oneplussdk.app;

import android.content.Intent;
import android.webkit.WebView;

public interface SocialLogInController {
    /**
     * Codes passed to listener error callbacks; the default controller reports server, unknown,
     * network and invalid-client codes.
     */
    String SOCIAL_LOGIN_ERROR_CODE = "social_login_error";
    String SERVER_ERROR_CODE = "server_error";
    String API_ERROR_CODE = "api_error";
    String UNKNOWN_ERROR_CODE = "unknown";
    String NETWORK_ERROR_CODE = "network";
    String INVALID_CLIENT_ERROR_CODE = "invalid_client";

    void start(final WebView webView);

    void startLink(final WebView webView);

    void startLink(final WebView webView, final String network);

    String getStyle();

    void setWebView(final WebView webView);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
