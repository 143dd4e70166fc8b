package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.json.GamesHeadToHeadResponse;
import com.jalsalix.plusgps.running.games.provider.GamesDatabaseProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;

/**
 * Request class to retrieve Games Head-to-Head from the server, then store it in the database
 */

public class GamesHeadToHeadRequest extends RunningSpiceRequest<GamesHeadToHeadResponse> {

    /**
     * Tag for the debug log written when a request returns no parsed response.
     */
    private final static String TAG = GamesHeadToHeadRequest.class.getSimpleName();
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private Game game;

    private String locale;

    private UserFriendsProvider friendsProvider;
    private GamesDatabaseProvider gamesDatabaseProvider;

    /**
     * The game supplies the id for the request path and is attached to every parsed opponent. Both
     * providers are used to read and write contacts and game users.
     */
    public GamesHeadToHeadRequest(NikeServiceHostConfiguration nikeServiceHostConfiguration,
                                  NslDao nslDao, String locale, Game game, UserFriendsProvider friendsProvider,
                                  GamesDatabaseProvider gamesDatabaseProvider) {
        super(GamesHeadToHeadResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.game = game;
        this.friendsProvider = friendsProvider;
        this.gamesDatabaseProvider = gamesDatabaseProvider;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1L;
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1L;
    }

    @Override
    public GamesHeadToHeadResponse loadDataFromNetwork() throws JSONException {

        String hostName = NikeHostFacade.getApiHostString(nikeServiceHostConfiguration);
        // Game must be non-null here, since its id selects the head-to-head resource.
        String serviceEndpointResourcePath = URIFactory.getResourceForHeadToHead(hostName, game.getGameId());
        NikeServiceRequest request =
                new NikeServiceRequest(serviceEndpointResourcePath,
                        NikeServiceRequest.ServiceRequestMethod.GET,
                        NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);

        // Add the app id as a header
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        // Add the access token as a query parameter on the URL and locale
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);

        // Make the service call
        ServiceResult result = request.execute(false);

        // Stays null when the result is missing or not ok. Callers then get null.
        GamesHeadToHeadResponse headToHeadResponse = null;
        // Check the service result
        if (result != null && result.isOk()) {
            // A JSONException from parsing leaves this method before persistModel runs, so nothing
            // is stored.
            headToHeadResponse = GamesHeadToHeadResponse.parse(result.getJsonResult());
        }
        // Runs even when the response is null. In that case it only logs.
        persistModel(headToHeadResponse);
        return headToHeadResponse;
    }

    public void persistModel(GamesHeadToHeadResponse response) {

        // Parse response to model
        if (response != null) {
            List<GameUser> gameUserList = parseOpponents(response);
            // save/update and query for models
            storeOpponents(gameUserList);

        } else {
            Log.d(TAG, "GamesHeadToHeadRequest failed");
        }
    }

    // save models to database
    private void storeOpponents(List<GameUser> gameUserList) {
        // An empty opponent list stores nothing.
        for (GameUser gameUser : gameUserList) {

            // if this contact matches a player of the game, copy the player's stored data
            if(game != null) {
                // Only the listed fields come from the stored player. Wins, losses and distances
                // keep the values parsed from the response.
                GameUser matchingGaemUser = findGameUser(game.getPlayers(), gameUser);
                if (matchingGaemUser != null) {
                    // Carries over the stored player's id, so the saved game user has the same id
                    // as the matching player.
                    gameUser.setId(matchingGaemUser.getId());
                    gameUser.setGameUserStatus(matchingGaemUser.getGameUserStatus());
                    gameUser.setAverageNikeFuel(matchingGaemUser.getAverageNikeFuel());
                    gameUser.setBestDayFuel(matchingGaemUser.getBestDayFuel());
                    gameUser.setMostActiveTime(matchingGaemUser.getMostActiveTime());
                    // This also replaces the most active time that parseOpponent set from the
                    // response.
                    gameUser.setScore(matchingGaemUser.getScore());
                    gameUser.setLastSync(matchingGaemUser.getLastSync());
                    gameUser.setRank(matchingGaemUser.getRank());
                    gameUser.setTargetHitDate(matchingGaemUser.getTargetHitDate());
                }
            }
            // Check has cloud contact ID, if not treat it as new cloud contact
            if (gameUser.getUser().getId() == 0) {
                // The contact is saved before the game user that holds it.
                friendsProvider.saveUserContactToDB(gameUser.getUser());
            }
            // save the game user
            gamesDatabaseProvider.save(gameUser);
        }
    }

    // returns the last player with the same friend id, or null
    private GameUser findGameUser(List<GameUser> players, GameUser gameUser) {
        GameUser myGaemUser = null;
        for(GameUser player: players) {
            // Players match on friend id, not on contact id.
            if(gameUser.getUser().getFriendId().equals(player.getUser().getFriendId())) {
                myGaemUser = player;
            }
        }
        return myGaemUser;
    }

    // parse head2head json response into list of GameUser objects
    private List<GameUser> parseOpponents(GamesHeadToHeadResponse response) {

        // Left empty when the response has no opponents list.
        List<GameUser> gameUserList = new Vector<>();
        // go through opponents of json response
        if (response.opponents != null) {
            for (GamesHeadToHeadResponse.Opponent opponent : response.opponents) {

                GameUser gameUser = parseOpponent(opponent);

                gameUserList.add(gameUser);
            }
        }
        return gameUserList;
    }

    // parse json response of one opponent into one GameUser object
    private GameUser parseOpponent(GamesHeadToHeadResponse.Opponent opponent) {

        // look up the opponent's contact in the database
        UserContact user = friendsProvider.getContactFromDB(opponent.upmId);

        // Opponents not found by upmId get a contact built from the response name and avatar. The
        // other fields are null.
        if(user == null) { //This is a new UserContact
            user = new UserContact(opponent.upmId, null, null, opponent.firstName,
                    opponent.lastName, null, opponent.avatarUrl,
                    null, null);
        }

        GameUser gameUser = new GameUser(user);
        // Game may be null. In that case storeOpponents copies nothing from stored players.
        gameUser.setGame(this.game);

        // head to head record
        gameUser.setWins(opponent.challengesWon);
        // Every played challenge that was not won counts as a loss. For example, 10 played and 4
        // won gives 6.
        gameUser.setLoses(opponent.challengesPlayed - opponent.challengesWon);

        // distance records, 0 when missing
        gameUser.setAverageDailyDistance(opponent.averageDailyDistance != null? opponent.averageDailyDistance.floatValue() : 0);
        gameUser.setRecordDailyDistance(opponent.recordDailyDistance != null? opponent.recordDailyDistance.floatValue() : 0);
        // The date is stored as a float, and 0 when missing, like the distances.
        gameUser.setRecordDailyDistanceDate(opponent.recordDailyDistanceDate != null? opponent.recordDailyDistanceDate.floatValue(): 0);
        gameUser.setMostActiveTime(opponent.mostActiveHour);

        return gameUser;
    }
}
