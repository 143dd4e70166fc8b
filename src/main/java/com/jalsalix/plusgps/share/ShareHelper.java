package com.jalsalix.plusgps.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.GameShareMessage;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.TwitterShareMessage;
import com.jalsalix.plusgps.model.social.WeiboShareMessage;

/**
 * Prepares a message for sharing through the desired social network
 */
public final class ShareHelper {

    /**
     * Guards creation of sInstance; the fast path in getInstance reads the field without it.
     */
    private static final Object sLock = new Object();
    private static volatile ShareHelper sInstance;

    private SocialProvider     socialProvider;
    private TwitterDao         twitterDao;
    private ProfileDao         profileDao;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;

    /**
     * Returns an instance of ShareHelper.
     *
     * @param context application context
     * @return an instance of ShareHelper
     */
    @NonNull
    public static ShareHelper getInstance(@NonNull final Context context) {
        // Once created, the instance is returned without taking the lock.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            // Checked again under the lock so that threads racing past the first check still
            // create only one instance.
            if (sInstance == null) {
                // The application context is kept rather than the caller's, because this instance
                // lives for the whole process.
                sInstance = new ShareHelper(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * The other singletons are looked up once and reused by every later prepareLink call.
     */
    private ShareHelper(final Context context) {
        socialProvider = SocialProvider.getInstance(context);
        twitterDao = TwitterDao.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
    }

    /**
     * Prepares a ShareMessage. For Twitter posts, it also prepares a shortened link.
     *
     * @param context      context used for obtaining resources
     * @param shareMessage the ShareMessage to prepare
     * @param run          the run that the share message is related to
     * @return the ShareMessage ready to be shared
     */
    @NonNull
    public ShareMessage prepareLink(@NonNull final Context context, @NonNull ShareMessage shareMessage, @NonNull final Run run) {
        // If the link has not been previously fetched, do so now
        if (shareMessage instanceof TwitterShareMessage && shareMessage.isShareLink() &&
                (TextUtils.isEmpty(shareMessage.getLinkUrl()) || !shareMessage.isShortenedLink())) {

            // The Twitter message is replaced by a newly built one, so callers must use the
            // returned object rather than the one they passed in. Only the description and map
            // setting carry over; the text and publish id are regenerated.
            shareMessage = ShareMessageFactory.getInstance().addLinkToTwitterMessage(nikeServiceHostConfiguration.get(), shareMessage, context.getResources(), socialProvider, twitterDao, profileDao, run);
            // The run id is set on the new message returned by the factory, not on the argument.
            shareMessage.setRunId(run.getRunId());
        }

        if (shareMessage instanceof WeiboShareMessage && shareMessage.isShareLink() &&
                (TextUtils.isEmpty(shareMessage.getLinkUrl()) || !shareMessage.isShortenedLink())) {

            // Weibo messages that need a link only get the run id here; no link is built or
            // shortened for them.
            shareMessage.setRunId(run.getRunId());
        }

        // Game links are shortened for every network except Facebook. This does not check
        // isShortenedLink, which buildGameShareMessage always sets to true.
        if (shareMessage instanceof GameShareMessage && shareMessage.getSocialNetwork() != SocialNetwork.FACEBOOK) {
            shareMessage.setLinkUrl(ShareMessageFactory.getInstance().shortenLink(socialProvider, shareMessage.getLinkUrl()));
        }

        // WeChat keeps its link unshortened and always omits pace. This does nothing if the
        // message is already flagged as shortened.
        if (shareMessage.getSocialNetwork() == SocialNetwork.WECHAT) {
            ShareMessageFactory.getInstance().linkInShareMessage(shareMessage, context.getResources(), false, profileDao, socialProvider);
        }

        // This may be a different object from the shareMessage argument; see the Twitter branch.
        return shareMessage;
    }
}
