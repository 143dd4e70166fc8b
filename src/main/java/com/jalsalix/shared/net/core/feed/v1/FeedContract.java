package com.jalsalix.shared.net.core.feed.v1;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;

/**
 * Responsible for building requests for the feed.
 */
public class FeedContract {

    protected static final String PATH_FEED = "v1.0/me/user/feed";

    /**
     * Creates a pre-built GET RequestSpec for the feed.
     *
     * @param contentAuthority The content provider authority for building the endpoint.
     * @param appId            The client's application ID.
     * @param upmId            The user's upm id.
     * @param plusId           The user's plus id.
     * @return The built request spec.
     */
    public static RequestSpec buildGetFeedRequestSpec(final String contentAuthority,
                                                      final String appId, final String upmId, final String plusId) {
        RequestSpec spec = new RequestSpec();
        // 0 is the GET method
        spec.setMethod(0);
        spec.setUri(buildGetFeedUri(contentAuthority));
        spec.addHeader("Accept", "application/json");
        spec.addHeader("appId", appId);
        spec.addHeader("upmId", upmId);
        spec.addHeader("plusId", plusId);
        return spec;
    }

    /**
     * @param contentAuthority The content provider authority for building the url.
     * @return the feed uri for the given authority.
     */
    public static Uri buildGetFeedUri(final String contentAuthority) {
        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(contentAuthority);
        uriBuilder.appendEncodedPath(PATH_FEED);
        return uriBuilder.build();
    }


}
