/*
 * Builds a ShareTemplate for a run, a game or a coach plan, one static method per case. The
 * Facebook, Twitter, QQ and Weibo builders follow one pattern. If the run already stores a post
 * for that network, the stored post is shown read-only, not postable, with the include-link option
 * hidden. Otherwise ShareMessageFactory builds a new message, which is replaced by the provider's
 * current auto-share message when the run is completed and auto-share is on. In that case the
 * include-link option is disabled unless the user is logged in and the run is synced.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.temp.Log;

public class ShareTemplateFactory {
    private static final String TAG = ShareTemplateFactory.class.getSimpleName();

    /**
     * Unlike the other run builders, Facebook never shows the include-link option, keeps the
     * freshly built title when switching to the auto-share message, and copies the published id of
     * any cheers post onto the chosen message.
     */
    public static ShareTemplate buildFacebookShareTemplate(NikeServiceHost nikeServiceHost, Resources resources, FacebookDao facebookDao, ProfileDao profileDao, Run run,
                                                           boolean isCompletedRun, SocialProvider provider, NslDao nslDao) {
        ShareTemplate shareTemplate;
        ShareMessage sharingOptions;
        boolean showShareMap;
        boolean showIncludeLink;
        boolean disableIncludeLink;
        boolean readOnly;
        boolean postable;
        // The map is offered only for runs with GPS data, and this holds in both the posted and
        // the unposted branch.
        showShareMap = run.hasGpsData();

        // If the run was already posted, then we just display that post.
        if (run.wasPostedToFacebook()) {
            disableIncludeLink = false;
            showIncludeLink = false;
            sharingOptions = run.getFacebookPost();
            readOnly = true;
            postable = false;
        } else {
            // The message is built only when nothing was posted yet, whereas the Twitter, QQ and
            // Weibo builders build it first and may then discard it.
            sharingOptions = ShareMessageFactory.getInstance().buildFacebookPost(nikeServiceHost, resources, facebookDao, profileDao, run);
            if (isCompletedRun && facebookDao.isAutoShareEnabled()) {
                // use the auto-share message, but with the title of the freshly built post
                ShareMessage msg = provider.getCurrentMessage(SocialNetwork.FACEBOOK);
                Log.w(TAG, "FACEBOOK CURRENT MESSAGE " + provider.getCurrentMessage(SocialNetwork.FACEBOOK));
                msg.setTitle(sharingOptions.getTitle());
                sharingOptions = msg;
            }
            showIncludeLink = false;
            // This runs after any auto-share swap, so the cheers published id lands on whichever
            // message was finally chosen.
            if (run.getCheersPost() != null) {
                sharingOptions.setPublishedId(run.getCheersPost().getPublishedId());
            }
            // Example: logged in but run not yet synced gives !true || !false = true, so the
            // option is disabled; it is enabled only when both hold.
            disableIncludeLink = !nslDao.isLoggedIn() || !run.isSynced();
            readOnly = false;
            postable = true;
        }

        shareTemplate = new ShareTemplate(sharingOptions, showShareMap, showIncludeLink, disableIncludeLink, readOnly, postable);
        return shareTemplate;
    }

    /**
     * WeChat has no already-posted check and no auto-share swap; the provider goes into the
     * message builder instead. The map is never shown, and include-link is always shown but
     * enabled only when logged in and synced.
     */
    public static ShareTemplate buildWeChatShareTemplate(NikeServiceHost nikeServiceHost, Resources resources, ProfileDao profileDao, Run run, SocialProvider provider, NslDao nslDao) {
        ShareTemplate shareTemplate;
        ShareMessage sharingOptions;
        boolean showShareMap;
        boolean showIncludeLink;
        boolean disableIncludeLink;
        boolean readOnly;
        boolean postable;

        showShareMap = false;

        sharingOptions = ShareMessageFactory.getInstance().buildWeChatPost(nikeServiceHost, resources, profileDao, run, provider);
        showIncludeLink = true;
        disableIncludeLink = !nslDao.isLoggedIn() || !run.isSynced();
        readOnly = false;
        postable = true;

        shareTemplate = new ShareTemplate(sharingOptions, showShareMap, showIncludeLink, disableIncludeLink, readOnly, postable);
        return shareTemplate;
    }

    public static ShareTemplate buildTwitterShareTemplate(NikeServiceHost nikeServiceHost, Resources resources, TwitterDao twitterDao, ProfileDao profileDao, Run run,
                                                          boolean isCompletedRun, SocialProvider provider, NslDao nslDao) {
        ShareTemplate shareTemplate;
        ShareMessage sharingOptions;
        boolean showShareMap;
        boolean showIncludeLink;
        boolean disableIncludeLink;
        boolean readOnly;
        boolean postable;

        // Built unconditionally, even when the stored post below replaces it.
        sharingOptions = ShareMessageFactory.getInstance().buildTwitterPost(nikeServiceHost, resources, twitterDao, profileDao, run, provider);
        showIncludeLink = true;
        showShareMap = run.hasGpsData();

        // A stored Twitter post overrides the built message and hides the include-link option that
        // was set to shown above.
        if (run.wasPostedToTwitter()) {
            disableIncludeLink = false;
            showIncludeLink = false;
            sharingOptions = run.getTwitterPost();
            readOnly = true;
            postable = false;
        } else {
            if (isCompletedRun && twitterDao.isAutoShareEnabled()) {
                // The whole auto-share message replaces the built one, title included, unlike the
                // Facebook case.
                sharingOptions = provider.getCurrentMessage(SocialNetwork.TWITTER);
            }

            readOnly = false;
            postable = true;
            disableIncludeLink = (!nslDao.isLoggedIn() || !run.isSynced());
        }

        shareTemplate = new ShareTemplate(sharingOptions, showShareMap, showIncludeLink, disableIncludeLink, readOnly, postable);
        return shareTemplate;
    }

    /**
     * The defaults are preset for a new, postable post; the already-posted branch overwrites them.
     * Weibo follows the same shape.
     */
    public static ShareTemplate buildQqShareTemplate(NikeServiceHost nikeServiceHost, Resources resources, QqDao qqDao, ProfileDao profileDao, Run run, boolean isCompletedRun,
                                                     SocialProvider provider, NslDao nslDao) {
        ShareTemplate shareTemplate;

        ShareMessage sharingOptions = ShareMessageFactory.getInstance().buildQqPost(nikeServiceHost, resources, qqDao, profileDao, run, provider);
        boolean disableIncludeLink;
        boolean showIncludeLink = true;
        boolean showShareMap = run.hasGpsData();
        boolean readOnly = false;
        boolean postable = true;

        if (run.wasPostedToQq()) {
            disableIncludeLink = false;
            showIncludeLink = false;
            sharingOptions = run.getQqPost();
            readOnly = true;
            postable = false;
        } else {
            if (isCompletedRun && qqDao.isAutoShareEnabled()) {
                // The provider's message is looked up by SocialNetwork.QQ.
                sharingOptions = provider.getCurrentMessage(SocialNetwork.QQ);
            }
            disableIncludeLink = !nslDao.isLoggedIn() || !run.isSynced();
        }

        shareTemplate = new ShareTemplate(sharingOptions, showShareMap, showIncludeLink, disableIncludeLink, readOnly, postable);
        return shareTemplate;
    }

    public static ShareTemplate buildWeiboShareTemplate(NikeServiceHost nikeServiceHost, Resources resources, WeiboDao weiboDao, ProfileDao profileDao, Run run, boolean isCompletedRun,
                                                        SocialProvider provider, NslDao nslDao) {
        ShareTemplate shareTemplate;

        ShareMessage sharingOptions = ShareMessageFactory.getInstance().buildWeiboPost(nikeServiceHost, resources, weiboDao, profileDao, run, provider);
        boolean disableIncludeLink;
        boolean showIncludeLink = true;
        boolean showShareMap = run.hasGpsData();
        boolean readOnly = false;
        boolean postable = true;

        if (run.wasPostedToWeibo()) {
            disableIncludeLink = false;
            showIncludeLink = false;
            sharingOptions = run.getWeiboPost();
            readOnly = true;
            postable = false;
        } else {
            if (isCompletedRun && weiboDao.isAutoShareEnabled()) {
                // Weibo's auto-share message is looked up under SocialNetwork.SINA.
                sharingOptions = provider.getCurrentMessage(SocialNetwork.SINA);
            }
            disableIncludeLink = !nslDao.isLoggedIn() || !run.isSynced();
        }

        shareTemplate = new ShareTemplate(sharingOptions, showShareMap, showIncludeLink, disableIncludeLink, readOnly, postable);
        return shareTemplate;
    }

    /**
     * Game shares have no map and no include-link option and are always editable and postable,
     * with nothing read from a run.
     */
    public static ShareTemplate buildGamesShareTemplate(final NikeServiceHost nikeServiceHost, final Context context, final Game game, final SocialNetwork socialNetwork, final SocialProvider socialProvider, Unit units) {
        final ShareMessage shareMessage = ShareMessageFactory.getInstance().buildGameShareMessage(nikeServiceHost, context, game, socialNetwork, socialProvider, units);
        return new ShareTemplate(shareMessage, false, false, false, false, true);
    }

    /**
     * The weeks and distance strings are passed to the message factory unchanged; the flags match
     * the game template.
     */
    public static ShareTemplate buildCoachShareTemplate(final NikeServiceHost nikeServiceHost, final Context context, final SocialNetwork socialNetwork, final SocialProvider socialProvider, final Unit units, final String weeks, final String distance) {
        final ShareMessage shareMessage = ShareMessageFactory.getInstance().buildCoachShareMessage(nikeServiceHost, context, socialNetwork, socialProvider, units, weeks, distance);
        return new ShareTemplate(shareMessage, false, false, false, false, true);
    }
}
