/*
 * Creates a game on the remote service, then stores it locally. loadDataFromNetwork posts the game
 * as JSON, with the app id header and the access token and locale query parameters. It parses the
 * reply only when the result is present and OK. persistModel then copies the returned challenge id
 * onto the game and saves the creator, the game and each player through the database provider. A
 * missing or failed result gives null, which is logged and returned without saving anything.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.json.CreateGameResponse;
import com.jalsalix.plusgps.running.games.model.json.GameRequest;
import com.jalsalix.plusgps.running.games.provider.GamesDatabaseProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.temp.Log;

import org.json.JSONException;

public class CreateGameRequest extends RunningSpiceRequest<CreateGameResponse> {

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private final Game game;
    private String locale;
    private GamesDatabaseProvider gamesDatabaseProvider;

    private static final String TAG = CreateGameRequest.class.getSimpleName();

    public CreateGameRequest(Game game, NikeServiceHostConfiguration hostConfiguration, NslDao nslDao, String locale, GamesDatabaseProvider gmdbp) {
        super(CreateGameResponse.class);
        this.game = game;
        this.nikeServiceHostConfiguration = hostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.gamesDatabaseProvider = gmdbp;
    }

    @Override
    public CreateGameResponse loadDataFromNetwork() throws JSONException {

        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCreateGame(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration))
                , NikeServiceRequest.ServiceRequestMethod.POST
                , NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);
        request.addQueryParamsToRequest();

        GameRequest gr = GameRequest.buildFrom(game);
        request.setPostData(GameRequest.toJson(gr).toString(), "application/json");
        ServiceResult result = request.execute(false);

        CreateGameResponse response = null;
        // A null or non-OK result leaves response null; a JSONException from parse propagates out
        // and skips persistModel.
        if (result != null && result.isOk()) {
            response = CreateGameResponse.parse(result.getJsonResult());
        }

        persistModel(response);

        return response;

    }

    private void persistModel(CreateGameResponse response) {

        if (response != null) {

            // Set before saving, so the stored game carries the server-assigned challenge id.
            game.setGameId(response.challengeId);

            gamesDatabaseProvider.save(game.getCreator());
            gamesDatabaseProvider.save(game);

            // Each player is saved separately from the game and the creator.
            for (GameUser user : game.getPlayers()) {

                gamesDatabaseProvider.save(user);

            }

        } else {
            Log.d(TAG, "CreateGameListener failed");
        }

    }

    /**
     * Both cache expirations return -1, like the other requests in this package.
     */
    @Override
    public long getDebugCacheExpiration() {
        return -1;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1;
    }
}
