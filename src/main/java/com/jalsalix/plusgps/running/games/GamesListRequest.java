/*
 * Fetches the player's list of challenges with a synchronous GET and parses it into a
 * GamesListResponse. The constructor stores only the host configuration, DAO and locale, since
 * this request is not tied to one game. loadDataFromNetwork builds the path from the API host,
 * adds the app id header, then the access token, the fixed RUNNING experience and the locale as
 * query parameters. Unlike the invite requests, it returns null when the call fails.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.model.json.GamesListResponse;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;

import org.json.JSONException;

/**
 * Request class to retrieve Games list from the server
 */

public class GamesListRequest extends RunningSpiceRequest<GamesListResponse> {

    @SuppressWarnings("unused")
    private final static String TAG = GamesListRequest.class.getSimpleName();
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;

    private String locale;

    public GamesListRequest(NikeServiceHostConfiguration nikeServiceHostConfiguration,
                                  NslDao nslDao, String locale) {
        super(GamesListResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
    }

    /**
     * Release and debug expirations both return -1, so caching is configured the same in both
     * builds.
     */
    @Override
    public long getReleaseCacheExpiration() {
        return -1L;
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1L;
    }

    @Override
    public GamesListResponse loadDataFromNetwork() throws JSONException {

        String hostName = NikeHostFacade.getApiHostString(nikeServiceHostConfiguration);
        // The resource path takes only the host, with no game id; which challenges come back
        // depends on the access token and the experience parameter.
        String serviceEndpointResourcePath = URIFactory.getResourceForChallengeList(hostName);
        NikeServiceRequest request =
                new NikeServiceRequest(serviceEndpointResourcePath,
                        NikeServiceRequest.ServiceRequestMethod.GET,
                        NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);

        // Add the app id as a header
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        // Add the access token as a query parameter on the URL
        request.addQueryParameter("access_token", nslDao.getAccessToken());

        // Experience
        request.addQueryParameter("experience", "RUNNING");

        // Locale
        request.addQueryParameter("locale", locale);

        // Make the service call
        ServiceResult result = request.execute(false);

        // This stays null when the result is null or not OK, so callers must handle a null
        // response; a parse failure propagates as JSONException instead.
        GamesListResponse gamesListResponse = null;
        // Check the service result
        if (result != null && result.isOk()) {
            gamesListResponse = GamesListResponse.parse(result.getJsonResult());
        }

        return gamesListResponse;
    }

}
