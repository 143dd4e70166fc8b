/*
 * Gives one place to reach the social-network integrations. A lazily created, application-wide
 * instance maps each SocialNetwork constant to its provider, and connect, share, disconnect,
 * getUser and deletePost look up that provider and forward the call to it. Tokens fetched from the
 * remote social service are replayed into the FACEBOOK and TWITTER providers through connect, and
 * the profile's external network list drives connections for QQ and SINA. It also wraps a
 * CheersService in a ThreadedService that callers start and stop, keeps the latest ShareMessage
 * per network, shortens URLs and reports link shares back to the social service.
 */
package com.jalsalix.plusgps.dataprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.attaboy.configuration.EncouragementConfiguration;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.social.FacebookComment;
import com.jalsalix.plusgps.model.social.FacebookLike;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.nsl.SocialService;
import com.jalsalix.plusgps.social.facebook.CheersService;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.social.facebook.FacebookProvider.OnFacebookRequestComplete;
import com.jalsalix.plusgps.social.qq.QqProvider;
import com.jalsalix.plusgps.social.twitter.TwitterProvider;
import com.jalsalix.plusgps.social.wechat.WeChatProvider;
import com.jalsalix.plusgps.social.weibo.WeiboProvider;
import com.jalsalix.plusgps.util.ThreadedService;
import com.jalsalix.plusgps.util.ThreadedServiceFactory;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.jalsalix.plusgps.model.social.SocialNetwork.FACEBOOK;
import static com.jalsalix.plusgps.model.social.SocialNetwork.QQ;
import static com.jalsalix.plusgps.model.social.SocialNetwork.SINA;
import static com.jalsalix.plusgps.model.social.SocialNetwork.TWITTER;
import static com.jalsalix.plusgps.model.social.SocialNetwork.WECHAT;

/**
 * API for getting and accessing Social providers (facebook, twitter, etc)
 */
public class SocialProvider
{
    private static final String TAG = SocialProvider.class.getSimpleName();

    /**
     * Passed with the CheersService factory to the ThreadedService constructor; ThreadedService
     * decides what the value means.
     */
    private static final int CHEER_UPDATE_DELAY = 60000;

    /**
     * Guards creation of sInstance. It is static, so every caller of getInstance contends on the
     * same monitor.
     */
    private static final Object sLock = new Object();

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile SocialProvider sInstance;

    private SocialService socialService;

    /**
     * Filled by initializeSocialProviders with one provider each for TWITTER, FACEBOOK, QQ, SINA
     * and WECHAT. Every lookup except the one in deletePost assumes the key is present.
     */
    private Map<SocialNetwork, ISocialNetworkProvider> providers;

    /**
     * Holds at most one ShareMessage per network; setCurrentMessage replaces any earlier message
     * for the same network.
     */
    private Map<SocialNetwork, ShareMessage> currentMessages;

    /**
     * Package-visible, and handed to each CheersService the factory below creates.
     */
    TrackManager trackManager;

    private NslDao nslDao;

    private NikeServiceFactory nikeServiceFactory;

    private OnePlusNikePlusApplication onePlusApplication;

    private final ThreadedService<CheersService> cheersService;

    /**
     * Returns the singleton instance
     */
    public static SocialProvider getInstance(Context context)
    {
        // Double-check lock idiom
        if (sInstance != null)
        {
            // Fast path that skips locking once the instance exists.
            return sInstance;
        }

        synchronized (sLock)
        {
            // Second check, because another thread may have created the instance while this one
            // waited on sLock.
            if (sInstance != null)
            {
                return sInstance;
            }

            // Stores the application context, so the singleton never holds the Activity or other
            // short-lived context it was given.
            sInstance = new SocialProvider(context.getApplicationContext());

            return sInstance;
        }
    }

    private SocialProvider(final Context context)
    {
        // Each collaborator is itself an application-wide instance fetched from the same context.
        nikeServiceFactory = NikeServiceFactory.getInstance(context);
        socialService = nikeServiceFactory.getSocialService();
        trackManager = TrackManager.getInstance(context);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(context);
        nslDao = NslDao.getInstance(context);

        // Builds the providers map here, before any method can index it.
        initializeSocialProviders(WeChatProvider.getInstance(context), TwitterProvider.getInstance(context),
            FacebookProvider.getInstance(context), QqProvider.getInstance(context), WeiboProvider.getInstance(context));

        // The anonymous factory builds each CheersService from this SocialProvider, the device
        // from MusicDeviceProvider, the default encouragement from the localized assets, and
        // trackManager. It reads trackManager when it runs, so that field must already be set, as
        // it is above.
        cheersService = new ThreadedService<>(new ThreadedServiceFactory<CheersService>()
        {
            @Override
            public CheersService createInstance()
            {
                return new CheersService(SocialProvider.this, MusicDeviceProvider.getInstance(context).get(),
                    new EncouragementConfiguration(LocalizedAssetManager.getInstance(context)).getDefaultEncouragement(),
                    trackManager);
            }
        }, CHEER_UPDATE_DELAY);

        // Starts empty and is filled only through setCurrentMessage.
        currentMessages = new HashMap<>();

    }

    /**
     * Protected and called from the constructor, so an override runs before a subclass constructor
     * body. Each call replaces the whole map.
     */
    protected void initializeSocialProviders(WeChatProvider weChatProvider, TwitterProvider twitterProvider,
        FacebookProvider facebookProvider, QqProvider qqProvider, WeiboProvider weiboProvider)
    {
        providers = new HashMap<>();

        providers.put(TWITTER, twitterProvider);
        providers.put(FACEBOOK, facebookProvider);
        providers.put(QQ, qqProvider);
        providers.put(SINA, weiboProvider);
        providers.put(WECHAT, weChatProvider);
    }

    public boolean isConnectedTo(SocialNetwork network)
    {
        // Delegates to the provider's own authentication state; nothing is cached here.
        return providers.get(network).isAuthenticated();
    }

    public void share(final Context context, final ShareMessage message, final OnShareStatusChangeListener listener, boolean isUserShare)
    {
        // Routes by the message's own network, so the message decides which provider posts it.
        providers.get(message.getSocialNetwork()).share(context, message, listener, isUserShare);
    }

    public void share(final Context context, final ShareMessage message, final OnShareStatusChangeListener listener)
    {
        // Defaults isUserShare to true.
        share(context, message, listener, true);
    }

    public void getLikesAndCommentsCount(final Context context, final String postId,
        final OnFacebookRequestComplete<Integer> complete)
    {
        // A null or empty id returns without ever calling complete, so callers must not wait for a
        // response in that case.
        if (postId == null || TextUtils.isEmpty(postId))
        {
            return;
        }

        // Comments are fetched first, and likes only inside the comments callback, so the two
        // requests run one after the other. complete fires once with their sum: for example, 3
        // comments and 5 likes give 8.
        getFacebookComments(context, postId, new OnFacebookRequestComplete<List<FacebookComment>>()
        {
            @Override
            public void onResponse(final List<FacebookComment> comments)
            {
                final int commentsSize = comments.size();

                getFacebookLikes(context, postId, new OnFacebookRequestComplete<List<FacebookLike>>()
                {
                    @Override
                    public void onResponse(final List<FacebookLike> likes)
                    {
                        complete.onResponse(commentsSize + likes.size());
                    }
                });
            }
        });
    }

    public void getFacebookComments(Context context, String postId,
        OnFacebookRequestComplete<List<FacebookComment>> complete)
    {
        // The cast relies on initializeSocialProviders having put a FacebookProvider under
        // FACEBOOK.
        FacebookProvider provider = (FacebookProvider) providers.get(FACEBOOK);
        provider.getComments(context, postId, complete);
    }

    public void getFacebookLikes(Context context, String postId,
        OnFacebookRequestComplete<List<FacebookLike>> complete)
    {
        FacebookProvider provider = (FacebookProvider) providers.get(FACEBOOK);
        provider.getLikes(context, postId, complete);
    }

    public String getFacebookImageUrl(final String postId)
    {
        // Builds the Graph API picture address by string concatenation; postId is neither encoded
        // nor checked.
        return "https://graph.facebook.com/" + postId + "/picture";
    }

    public boolean isConnectable(final SocialNetwork network)
    {
        // Evaluates left to right and stops at the first true. TWITTER and WECHAT are always
        // connectable; any other network is connectable if it is already authenticated or the
        // device runs KitKat (API 19) or later. For example, FACEBOOK on API 18 with no session
        // gives false.
        return network.equals(TWITTER) || network.equals(WECHAT) || isConnectedTo(network) ||
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void connect(Activity activity, SocialNetwork network, OnShareStatusChangeListener listener)
    {
        Log.w(TAG, "CONNECT " + network.name());
        providers.get(network).connect(activity, listener);
    }

    /**
     * getTokensFromNSL uses this overload to restore sessions from stored tokens, with a null
     * secret or an expirationTime of 0 for some entries.
     */
    public void connect(SocialNetwork network, String token, String secret, long expirationTime)
    {
        providers.get(network).connect(token, secret, expirationTime);
    }

    public void connect(SocialNetwork network, OnLoggedInListener listener)
    {
        providers.get(network).connect(listener);
    }

    public void connectToExternalNetworks()
    {
        // Names are compared case-insensitively with the enum names, so "qq" or "Sina" match.
        // Other names are ignored, and a repeated name triggers a second connect.
        Collection<String> externalNetworks = getExternalNetworksList();
        for (String externalNetwork:externalNetworks)
        {
            if (QQ.name().equalsIgnoreCase(externalNetwork))
            {
                connect(QQ);
            }
            if (SINA.name().equalsIgnoreCase(externalNetwork))
            {
                connect(SINA);
            }
        }
    }

    private void connect(SocialNetwork network)
    {
        // Uses the provider's no-argument connect, so no listener hears the outcome.
        providers.get(network).connect();
    }

    public void disconnect(SocialNetwork network, OnShareStatusChangeListener listener)
    {
        ISocialNetworkProvider provider = providers.get(network);
        provider.disconnect(listener);
    }

    public CheersService getCheersService()
    {
        return cheersService.getService();
    }

    public void startCheersService()
    {
        // The isStarted checks here and in stopCheersService turn repeated start or stop calls
        // into no-ops.
        if (!cheersService.isStarted())
        {
            cheersService.start();
        }
    }

    public void stopCheersService()
    {
        if (cheersService.isStarted())
        {
            cheersService.shutdown();
        }
    }

    public String shorten(final String longUrl)
    {
        ServiceResult serviceResult = socialService.shortenUrl(longUrl, null);
        // Preset to longUrl so that any exception below leaves the caller with the unshortened
        // URL, including one from a null result or a missing "shortUrl" key.
        String shortUrl = longUrl;
        try
        {
            Log.d(TAG, String.format("Result is null ==  %s", serviceResult == null));
            if (serviceResult != null)
            {
                Log.d(TAG, String.format("Result = %s ", serviceResult.toString()));
            }
            Log.w(TAG, "SOCIAL SERVICE RESULT " + serviceResult.getJsonResult());
            shortUrl = serviceResult.getJsonResult().getString("shortUrl");
        }
        catch (Exception e)
        {
            Log.e(TAG,"An error ocurred trying to shorten the url" + e.getMessage());
        }
        return shortUrl;
    }

    public void setCurrentMessage(ShareMessage message)
    {
        // Keyed by the message's network, so a later message for the same network overwrites this
        // one.
        currentMessages.put(message.getSocialNetwork(), message);
    }

    public ShareMessage getCurrentMessage(final SocialNetwork network){
        return currentMessages.get(network);

    }

    public void clearCurrentMessages()
    {
        currentMessages.clear();
    }

    public SocialUser getUser(SocialNetwork network)
    {
        ISocialNetworkProvider provider = providers.get(network);
        return provider.getUser();
    }

    public void getTokensFromNSL()
    {
        // Expects the tokens at serviceResponse.body.ArrayList in the JSON. Each entry carries
        // networkName and accessToken, plus tokenExpirationDate for FACEBOOK or secretKey for
        // TWITTER.
        final ServiceResult serviceResult = nikeServiceFactory.getSocialService().tokenList(null);
        //parse the response;
        if (serviceResult.isOk())
        {
            try
            {
                JSONObject wholeObj = serviceResult.getJsonResult();
                JSONObject serviceResponse = wholeObj.getJSONObject("serviceResponse");
                JSONObject body = serviceResponse.getJSONObject("body");
                JSONArray tokenList = body.getJSONArray("ArrayList");
                // The JSONException catch sits outside the loop, so a malformed entry ends the
                // loop, while networks connected by earlier entries stay connected. Entries for
                // any other networkName are skipped.
                for (int i = 0; i < tokenList.length(); i++)
                {
                    JSONObject jsonObj = tokenList.getJSONObject(i);
                    if ("facebook".equalsIgnoreCase(jsonObj.getString("networkName")))
                    {
                        // Parses with Locale.US in a fixed pattern with milliseconds. A string
                        // that fails to parse leaves expirationTime at 0, and the token is still
                        // connected.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

                        String dateString = jsonObj.getString("tokenExpirationDate");

                        long expirationTime = 0;
                        try
                        {
                            Date date = dateFormat.parse(dateString);
                            expirationTime = (date != null) ? date.getTime() : 0;
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Error parsing expiration date for facebook token");
                            e.printStackTrace();
                        }

                        // FACEBOOK tokens carry no secret, so null is passed.
                        connect(FACEBOOK, jsonObj.getString("accessToken"), null, expirationTime);
                    }
                    else if ("twitter".equalsIgnoreCase(jsonObj.getString("networkName")))
                    {
                        // TWITTER tokens are passed with the entry's secretKey and an
                        // expirationTime of 0.
                        connect(TWITTER, jsonObj.getString("accessToken"), jsonObj.getString("secretKey"), 0);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Error occurred while parsing the token list response.");
            }
        }
        else
        {
            Log.e(TAG, "Error occurred while trying to get the token list for the user. Status: " + serviceResult.getStatusCode() + " Error:" + serviceResult.getError());
        }
    }

    public Collection<String> getExternalNetworksList()
    {
        Collection<String> externalNetworks;
        try
        {
            // Any exception along this chain, such as a missing user or profile, falls back to an
            // empty Vector, so callers can iterate without a try.
            externalNetworks = onePlusApplication.getUser().getProfileService().getProfile().getExternalNetworks();
        }
        catch (Exception e)
        {
            externalNetworks = new Vector<>();
        }
        return externalNetworks;
    }

    public void notifyShareMessage(final ShareMessage message, final boolean isUserShare)
    {
        // Only link shares are reported; any other message returns without a service call.
        if (message.isShareLink())
        {
            // Writes the user id onto the message itself before sending, so the caller's object is
            // changed.
            message.setUserId(nslDao.getPlusId());
            Log.d(TAG, "Notifying of Share Message");
            Log.d(TAG, "Share URL: " + message.getLinkUrl());
            ServiceResult serviceResult = nikeServiceFactory.getSocialService().userShare(message.getSocialNetwork(), message, isUserShare, null);
            // A status other than 200, or any error, is only logged; nothing is retried or
            // returned to the caller.
            if (serviceResult.getStatusCode() != 200 || serviceResult.getError() != null)
            {
                Log.e(TAG, "Error occurred while posting to user share. Status: " + serviceResult.getStatusCode() + " Error:" + serviceResult.getError());
            }
        }
    }

    public void deletePost(Context context, final ShareMessage message)
    {
        // The only provider lookup that tolerates a null message or a network with no provider; in
        // both cases it does nothing.
        if (providers != null && message != null && providers.get(message.getSocialNetwork()) != null)
        {
            providers.get(message.getSocialNetwork()).deletePost(context, message);
        }
    }

    public void logoutFacebook(OnShareStatusChangeListener listener)
    {
        // The cast relies on initializeSocialProviders having put a FacebookProvider under
        // FACEBOOK.
        FacebookProvider provider = (FacebookProvider) providers.get(FACEBOOK);
        provider.logout(listener);
    }

    /**
     * Callback for connect(SocialNetwork, OnLoggedInListener), which hands it straight to the
     * provider.
     */
    public interface OnLoggedInListener {
        void onLoggedIn(SocialNetwork socialNetwork);
        void onError();
    }

    /**
     * A listener to receive updates about whether or not the user has shared successfully, unsuccessfully, etc...
     */
    public interface OnShareStatusChangeListener
    {

        /**
         * Called when a share starts.
         */
        void onShareStarted(ShareMessage message);

        /**
         * Called when a share completes successfully.
         */
        void onShareCompleted(ShareMessage message);

        /**
         * Called when a share fails.
         */
        void onShareFailed(ShareMessage message);

        /**
         * Called when the user is logged in to the network.
         */
        void onLoggedIn(SocialNetwork socialNetwork);

        /**
         * Called when the user is logged out of the network.
         */
        void onLoggedOut(SocialNetwork socialNetwork);
    }
}
