/*
 * Posts a comment on a running game and saves it locally once the server accepts it. The URL is
 * built from the API host, the "RUNNING" type and the game's id, so the comment's game must
 * already hold a server id. The body pairs the friend id of the game's creator with the comment
 * text. On a successful parse, persistModel stores the server's comment id on the comment and
 * saves it; otherwise it logs, and the null response is returned to the caller.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.json.CommentCreateResponse;
import com.jalsalix.plusgps.running.games.model.json.CommentRequest;
import com.jalsalix.plusgps.running.games.provider.GamesDatabaseProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.temp.Log;

import org.json.JSONException;

public class GamesCommentCreateRequest extends RunningSpiceRequest<CommentCreateResponse> {



    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;

    private String locale;
    private GameComment gameComment;
    private GamesDatabaseProvider gamesDatabaseProvider;
    private static final String TAG = GamesCommentCreateRequest.class.getSimpleName();

    public GamesCommentCreateRequest(NikeServiceHostConfiguration hostConfiguration, NslDao nslDao, String locale, GameComment comment, GamesDatabaseProvider gdp) {
        super(CommentCreateResponse.class);
        this.nikeServiceHostConfiguration = hostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
        this.gameComment = comment;
        this.gamesDatabaseProvider = gdp;
    }

    @Override
    public CommentCreateResponse loadDataFromNetwork() throws JSONException {

        // Reads the id from the comment's own game, so a comment without a game throws here before
        // any network call.
        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCreateComment(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration), "RUNNING", this.gameComment.getGame().getGameId())
                , NikeServiceRequest.ServiceRequestMethod.POST
                , NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);
        // Besides the access token and locale, the request sends format=json and repeats the app
        // id as the "app" query parameter.
        request.addQueryParameter("format", "json");
        request.addQueryParameter("app", nikeServiceHostConfiguration.get().getAppId());

        // The chain from game to creator to user must be non-null; the friend id sent is the
        // creator's, whoever wrote the comment.
        CommentRequest cr = new CommentRequest(gameComment.getGame().getCreator().getUser().getFriendId(), gameComment.getText());
        request.setPostData(CommentRequest.toJson(cr).toString(), "application/json");
        ServiceResult result = request.execute(false);

        CommentCreateResponse response = null;

        // A null or non-OK result leaves response null; a parse failure throws JSONException out
        // of this method and skips persistModel.
        if (result != null && result.isOk()) {
            response = CommentCreateResponse.parse(result.getJsonResult());
        }

        persistModel(response);

        return response;
    }

    /**
     * Public, so a caller can replay a response; a response whose comment field is null throws
     * when its id is read.
     */
    public void persistModel(CommentCreateResponse response) {

        if (response != null) {

            // The server-assigned id is set before saving, so the stored row can later be matched
            // against ids from a comments-list fetch.
            this.gameComment.setCommentId(response.comment.id);
            this.gamesDatabaseProvider.save(this.gameComment);


        } else {
            Log.d(TAG, "GamesCommentCreateRequest failed");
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
