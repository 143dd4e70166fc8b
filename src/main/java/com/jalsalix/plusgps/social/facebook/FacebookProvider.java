/*
 * Links the app to Facebook through the Facebook Android SDK session API: it posts feed messages
 * and Open Graph actions, reads comments, likes and friends, and deletes posts. A single instance,
 * built on the application context, restores a session from the access token and expiry kept in
 * facebookDao. TokenStrategy makes the SDK read and write that same stored token, and
 * mStatusCallback loads the user name once the session opens. Graph requests go through
 * sendFacebookRequest, which blocks the calling thread with executeAndWait. On an authentication
 * error it can start the connect screen and, after login, retry the request on a new thread. The
 * login finishes in connect(OnLoggedInListener), which reports to both its own listener and the
 * one stored by connect(Activity, ...).
 */
package com.jalsalix.plusgps.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.TokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.dataprovider.ISocialNetworkProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.FacebookComment;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.FacebookLike;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.temp.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Provides various facebook services
 */
public class FacebookProvider implements ISocialNetworkProvider {
    static final String TAG = FacebookProvider.class.getSimpleName();

    /**
     * The network's name as shown in messages to the user.
     */
    public static final String NAME = "Facebook";

    /**
     * Callback for the results of requests made here. For sendFacebookRequest it runs on the
     * calling thread, or on a new background thread when the request is retried after a reconnect.
     */
    public interface OnFacebookRequestComplete<T> {
        public void onResponse(T result);
    }

    private NslDao nslDao;
    FacebookDao facebookDao;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;

    /**
     * App id used to build each session. It starts from the string resource and is replaced by the
     * host configuration's id in updateFacebookAppId.
     */
    private String facebookAppId;
    OnePlusNikePlusApplication onePlusApplication;
    private NikeServiceFactory nikeServiceFactory;

    private DatabaseHelper databaseHelper;
    /**
     * Always the application context, since the constructor is only reached through getInstance,
     * so the singleton does not hold on to an Activity.
     */
    Context mContext;
    /** The date format used by facebook to provide or receive dates */
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance once another
     * thread has published it.
     */
    private static volatile FacebookProvider sInstance = null;
    private static final Object sLock = new Object();
    /**
     * Permission list attached to every restored token, both in createSession and in
     * TokenStrategy.load.
     */
    private String[] permissions;

    /**
     * Cached profile: first read from facebookDao, then replaced and saved back by loadUser.
     */
    SocialUser user;
    /**
     * Set by connect(Activity, ...) and notified by connect(OnLoggedInListener) when a login
     * succeeds, so a reconnect started from sendFacebookRequest can retry its request.
     */
    private SocialProvider.OnShareStatusChangeListener connectResultListener;

    /**
     * Gathers the shared singletons first and calls createSession last, because createSession
     * reads facebookDao, facebookAppId and permissions, which must already be set.
     */
    private FacebookProvider(Context context){
        this.mContext = context;
        this.nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(mContext);
        this.nikeServiceFactory = NikeServiceFactory.getInstance(mContext);
        this.nslDao = NslDao.getInstance(mContext);
        this.facebookDao = FacebookDao.getInstance(mContext);
        this.user = facebookDao.getUser();
        this.databaseHelper = DatabaseHelper.getInstance(context);
        this.onePlusApplication = OnePlusNikePlusApplication.getInstance(mContext);
        this.permissions = FacebookConstants.FACEBOOK_PERMISSIONS;
        facebookAppId = mContext.getString(R.string.facebook_app_id);

        createSession();
    }

    /**
     * Double-checked locking. The first check skips sLock once the instance exists; the second
     * stops two threads that both saw null from building two providers. The context passed on
     * later calls is ignored.
     */
    public static FacebookProvider getInstance(Context context) {
        if(sInstance != null){
            return sInstance;
        }else{
            synchronized (sLock) {
                if(sInstance != null){
                    return sInstance;
                }else{
                    sInstance = new FacebookProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    /**
     * Rebuilds the session under the configured app id so the stored token is reopened with it.
     * When no token is stored, createSession leaves the current session untouched.
     */
    public void updateFacebookAppId(){
        facebookAppId = nikeServiceHostConfiguration.get().getFacebookAppId();
        createSession();
    }

    /**
     * Runs a Graph request on the active session and blocks until it finishes. The method argument
     * must name an HttpMethod constant such as GET, POST or DELETE, or valueOf throws. On success,
     * complete receives the raw response text. On an authentication error with allowReconnect set
     * and an Activity context, the connect screen opens and, after login, the same request runs
     * once more; a second failure is only logged. Other error categories end here without calling
     * complete.
     */
    private void sendFacebookRequest(final Context context, final String graphPath, Bundle params, String method, final OnFacebookRequestComplete<String> complete, final boolean allowReconnect){
        final Request request = new Request(Session.getActiveSession(), graphPath, params, HttpMethod.valueOf(method));
        final Response response = request.executeAndWait();
        if(response.getError() == null){
            complete.onResponse(response.getRawResponse());
        } else {
            switch(response.getError().getCategory()){
                case AUTHENTICATION_RETRY:
                case AUTHENTICATION_REOPEN_SESSION:
                    // Only an Activity can start the connect screen, so other contexts, and
                    // callers passing allowReconnect false, get no retry.
                    if(context != null && context instanceof Activity && allowReconnect){
                        // Of this listener's callbacks, only onLoggedIn does anything; the rest
                        // are left empty.
                        connect((Activity) context, new SocialProvider.OnShareStatusChangeListener() {
                            @Override
                            public void onShareStarted(ShareMessage message) {

                            }

                            @Override
                            public void onShareCompleted(ShareMessage message) {

                            }

                            @Override
                            public void onShareFailed(ShareMessage message) {

                            }

                            @Override
                            public void onLoggedIn(SocialNetwork network) {
                                // A new thread is needed because connect(OnLoggedInListener)
                                // delivers onLoggedIn on the main thread, and executeAndWait would
                                // block it.
                                new Thread(){
                                    public void run(){
                                    final Response response = request.executeAndWait();
                                    if(response.getError() == null){
                                        complete.onResponse(response.getRawResponse());
                                    } else {
                                        Log.e(TAG, "There was a problem with the facebook request: " + graphPath);
                                    }
                                }}.start();
                            }

                            @Override
                            public void onLoggedOut(SocialNetwork network) {

                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Chooses a path by nslDao's login state: when it reports a login, workout-start messages also
     * forward the token and use Open Graph.
     */
    @Override
    public void share(Context context, ShareMessage message, SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener, boolean allowReconnect) {
        if(nslDao.isLoggedIn()){
            shareLoggedIn(context, message, onShareStatusChangeListener, allowReconnect);
        }else{
            shareLoggedOut(context, message, onShareStatusChangeListener, allowReconnect);
        }
    }

    /**
     * COG and WORKOUT_START first forward the access token to the social service, then post
     * through Open Graph. Every other type becomes a feed post. Both steps run in order on the
     * calling thread, so the token call completes before the Open Graph request starts.
     */
    public void shareLoggedIn(Context context, ShareMessage message, SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener, boolean allowReconnect){
        switch (message.getType()){
            case COG:
                //fall through
            case WORKOUT_START:
                sendFacebookToken(message, onShareStatusChangeListener);
                shareOpenGraph(context, message, onShareStatusChangeListener, allowReconnect);
                break;
            default:
                sendMessage(context, message, onShareStatusChangeListener, allowReconnect);
        }
    }

    /**
     * Without an nslDao login only COG uses Open Graph, so WORKOUT_START becomes a plain feed post
     * here, unlike in shareLoggedIn.
     */
    public void shareLoggedOut(Context context, ShareMessage message, SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener, boolean allowReconnect){
        if(message.getType() == ShareMessage.SHARE_MESSAGE_TYPE.COG){
            shareOpenGraph(context, message, onShareStatusChangeListener, allowReconnect);
        }else{
            sendMessage(context, message, onShareStatusChangeListener, allowReconnect);
        }
    }

    /**
     * Builds a me/feed POST. The description is always sent; each optional field is added only
     * when it is non-empty, so no blank values reach the Graph API.
     */
    protected void sendMessage(Context context, final ShareMessage message, final SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener, boolean allowReconnect){
        Bundle params = new Bundle();
        params.putString("message",message.getDescription());
        if(!TextUtils.isEmpty(message.getPictureUrl())){
            params.putString("picture", message.getPictureUrl());
        }
        if(!TextUtils.isEmpty(message.getTitle())){
            params.putString("name", message.getTitle());
        }
        if(!TextUtils.isEmpty(message.getLinkUrl())){
            params.putString("link", message.getLinkUrl());
        }
        if(!TextUtils.isEmpty(message.getLinkCaption())){
            params.putString("caption", message.getLinkCaption());
        }
	if(!TextUtils.isEmpty(message.getLinkDescription())){
            params.putString("description", message.getLinkDescription());
        }
        // onShareStarted fires before the blocking request. onShareCompleted follows only when the
        // reply parses and holds an id.
        onShareStatusChangeListener.onShareStarted(message);
        try {
            sendFacebookRequest(context, "me/feed", params, "POST", new OnFacebookRequestComplete<String>(){
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        Log.d(TAG, "Facebook Response: " + result);
                        // Stored as the published id, which deletePost later uses as the Graph
                        // path for removing the post.
                        message.setPublishedId(resultJson.getString("id"));
                        message.setSent(true);
                        onShareStatusChangeListener.onShareCompleted(message);
                    } catch (JSONException e) {
                        Log.d(TAG, "Facebook request failed " + e.getMessage());
                    }
                }
            }, allowReconnect);
        }catch(Exception e){
            Log.d(TAG, "An error ocurred while sending post to facebook");
        }
    }

    /**
     * Reads the comments edge of a published object; for example, id 123 gives the path
     * 123/comments. Each entry's from.id, from.name and message become a FacebookComment.
     * Reconnect is allowed. A parse error is logged and complete is not called.
     */
    public void getComments(Context context, String id, final OnFacebookRequestComplete<List<FacebookComment>> complete){
        try{
            Log.d(TAG, "Getting comments from Facebook");
            Bundle params = new Bundle();
            sendFacebookRequest(context,id+"/comments",params,"GET", new OnFacebookRequestComplete<String>(){
                @Override
                public void onResponse(String response) {
                    try{
                        List<FacebookComment> comments = new Vector<FacebookComment>();
                        Log.d(TAG, "Facebook Response: " + response);
                        JSONObject responseJson = new JSONObject(response);
                        // Only the entries in data are read; paging links in the reply are not
                        // followed.
                        JSONArray commentsJSON = responseJson.getJSONArray("data");
                        for(int i=0; i < commentsJSON.length(); i++){
                            JSONObject commentJson = (JSONObject)commentsJSON.get(i);
                            JSONObject fromJson = commentJson.getJSONObject("from");
                            FacebookComment comment = new FacebookComment(fromJson.getString("id"), fromJson.getString("name"),commentJson.getString("message"));
                            comments.add(comment);
                        }
                        complete.onResponse(comments);
                    } catch(Exception e){
                        Log.d(TAG, "Facebook request failed " + e.getMessage());
                    }
                }
            }, true);
        } catch (Exception e){
            Log.d(TAG, "Facebook request failed " + e.getMessage());
        }
    }

    /**
     * Same flow as getComments but for the likes edge, where each entry gives only the liker's id
     * and name.
     */
    public void getLikes(Context context, String id, final OnFacebookRequestComplete<List<FacebookLike>> complete){
        try{
            Log.d(TAG, "Getting likes from Facebook");
            Bundle params = new Bundle();
            sendFacebookRequest(context,id+"/likes",params,"GET", new OnFacebookRequestComplete<String>(){
                @Override
                public void onResponse(String response) {
                    try{
                        List<FacebookLike> likes = new Vector<FacebookLike>();
                        Log.d(TAG, "Facebook Response: " + response);
                        JSONObject responseJson = new JSONObject(response);
                        JSONArray likesJSON = responseJson.getJSONArray("data");
                        for(int i=0; i < likesJSON.length(); i++){
                            JSONObject likeJSON = (JSONObject)likesJSON.get(i);
                            FacebookLike like = new FacebookLike(likeJSON.getString("id"), likeJSON.getString("name"));
                            likes.add(like);
                        }
                        complete.onResponse(likes);
                    } catch(Exception e){
                        Log.d(TAG, "Facebook request failed " + e.getMessage());
                    }
                }
            }, true);
        } catch (Exception e){
            Log.d(TAG, "Facebook request failed " + e.getMessage());
        }
    }

    /**
     * Posts an Open Graph action to the path held in the message's published id. The message first
     * goes to SocialProvider.notifyShareMessage with facebookDao's include-pace setting, and only
     * then are its fields read.
     */
    private void shareOpenGraph(Context context, final ShareMessage message, final SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener, boolean allowReconnect){
        try{
            Log.d(TAG, "Sharing run through open graph");
            SocialProvider.getInstance(mContext).notifyShareMessage(message, facebookDao.includePace());
            String tags = message.getTags();
            String fans = message.getFans();
            String location = message.getLocation();

            Bundle params = new Bundle();
            // Sent as the string true on every action posted here.
            params.putString("fb:explicitly_shared", "true");
            if(!TextUtils.isEmpty(tags)){
                params.putString("tags",tags);
            }
            if(!TextUtils.isEmpty(fans)){
                params.putString("fans",fans );
            }
            if(!TextUtils.isEmpty(location)){
                params.putString("location",location);
            }
            if(!TextUtils.isEmpty(message.getDescription())){
                params.putString("message", message.getDescription());
            }
            // end_time is only sent together with start_time, so an end date without a start date
            // is dropped.
            if(message.getDate() != null){
                params.putString("start_time", dateFormatter.format(message.getDate()));
                Date endDate = message.getEndDate();
                if(endDate != null){
                    params.putString("end_time", dateFormatter.format(endDate));
                }
            }

            // The extra parameters are added last, so any key they share with the fields above
            // overrides that field.
            if(message.getExtraParams(nikeServiceHostConfiguration) != null){
                params.putAll(message.getExtraParams(nikeServiceHostConfiguration));
            }

            // The published id is the Graph path for this post. The id returned in the reply then
            // replaces it.
            final String graph = message.getPublishedId();
            Log.d(TAG, graph + " " + params);

            sendFacebookRequest(context, graph, params, "POST", new OnFacebookRequestComplete<String>(){
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d(TAG, "Facebook Response: " + response);
                        // A reply of exactly true carries no id, so the published id is kept. Any
                        // other reply must parse as JSON or the share is reported as failed.
                        if(!"true".equals(response)) {
                            JSONObject result = new JSONObject(response);
                            if(result.has("id")){
                                message.setPublishedId(result.getString("id"));
                            }
                        }
                        message.setSent(true);
                        onShareStatusChangeListener.onShareCompleted(message);
                    } catch (Exception e){
                        Log.d(TAG, "Facebook request failed " + e.getMessage());
                        onShareStatusChangeListener.onShareFailed(message);
                    }
                }
            }, allowReconnect);

        } catch (Exception e){
            Log.d(TAG, "Facebook request failed " + e.getMessage());
        }

    }

    /**
     * Forwards the open session's access token to the social service's createToken and waits for
     * the result. With no open session it returns at once, without calling onShareStarted. The
     * result only reaches the log, so shareLoggedIn goes on to Open Graph either way.
     */
    public void sendFacebookToken(ShareMessage message, SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener) {
        Log.w(TAG, "IS AUTHENTICATED " + isAuthenticated());
        if(isAuthenticated()) {
            onShareStatusChangeListener.onShareStarted(message);
            //send facebook token to SocialService
            String facebookAccessToken = Session.getActiveSession().getAccessToken();
            ServiceResult result = nikeServiceFactory.getSocialService().createToken(facebookAccessToken, null);
            if(result.isOk()){
                Log.d(TAG, "Token created successfully");
            }else{
                Log.e(TAG, "Error occurred while posting to opengraph. Status: " + result.getStatusCode() + " Error:" + result.getError());
            }
        }
    }

    @Override
    public boolean isAuthenticated() {
        return isConnected();
    }

    @Override
    public void connect(Activity activity, SocialProvider.OnShareStatusChangeListener listener) {
        // Kept for connect(OnLoggedInListener), which the connect screen calls once the login is
        // done, and which then reports the login to this listener too.
        connectResultListener = listener;
        // The connect screen learns which network to link from the enum name, and its result
        // returns to the activity under CONNECT_DIALOG_CODE.
        Intent intent = new Intent(activity, ConnectToExternalNetworksActivity.class);
        intent.putExtra("SOCIAL_NETWORK", SocialNetwork.FACEBOOK.name());
        activity.startActivityForResult(intent, ConnectToExternalNetworksActivity.CONNECT_DIALOG_CODE);
    }

    /**
     * Stores the given token and absolute expiry time, then rebuilds the session from them;
     * idToken is not used.
     */
    @Override
    public void connect(String accessToken, String idToken, long expiryInMilliseconds) {
        facebookDao.setAccessToken(accessToken);
        facebookDao.setAccessExpiry(expiryInMilliseconds);
        createSession();
    }

    /**
     * Static, so callers can check the shared SDK session without the singleton. It reflects
     * whichever session is active, not only ones built here.
     */
    public static boolean isConnected(){
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    /**
     * Rebuilds the active SDK session from the stored token. TokenStrategy ties the session's
     * cache to facebookDao, and mStatusCallback is attached both as a callback and on open so the
     * open state triggers loadUser. With no stored token nothing changes, and any previous active
     * session stays in place.
     */
    private void createSession(){
        if(facebookDao.getAccessToken() != null){
            Session.Builder builder = new Session.Builder(mContext);
            builder.setTokenCachingStrategy(new TokenStrategy());
            builder.setApplicationId(facebookAppId);
            Session session = builder.build();
            session.addCallback(mStatusCallback);
            Session.setActiveSession(session);
            // The stored expiry is an absolute time in epoch milliseconds, not a duration; for
            // example, 3600000 becomes a Date one hour after the epoch.
            AccessToken token = AccessToken.createFromExistingAccessToken(facebookDao.getAccessToken(), new Date(facebookDao.getAccessExpiry()), null, AccessTokenSource.NONE, Arrays.asList(permissions));
            session.open(token,mStatusCallback);
        }
    }

    /**
     * Runs on state changes of sessions built in createSession. Any state that is not open,
     * including still opening, turns auto-share off in facebookDao. An open session reloads the
     * user, and since loadUser already stores the result, the callback body here is empty.
     */
    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        /* (non-Javadoc)
         * @see com.facebook.Session.StatusCallback#call(com.facebook.Session, com.facebook.SessionState, java.lang.Exception)
         */
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (!session.isOpened()){
                facebookDao.setAutoShareEnabled(false);
            }else if (isConnected()){
                loadUser(new OnFacebookRequestComplete<SocialUser>() {
                    @Override
                    public void onResponse(SocialUser result) {

                    }
                });
            }
        }
    };

    /**
     * The no-argument connect does nothing for this network.
     */
    @Override
    public void connect() {
    }

    /**
     * Fetches tokens through SocialProvider.getTokensFromNSL on a worker thread, then checks the
     * session after that call returns. The outcome is posted to the main thread: on an open
     * session both this listener and connectResultListener get onLoggedIn, otherwise only this
     * listener gets onError.
     */
    @Override
    public void connect(final SocialProvider.OnLoggedInListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread()
        {
            @Override
            public void run() {
                SocialProvider.getInstance(mContext).getTokensFromNSL();
                if(isAuthenticated()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoggedIn(SocialNetwork.FACEBOOK);
                            if(connectResultListener != null){
                                connectResultListener.onLoggedIn(SocialNetwork.FACEBOOK);
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Unlinks the account on the server on a background thread and closes the local session right
     * away, without waiting. An unlink failure is only logged and does not stop the logout. The
     * listener hears onLoggedOut from logout, not from the unlink.
     */
    @Override
    public void disconnect(SocialProvider.OnShareStatusChangeListener listener) {
        // execute NSL api call
        new Thread(new Runnable() {
            @Override public void run() {
                if(onePlusApplication != null && onePlusApplication.getUser() != null && onePlusApplication.getUser().getSocialService() != null) {
                    try {
                        // The network is named by its lower-cased enum name, facebook.
                        onePlusApplication.getUser().getSocialService().unlink(SocialNetwork.FACEBOOK.name().toLowerCase());
                    }
                    catch (ClientServiceException e) {
                        Log.e(TAG, "Could not unlink the facebook account. " + e.getMessage());
                    }
                }
            }
        }).start();

        logout(listener);
    }

    /**
     * Does nothing when there is no session or it is already closed, and then the listener is not
     * called. Otherwise a one-shot callback is added before closing so it sees the closed state.
     * Clearing the token information goes through TokenStrategy.clear, which wipes the stored
     * token and expiry.
     */
    public void logout(final SocialProvider.OnShareStatusChangeListener listener){
        Session session = Session.getActiveSession();
        if(session != null && !session.isClosed()){
            session.addCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if(session.isClosed() && listener != null){
                        listener.onLoggedOut(SocialNetwork.FACEBOOK);
                    }
                    // Removed on the first state change, whether or not it was a close, so it can
                    // never fire twice.
                    session.removeCallback(this);
                }
            });
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Requests the user's own profile asynchronously. On success only the display name is kept, in
     * both the field and facebookDao, and then complete is called. When no user comes back,
     * complete is not called.
     */
    public void loadUser(final OnFacebookRequestComplete<SocialUser> complete){
        Request mewRequest = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if(user != null){
                    FacebookProvider.this.user = new SocialUser(user.getName());
                    facebookDao.setUser(FacebookProvider.this.user);
                    complete.onResponse(FacebookProvider.this.user);
                }
            }
        });
        mewRequest.executeAsync();
    }

    @Override
    public SocialUser getUser() {
        return user;
    }

    /**
     * Blocks the calling thread until the friends list arrives, with the fields limited to id,
     * name, first name and last name. complete runs in every case and receives an empty list when
     * no users came back.
     */
    public void getFriends(Context context, final OnFacebookRequestComplete<List<FacebookFriend>> complete){
        Request friendsRequest = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                List<FacebookFriend> friends = new Vector<FacebookFriend>();
                if(users != null){
                    for(GraphUser user : users){
                        FacebookFriend friend = new FacebookFriend(user.getId(), user.getName(), user.getFirstName(), user.getLastName());
                        friends.add(friend);
                    }
                }
                complete.onResponse(friends);
            }
        });
        // The request's parameters are read, extended and set back so any parameters the friends
        // request already carries are kept.
        Bundle b = friendsRequest.getParameters();
        b.putString("fields", "id,name,first_name,last_name");
        friendsRequest.setParameters(b);
        friendsRequest.executeAndWait();
    }

    /**
     * Reads stored friends from the local database grouped by userId, so each user appears once
     * even if saved several times. On a query error the empty list made above is returned.
     */
    public List<FacebookFriend> getRecentFriends(){
        Log.d(TAG, "Loading recent friends... ");
        List<FacebookFriend> friends = new Vector<FacebookFriend>();
        try {
            Dao<FacebookFriend, Integer> facebookFriendsDao = databaseHelper.getFacebookFriendsDao();
            PreparedQuery<FacebookFriend> preparedQuery = facebookFriendsDao.queryBuilder().groupBy("userId").prepare();
            friends = facebookFriendsDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return friends;
    }

    /**
     * Sends DELETE on the published id without reconnecting and only logs the reply; a message
     * without a published id is skipped. The call blocks while the request runs.
     */
    @Override
    public void deletePost(Context context, ShareMessage message) {
        if(message != null && message.getPublishedId() != null){
            Bundle params = new Bundle();
            sendFacebookRequest(context,message.getPublishedId(), params, "DELETE", new OnFacebookRequestComplete<String>(){
                @Override
                public void onResponse(String result) {
                    Log.d(TAG, "Delete post response: " + result);
                }
            },false);
        }

    }

    /**
     * Cache strategy that keeps the SDK's token in facebookDao, so the session and the stored
     * values always match. load reports the fixed permission list, save stores only the token and
     * expiry, and clear sets the token to null and the expiry to 0.
     */
    class TokenStrategy extends TokenCachingStrategy{
        @Override
        public Bundle load() {
            Bundle b = new Bundle();
            TokenCachingStrategy.putExpirationMilliseconds(b, facebookDao.getAccessExpiry());
            TokenCachingStrategy.putToken(b, facebookDao.getAccessToken());
            List<String> permissionsList = Arrays.asList(permissions);
            TokenCachingStrategy.putPermissions(b, permissionsList);
            return b;
        }

        @Override
        public void save(Bundle bundle) {
            facebookDao.setAccessExpiry(TokenCachingStrategy.getExpirationMilliseconds(bundle));
            facebookDao.setAccessToken(TokenCachingStrategy.getToken(bundle));
        }

        @Override
        public void clear() {
            facebookDao.setAccessToken(null);
            facebookDao.setAccessExpiry(0L);
        }
    }

}
