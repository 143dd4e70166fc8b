/*
 * Declines a game invite with a synchronous PUT to the invite-decline resource for the stored
 * game, and turns the reply into a GamesGenericResponse. The constructor only stores the host
 * configuration, DAO, locale and game. loadDataFromNetwork builds the path from the API host and
 * the game id, adds the app id header and the access token and locale query parameters, then
 * either parses a successful result or falls back to an empty response.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.json.GamesGenericResponse;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;

/**
 * Request class to decline a game invite on the server
 */

public class GamesInviteDeclineRequest extends RunningSpiceRequest<GamesGenericResponse> {

    @SuppressWarnings("unused")
    private final static String TAG = GamesInviteDeclineRequest.class.getSimpleName();
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private Game game;

    private String locale;

    public GamesInviteDeclineRequest(NikeServiceHostConfiguration nikeServiceHostConfiguration,
                                     NslDao nslDao, String locale, Game game) {
        super(GamesGenericResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.game = game;
    }

    /**
     * Release and debug expirations both return -1, so both build types get the same cache
     * setting.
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
    public GamesGenericResponse loadDataFromNetwork(){
        String hostName = NikeHostFacade.getApiHostString(nikeServiceHostConfiguration);
        // The stored game must be non-null here, because its id goes into the resource path; an
        // accept request for the same game differs only in the resource chosen.
        String serviceEndpointResourcePath = URIFactory.getResourceForInviteDecline(hostName, game.getGameId());
        NikeServiceRequest request =
                new NikeServiceRequest(serviceEndpointResourcePath,
                        NikeServiceRequest.ServiceRequestMethod.PUT,
                        NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);

        // Add the app id as a header
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        // Add the access token as a query parameter on the URL and locale
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);

        // Make the service call
        ServiceResult result = request.execute(false);

        // Both branches assign this local, so a failed call yields a default object rather than
        // null.
        GamesGenericResponse genericResponse;
        // Check the service result
        if (result != null && result.isOk()) {
            genericResponse = GamesGenericResponse.parse(result.getJsonResult());
        } else {
            // consume is called only on a non-null, non-OK result before it is discarded; a null
            // result goes straight to the default response.
            if(result != null) {
                result.consume();
            }
            genericResponse = new GamesGenericResponse();
        }
        return genericResponse;
    }
}
