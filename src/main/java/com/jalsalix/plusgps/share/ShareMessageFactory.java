/*
 * Builds the text and link of a share message for a run, a game or a coaching program, per social
 * network, and can later rewrite a message's title to carry its link. Each run builder formats the
 * distance in the profile's unit (and the pace, where chosen) into a string resource, creates the
 * network's message type with a fresh publish id, attaches the run and has the message generate
 * its share URL from the given host. The link methods then replace or keep that URL, store a title
 * with the link in it and set the shortened flag, which makes any later call on the same message
 * return early. The single instance comes from a lazy holder, and shortenLink is synchronized on
 * it, so provider shortening calls made through the factory run one at a time.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.COGShareMessage;
import com.jalsalix.plusgps.model.social.CoachShareMessage;
import com.jalsalix.plusgps.model.social.GameShareMessage;
import com.jalsalix.plusgps.model.social.QqShareMessage;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.TwitterShareMessage;
import com.jalsalix.plusgps.model.social.WeChatShareMessage;
import com.jalsalix.plusgps.model.social.WeiboShareMessage;
import com.jalsalix.plusgps.model.social.WorkoutStartMessage;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.UUID;

/**
 * Holds no per-call state besides constants; every input comes in through method arguments, so one
 * shared instance serves all callers.
 */
public class ShareMessageFactory {

    private static final String TAG = ShareMessageFactory.class.getSimpleName();
    /**
     * Passed wherever a message constructor argument starts out blank.
     */
    private static final String EMPTY_STRING = "";
    /**
     * The cheer link is built as this prefix, then a random id, then FACEBOOK_GUID_PART_TWO, then
     * the encoded share text.
     */
    private static final String FACEBOOK_GUID_PART_ONE = "https://share.example/plus/facebook/cheer/?guid=";
    private static final String FACEBOOK_GUID_PART_TWO = "&goal_type=basic&text=";

    /**
     * Private so the holder class below is the only place an instance is created.
     */
    private ShareMessageFactory() {
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when ShareMessageFactorySingleton is
     * first loaded, on the first call here, and the JVM's class initialization guarantees one
     * instance without explicit locking.
     */
    public static ShareMessageFactory getInstance() {
        return ShareMessageFactorySingleton.INSTANCE;
    }

    /**
     *
     * @param resources gets the format strings
     * @param facebookDao includes pace and map setting
     * @param profileDao need unit system type
     * @param run the run to share
     * @param nikeServiceHost host used to build the share URL
     * @return the Facebook share message
     */
    public ShareMessage buildFacebookPost(final NikeServiceHost nikeServiceHost,
                                          @NonNull final Resources resources,
                                          @NonNull final FacebookDao facebookDao,
                                          @NonNull final ProfileDao profileDao,
                                          @NonNull final Run run) {

        // A new id on every call, so sharing the same run twice yields two distinct publish ids
        // while both carry the same run id.
        final String publishId = ShareMessage.generateId();
        // The same title is passed as both of the first two constructor arguments below.
        String facebookPost = getFacebookTitle( resources, facebookDao, profileDao, run);        // Create the title

        // The map flag comes from the Facebook settings; the run id ties the message back to the
        // run.
        ShareMessage shareMessage = new COGShareMessage(facebookPost, facebookPost, EMPTY_STRING, facebookDao.isMapShareEnabled(), publishId, run.getRunId());
        shareMessage.setRun(run);
        // The run is attached before the URL is generated, the same order every run builder in
        // this class follows.
        shareMessage.generateShareUrl(nikeServiceHost);

        return shareMessage;
    }

    /**
     * Shared title builder for Facebook posts; the user's first name comes first in the format
     * arguments, followed by distance and, optionally, pace.
     */
    public String getFacebookTitle( final Resources resources,
                                    final FacebookDao facebookDao,
                                    final ProfileDao profileDao,
                                    final Run run) {
        // Distance text is the run distance in the profile's unit, rounded to two decimals, a
        // space, then the localized unit name.
        String distance = Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        // Pace is derived from the duration in minutes and the distance in the same unit as the
        // distance text, so both numbers describe the same unit.
        String pace = Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(profileDao.getDistanceUnit()));

        // The pace setting in facebookDao selects between the two templates; without pace, the
        // pace string is computed but not used.
        return facebookDao.includePace() ?
                resources.getString(R.string.share_post_facebook, profileDao.getFirstName(), distance, pace)
                : resources.getString(R.string.share_post_facebook_without_pace, profileDao.getFirstName(), distance);
    }

    /**
     * Builds a Twitter post for a run; unlike the Facebook and QQ text it carries no first name,
     * and the link is added later by the shortening methods.
     */
    public ShareMessage buildTwitterPost(final NikeServiceHost nikeServiceHost,
                                         @NonNull final Resources resources,
                                         @NonNull final TwitterDao twitterDao,
                                         @NonNull final ProfileDao profileDao,
                                         @NonNull final Run run,
                                         @NonNull final SocialProvider socialProvider) {

        String distance = Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String pace = Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(profileDao.getDistanceUnit()));
        String runId = run.getRunId();

        final String publishId = ShareMessage.generateId();

        String twitterPost;
        // The user's Twitter pace setting chooses the template.
        if (twitterDao.includePace()) {
            twitterPost = resources.getString(R.string.share_post_twitter, distance, pace);
        } else {
            twitterPost = resources.getString(R.string.share_post_twitter_without_pace, distance);
        }

        // The description starts empty; addLinkToTwitterMessage copies the caller's description in
        // afterwards.
        ShareMessage shareMessage = new TwitterShareMessage(twitterPost, EMPTY_STRING, EMPTY_STRING,
                twitterDao.isMapShareEnabled(), true, EMPTY_STRING, publishId, runId);
        shareMessage.setRun(run);
        shareMessage.generateShareUrl(nikeServiceHost);

        return shareMessage;
    }


    /**
     * WeChat text always uses the no-pace template and never shares the map (the literal false),
     * whatever the user's settings.
     */
    public ShareMessage buildWeChatPost(final NikeServiceHost nikeServiceHost,
                                        @NonNull final Resources resources,
                                        @NonNull final ProfileDao profileDao,
                                        @NonNull final Run run,
                                        @NonNull final SocialProvider socialProvider) {

        String distance = Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String runId = run.getRunId();

        final String publishId = ShareMessage.generateId();

        // Reuses the Twitter no-pace template, so WeChat text matches a Twitter post without pace.
        String twitterPost = resources.getString(R.string.share_post_twitter_without_pace, distance);

        ShareMessage shareMessage = new WeChatShareMessage(twitterPost, EMPTY_STRING, EMPTY_STRING,
                false, publishId, runId);
        shareMessage.setRun(run);
        shareMessage.generateShareUrl(nikeServiceHost);

        return shareMessage;
    }

    /**
     * QQ text uses the Facebook templates, so it includes the first name, and like Facebook it
     * passes the text as both of the first two arguments.
     */
    public ShareMessage buildQqPost(final NikeServiceHost nikeServiceHost,
                                         @NonNull final Resources resources,
                                         @NonNull final QqDao qqDao,
                                         @NonNull final ProfileDao profileDao,
                                         @NonNull final Run run,
                                         @NonNull final SocialProvider socialProvider) {

        String distance = Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String pace = Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(profileDao.getDistanceUnit()));
        String runId = run.getRunId();

        final String publishId = ShareMessage.generateId();

        String qqPost;
        if (qqDao.includePace()) {
            qqPost = resources.getString(R.string.share_post_facebook, profileDao.getFirstName(), distance, pace);
        } else {
            qqPost = resources.getString(R.string.share_post_facebook_without_pace, profileDao.getFirstName(), distance);
        }

        ShareMessage shareMessage = new QqShareMessage(qqPost, qqPost, EMPTY_STRING, qqDao.isMapShareEnabled(), true, EMPTY_STRING, publishId, runId);
        shareMessage.setRun(run);
        shareMessage.generateShareUrl(nikeServiceHost);

        return shareMessage;
    }

    /**
     * Weibo text uses the Twitter templates but, like QQ, passes the text as both of the first two
     * arguments.
     */
    public ShareMessage buildWeiboPost(final NikeServiceHost nikeServiceHost,
                                         @NonNull final Resources resources,
                                         @NonNull final WeiboDao weiboDao,
                                         @NonNull final ProfileDao profileDao,
                                         @NonNull final Run run,
                                         @NonNull final SocialProvider socialProvider) {

        String distance = Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String pace = Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(profileDao.getDistanceUnit()));
        String runId = run.getRunId();

        final String publishId = ShareMessage.generateId();

        String weiboPost;
        if (weiboDao.includePace()) {
            weiboPost = resources.getString(R.string.share_post_twitter, distance, pace);
        } else {
            weiboPost = resources.getString(R.string.share_post_twitter_without_pace, distance);
        }

        ShareMessage shareMessage = new WeiboShareMessage(weiboPost, weiboPost, EMPTY_STRING, weiboDao.isMapShareEnabled(), true, EMPTY_STRING, publishId, runId);
        shareMessage.setRun(run);
        shareMessage.generateShareUrl(nikeServiceHost);

        return shareMessage;
    }


    /**
     * Replaces the message URL with the provider's shortened form and stores a title containing
     * it; the message must already have a run attached, since distance and pace are read from it.
     */
    public void shortenLinkInShareMessage(ShareMessage shareMessage,
                                           final Resources resources,
                                           final boolean includePace,
                                           @NonNull final ProfileDao profileDao,
                                           @NonNull final SocialProvider socialProvider) {

        // Guards repeat calls: once the flag is set below, a second call leaves the already
        // shortened URL alone instead of shortening it again.
        if (shareMessage == null || shareMessage.isShortenedLink()) {
            return;
        }

        // Distance and pace are recomputed from the run attached to the message, not taken from
        // its current title.
        String distance = Utils.roundTwoDecimals(shareMessage.getRun().getDistanceValue(profileDao.getDistanceUnit())) + " " +
                ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String pace = Utils.formatPace(shareMessage.getRun().getDurationValue(Unit.min), shareMessage.getRun().getDistanceValue(profileDao.getDistanceUnit()));

        Log.w(TAG, "Shortening link: " + shareMessage.getLinkUrl());

        // One provider call through the synchronized shortenLink; its result overwrites the long
        // URL.
        String shortenedLink = shortenLink(socialProvider, shareMessage.getLinkUrl());

        shareMessage.setLinkUrl(shortenedLink);
        // Sharing of the link is switched on whatever its earlier value was.
        shareMessage.setShareLink(true);

        // Insert the shortened link into the title

        String titleWithLink;

        shareMessage.getTitle();

        // Both templates take the link as their last argument; with pace the order is distance,
        // pace, link.
        if (includePace) {
            titleWithLink = resources.getString(R.string.share_post_twitter_link, distance, pace, shareMessage.getLinkUrl());
        } else {
            titleWithLink = resources.getString(R.string.share_post_twitter_link_without_pace, distance, shareMessage.getLinkUrl());
        }

        shareMessage.setTitleWithLink(titleWithLink);
        // Set last, after the title is stored, so the early return above only triggers for
        // messages whose title already carries the link.
        shareMessage.setShortenedLink(true);

    }

    /**
     * Same title rewrite as shortenLinkInShareMessage but without calling the provider, so the
     * title carries the URL exactly as generated; the WeChat path in ShareHelper calls it with
     * includePace false.
     */
    public void linkInShareMessage(ShareMessage shareMessage,
                                          final Resources resources,
                                          final boolean includePace,
                                          @NonNull final ProfileDao profileDao,
                                          @NonNull final SocialProvider socialProvider) {

        // Returns early for messages already marked, including game messages, which are marked at
        // build time.
        if (shareMessage == null || shareMessage.isShortenedLink()) {
            return;
        }

        String distance = Utils.roundTwoDecimals(shareMessage.getRun().getDistanceValue(profileDao.getDistanceUnit())) + " " +
                ValueUtil.StringSource.getUnitName(resources, profileDao.getDistanceUnit());
        String pace = Utils.formatPace(shareMessage.getRun().getDurationValue(Unit.min), shareMessage.getRun().getDistanceValue(profileDao.getDistanceUnit()));

        // The URL is written back unchanged, keeping the link as generated for the title below.
        String linkUrl = shareMessage.getLinkUrl();
        shareMessage.setLinkUrl(linkUrl);
        shareMessage.setShareLink(true);

        // Insert the link into the title

        String titleWithLink;

        shareMessage.getTitle();

        if (includePace) {
            titleWithLink = resources.getString(R.string.share_post_twitter_link, distance, pace, shareMessage.getLinkUrl());
        } else {
            titleWithLink = resources.getString(R.string.share_post_twitter_link_without_pace, distance, shareMessage.getLinkUrl());
        }

        shareMessage.setTitleWithLink(titleWithLink);
        // Marks the message even though its URL was not shortened, so later calls of either link
        // method return early for it.
        shareMessage.setShortenedLink(true);

    }

    /**
     * Reads the Twitter pace setting so the title with link matches the pace choice used when the
     * post was built.
     */
    public void shortenLinkInShareMessageTwitter(ShareMessage shareMessage,
                                                 final Resources resources,
                                                 @NonNull final TwitterDao twitterDao,
                                                 @NonNull final ProfileDao profileDao,
                                                 @NonNull final SocialProvider socialProvider) {
        shortenLinkInShareMessage(shareMessage, resources, twitterDao.includePace(), profileDao, socialProvider);
    }

    /**
     * Same as the Twitter variant, using the Weibo pace setting.
     */
    public void shortenLinkInShareMessageWeibo(ShareMessage shareMessage,
                                                 final Resources resources,
                                                 @NonNull final WeiboDao weiboDao,
                                                 @NonNull final ProfileDao profileDao,
                                                 @NonNull final SocialProvider socialProvider) {
        shortenLinkInShareMessage(shareMessage, resources, weiboDao.includePace(), profileDao, socialProvider);
    }


    /**
     * Returns a new message built from the run rather than editing the given one; the given
     * message only supplies its description and map flag, so the caller must use the returned
     * object, as ShareHelper does by reassigning its reference.
     */
    public ShareMessage addLinkToTwitterMessage(final NikeServiceHost nikeServiceHost,
                                                ShareMessage shareMessage,
                                                final Resources resources,
                                                @NonNull final SocialProvider socialProvider,
                                                @NonNull final TwitterDao twitterDao,
                                                @NonNull final ProfileDao profileDao,
                                                final Run run) {
        // Build a run-specific Twitter post carrying over the original description and map setting

        final ShareMessage twitterShareMessage;
        twitterShareMessage = buildTwitterPost(nikeServiceHost, resources, twitterDao, profileDao, run, socialProvider);
        twitterShareMessage.setDescription(shareMessage.getDescription());
        // Carries over the caller's map choice instead of the Twitter default set by
        // buildTwitterPost.
        twitterShareMessage.setShareMap(shareMessage.isShareMap());

        // Adds the shortened link; the returned message therefore always has its shortened flag
        // set.
        shortenLinkInShareMessageTwitter(twitterShareMessage, resources, twitterDao, profileDao, socialProvider);
        return twitterShareMessage;
    }

    /**
     * Weibo counterpart of addLinkToTwitterMessage; only the description is copied, so the map
     * flag stays as the Weibo settings set it.
     */
    public ShareMessage addLinkToWeiboMessage(final NikeServiceHost nikeServiceHost,
                                                ShareMessage shareMessage,
                                                final Resources resources,
                                                @NonNull final SocialProvider socialProvider,
                                                @NonNull final WeiboDao weiboDao,
                                                @NonNull final ProfileDao profileDao,
                                                final Run run) {
        // Build a run-specific Weibo post carrying over the original description

        final ShareMessage weiboShareMessage = buildWeiboPost(nikeServiceHost, resources, weiboDao, profileDao, run, socialProvider);

        weiboShareMessage.setDescription(shareMessage.getDescription());

        shortenLinkInShareMessageWeibo(weiboShareMessage, resources, weiboDao, profileDao, socialProvider);
        return weiboShareMessage;
    }

    /**
     * Builds a cheer message whose link embeds the share text; each call produces a different link
     * because of the random id.
     */
    public WorkoutStartMessage buildCheerFacebookMessage(
            String shareString, String facebookButtonText, String headText, String category, String socialText) {
        // Percent-encodes the text for use as a query value, so for example "Go fast" becomes
        // "Go%20fast" and an ampersand cannot start a new parameter.
        String shareStringEncoded = Uri.encode(shareString);
        // A random UUID per call, so two cheers with the same text still get distinct links.
        String guid = UUID.randomUUID().toString();
        // Link example: prefix, then the UUID, then FACEBOOK_GUID_PART_TWO, then the encoded text,
        // in that order.
        String path = FACEBOOK_GUID_PART_ONE + guid + FACEBOOK_GUID_PART_TWO + shareStringEncoded;

        // The link is passed as the fourth constructor argument; the remaining strings go in as
        // given.
        return new WorkoutStartMessage(facebookButtonText, EMPTY_STRING, headText, path, category, socialText, false, false);
    }

    /**
     * Picks the game action and title template from the game status and the current user's role or
     * result, formats the target distance in the requested unit and builds a message already
     * marked as shortened.
     */
    public ShareMessage buildGameShareMessage(final NikeServiceHost nikeServiceHost,
                                               final Context context,
                                               final Game game,
                                               final SocialNetwork socialNetwork,
                                               final SocialProvider socialProvider,
                                               final Unit unit) {

        GameShareMessage.Action action = null;
        int resId = 0;
        // The current user is looked up in the player list and dereferenced below, so the list
        // must contain them.
        GameUser me = GamesUtil.getMeFromPlayerList(game.getPlayers());

        switch (game.getStatus()) {
            case INITIAL:
                // In a game not yet started, the creator shares STARTED and any other player
                // shares JOINED.
                if (game.getCreator().getId() == me.getId()) {
                    action = GameShareMessage.Action.STARTED;
                    resId = R.string.games_share_start;
                } else {
                    action = GameShareMessage.Action.JOINED;
                    resId = R.string.games_share_join;
                }
                break;

            // Example: a completed game where the user did not win but finished gives action
            // FINISHED with games_share_finish; a winner gets WON first because hasWon is checked
            // first.
            case COMPLETED:
                if (me.hasWon()) {
                    action = GameShareMessage.Action.WON;
                    resId = R.string.games_share_won;
                } else if (me.hasFinished()) {
                    action = GameShareMessage.Action.FINISHED;
                    resId = R.string.games_share_finish;
                }
                // For any other status, or a completed game the user neither won nor finished,
                // action stays null and resId stays 0.
                break;
        }

        ValueUtil valueUtil = new ValueUtil(context);
        // The target is converted to the requested unit before formatting, so the number and the
        // unit name below agree.
        float targetUnitValue = game.getTargetUnitValue().convertTo(unit);
        String distanceValue = valueUtil.getDistanceValue(targetUnitValue);
        String distanceUnit = valueUtil.getDistanceUnit(unit);

        // Template arguments are the game name, the formatted distance and the unit name, in that
        // order.
        String title = context.getString(resId, game.getName(), distanceValue, distanceUnit);
        final String messageId = ShareMessage.generateId();
        ShareMessage gameShareMessage = new GameShareMessage(game, socialNetwork, title, messageId, action);
        gameShareMessage.generateShareUrl(nikeServiceHost);
        // Marked as shortened here, so both link methods return early for game messages;
        // ShareHelper shortens non-Facebook game links directly through shortenLink.
        gameShareMessage.setShortenedLink(true);

        return gameShareMessage;
    }

    /**
     * Builds a coaching program share whose title is filled from the given weeks and distance
     * strings.
     */
    public ShareMessage buildCoachShareMessage(final NikeServiceHost host,
                                               final Context context,
                                               final SocialNetwork network,
                                               final SocialProvider provider,
                                               final Unit unit,
                                               final String weeks,
                                               final String distance) {
        // The distance is passed before the weeks and must match the placeholder order in the
        // format string.
        String title = context.getString(R.string.coach_share_coach_program_string,
                distance, weeks);
        // A fresh id per call, as for the other builders.
        final String messageId = ShareMessage.generateId();
        ShareMessage coachShareMessage = new CoachShareMessage(network, title, messageId);

        // Only the host is used to build the link; nothing here shortens it or sets the shortened
        // flag.
        coachShareMessage.generateShareUrl(host);

        return coachShareMessage;
    }

    /**
     * Synchronized on the single factory instance, so concurrent shortening requests reach the
     * provider one at a time.
     */
    public synchronized String shortenLink(SocialProvider socialProvider, String link) {
        return socialProvider.shorten(link);
    }

    /**
     * Not loaded until getInstance first reads INSTANCE, which makes creation lazy.
     */
    private static final class ShareMessageFactorySingleton {
        private static final ShareMessageFactory INSTANCE = new ShareMessageFactory();
    }

}
