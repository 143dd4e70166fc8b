/*
 * Sends a synchronous PUT to the quit resource for one game. The URI is built from the configured
 * API host and the game's id, with the app id as a header and the stored access token and locale
 * as query parameters. The JSON of a successful result is parsed into a GamesGenericResponse; a
 * null or non-OK result gives null. Both cache expirations return -1.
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
 * This request invokes the Quit Games web service.
 *
 */
public class GamesQuitRequest extends RunningSpiceRequest<GamesGenericResponse> {

    private static final String TAG = GamesQuitRequest.class.getSimpleName();

    /**
     * Supplies both the API host for the URI and the app id header.
     */
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private Game game;
    private String locale;

    public GamesQuitRequest(final NikeServiceHostConfiguration nikeServiceHostConfiguration, final NslDao nslDao,
                            final String locale, final Game game) {
        super(GamesGenericResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.game = game;
    }

    @Override
    public GamesGenericResponse loadDataFromNetwork() {
        // game must be non-null when the request runs, since its id is read here and not in the
        // constructor.
        final NikeServiceRequest request = new NikeServiceRequest(URIFactory.getResourceForQuit(
                                                                         NikeHostFacade.getApiHostString(nikeServiceHostConfiguration),
                                                                         game.getGameId()),
                                                                 NikeServiceRequest.ServiceRequestMethod.PUT,
                                                                 NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);

        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);

        final ServiceResult serviceResult = request.execute(false);

        if ((serviceResult != null) && serviceResult.isOk()) {
            return GamesGenericResponse.parse(serviceResult.getJsonResult());
        } else {
            return null;
        }
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1;
    }
}
