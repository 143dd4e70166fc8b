/*
 * Fetches up to 50 comments for a game and merges the new ones into the local database.
 * loadDataFromNetwork sends a GET from index 0; on failure it consumes the result and substitutes
 * an empty CommentsListResponse, so a network failure does not hand null to persistModel.
 * persistModel loads the game's stored comments, keys them by comment id, and for each returned
 * comment not already stored it resolves the author, parses the UTC creation time and saves a new
 * GameComment. The response returned is the server's list, not the merged one.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.json.CommentsListResponse;
import com.jalsalix.plusgps.running.games.provider.GamesDatabaseProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.temp.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;

public class GamesCommentsListRequest extends RunningSpiceRequest<CommentsListResponse> {



    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private String locale;
    private Game game;
    private GamesDatabaseProvider gamesDatabaseProvider;
    private UserFriendsProvider friendsProvider;
    /**
     * Creation timestamps from the service are parsed in UTC, not the device zone.
     */
    private TimeZone utcTimeZone;

    private static final String TAG = GamesCommentsListRequest.class.getSimpleName();

    public GamesCommentsListRequest(NikeServiceHostConfiguration hostConfiguration, NslDao nslDao, String locale, Game game, GamesDatabaseProvider gamesDatabaseProvider, UserFriendsProvider friendsProvider) {
        super(CommentsListResponse.class);
        this.nikeServiceHostConfiguration = hostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.game = game;
        this.gamesDatabaseProvider = gamesDatabaseProvider;
        this.friendsProvider = friendsProvider;
        this.utcTimeZone = TimeZone.getTimeZone("UTC");
    }

    @Override
    public CommentsListResponse loadDataFromNetwork() throws JSONException {

        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCommentsList(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration), "RUNNING", this.game.getGameId())
                , NikeServiceRequest.ServiceRequestMethod.GET
                , NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);
        // Only the first page is requested: indexes 0 to 49, so comments beyond the fiftieth are
        // never fetched.
        request.addQueryParameter("startIndex", 0);
        request.addQueryParameter("count", 50);
        request.addQueryParameter("app", nikeServiceHostConfiguration.get().getAppId());
        ServiceResult result = request.execute(false);

        CommentsListResponse response;

        if (result != null && result.isOk()) {
            response = CommentsListResponse.parse(result.getJsonResult());
        } else {
            if (result != null) {
                // Consumes the failed result before it is replaced with an empty response.
                result.consume();
            }
            response = new CommentsListResponse();
        }

        persistModel(response);

        return response;
    }

    public void persistModel(CommentsListResponse response) {

        // Null only if parse itself returned null.
        if (response != null) {
            // Retrieve existing comments from local db
            List<GameComment> existingComments = this.gamesDatabaseProvider.findComments(this.game);
            // Keyed by comment id; if two stored comments share an id, the later one in the list
            // wins.
            Map<String, GameComment> commentMap = convertToMap(existingComments);

            for (CommentsListResponse.Comment comment : response.paginatedCollection.elements) {
                // skip comments already stored locally, otherwise create and save the comment
                if (commentMap.get(comment.id) == null) {

                    UserContact user = findUserContact(comment.upmIdFrom, comment.fromUser);
                    Date whenCreated = CalendarHelper.parse(comment.whenCreated, utcTimeZone).getTime();
                    GameComment gc = new GameComment(comment.id, user, game, comment.text, whenCreated);

                    // A contact with id 0 is saved through the friends provider before the comment
                    // that refers to it.
                    if (user.getId() == 0) {
                        this.friendsProvider.saveUserContactToDB(user);
                    }

                    this.gamesDatabaseProvider.save(gc);
                    // The map is not updated, so a comment id repeated within one response is
                    // saved once per occurrence.
                    existingComments.add(gc);
                }
            }
        } else {
            Log.d(TAG, "CommentsListRequestListener failed");
        }
    }

    /**
     * Prefers the stored contact; otherwise it builds one from the response's screen name, names
     * and image URL with privacy level SOCIAL, which this method does not save.
     */
    private UserContact findUserContact(String userId, CommentsListResponse.User fromUser) {

        UserContact result = this.friendsProvider.getContactFromDB(userId);

        if (result == null) {
            return new UserContact(
                    userId
                    , ""
                    , fromUser.screenName
                    , fromUser.firstName
                    , fromUser.lastName
                    , null
                    , fromUser.profileImageURL
                    , null
                    , PrivacyLevel.SOCIAL);
        }
        return result;
    }

    private Map<String, GameComment> convertToMap(List<GameComment> comments) {
        Map<String, GameComment> result = new HashMap<String, GameComment>();
        for (GameComment gc : comments) {
            result.put(gc.getCommentId(), gc);
        }
        return result;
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
