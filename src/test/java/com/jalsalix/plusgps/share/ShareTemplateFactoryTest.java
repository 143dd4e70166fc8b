/*
 * Builds the Facebook, Twitter, QQ and Weibo share templates through ShareTemplateFactory from a
 * run prepared before each test. It checks each template's post title, link URL and its
 * include-link, postable and read-only flags. The runner's first name comes from ProfileDao and
 * shows in the Facebook and QQ titles. The second test shows a sent tweet on the run, and a
 * current auto-share message, being handed back as the template's options.
 */
package com.jalsalix.plusgps.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.COGShareMessage;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.TwitterShareMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share templates the run summary builds for each network and hands to ShareActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTemplateFactoryTest {

    /**
     * Set again by syncedRun before each test and passed to every builder call.
     */
    private Application app;
    private Resources resources;
    private NikeServiceHost host;
    private ProfileDao profileDao;
    private SocialProvider socialProvider;
    private NslDao nslDao;
    private Run run;

    /** A synced run of 5 km in 25 minutes, shown in miles (the default unit). */
    @Before
    public void syncedRun() {
        app = RuntimeEnvironment.getApplication();
        resources = app.getResources();
        // The host the builders use for the run's link.
        host = NikeServiceHostConfiguration.getInstance(app).get();
        profileDao = ProfileDao.getInstance(app);
        // "Ann" is the name the Facebook and QQ titles are expected to carry.
        profileDao.setFirstName("Ann");
        socialProvider = SocialProvider.getInstance(app);
        nslDao = NslDao.getInstance(app);
        run = new Run();
        // "run-1" is the id checked inside each link's path.
        run.setRunId("run-1");
        run.setDistance(5f);
        // 5 km is 3.10686 mi, shown as 3.11 mi; 1,500 s divided by 3.10686 is 482.8 s, or 8 min
        // 2.8 s per mile, expected as 8'02''.
        run.setDuration(25 * 60 * 1000L);
        run.setSynced(true);
    }

    /**
     * Facebook and QQ post the runner's name, distance and pace; Twitter and Weibo distance and
     * pace; each links to the run, which can't be included while signed out; only Facebook hides
     * that option.
     */
    @Test
    public void eachNetworkGetsItsPostOfTheRun() {
        // The false argument is the one the second test sets to true for its right-after-a-run
        // case.
        ShareTemplate facebook = ShareTemplateFactory.buildFacebookShareTemplate(host, resources, FacebookDao.getInstance(app), profileDao, run, false, socialProvider, nslDao);
        ShareTemplate twitter = ShareTemplateFactory.buildTwitterShareTemplate(host, resources, TwitterDao.getInstance(app), profileDao, run, false, socialProvider, nslDao);
        ShareTemplate qq = ShareTemplateFactory.buildQqShareTemplate(host, resources, QqDao.getInstance(app), profileDao, run, false, socialProvider, nslDao);
        ShareTemplate weibo = ShareTemplateFactory.buildWeiboShareTemplate(host, resources, WeiboDao.getInstance(app), profileDao, run, false, socialProvider, nslDao);

        String withName = app.getString(R.string.share_post_facebook, "Ann", "3.11 mi", "8'02''");
        String withoutName = app.getString(R.string.share_post_twitter, "3.11 mi", "8'02''");
        assertEquals(withName, facebook.getSharingOptions().getTitle());
        assertEquals(withName, qq.getSharingOptions().getTitle());
        assertEquals(withoutName, twitter.getSharingOptions().getTitle());
        assertEquals(withoutName, weibo.getSharingOptions().getTitle());
        for (ShareTemplate template : new ShareTemplate[] {facebook, twitter, qq, weibo}) {
            assertTrue(template.getSharingOptions().getLinkUrl().contains("/plus/activity/running/detail/run-1?"));
            // With the link disabled while signed out, every template reports it.
            assertTrue(template.isDisableIncludeLink());
            // True for Twitter, QQ and Weibo, and false only for Facebook.
            assertEquals(template != facebook, template.isShowIncludeLink());
            assertTrue(template.isPostable() && !template.isReadOnly());
        }
    }

    /**
     * A run already tweeted shows its tweet, read-only; right after a run with auto-share on,
     * Facebook posts the auto-share message under the run's title.
     */
    @Test
    public void postedRunShowsItsPostAndAutoShareItsMessage() {
        // Marked as sent and put on the run, so the Twitter builder finds an existing post.
        ShareMessage tweet = new TwitterShareMessage("Tweeted", "", "", false, true, "", "id", "run-1");
        tweet.setSent(true);
        run.updateSharing(tweet);
        ShareTemplate twitter = ShareTemplateFactory.buildTwitterShareTemplate(host, resources, TwitterDao.getInstance(app), profileDao, run, true, socialProvider, nslDao);
        // The same object comes back, not a new template message.
        assertSame(tweet, twitter.getSharingOptions());
        assertTrue(twitter.isReadOnly());
        assertFalse(twitter.isPostable());

        ShareMessage autoShare = new COGShareMessage("Auto", "Auto", "", false, "id", "run-1");
        socialProvider.setCurrentMessage(autoShare);
        // Auto-share is on only for this one build call.
        FacebookDao.getInstance(app).setAutoShareEnabled(true);
        ShareTemplate facebook = ShareTemplateFactory.buildFacebookShareTemplate(host, resources, FacebookDao.getInstance(app), profileDao, run, true, socialProvider, nslDao);
        FacebookDao.getInstance(app).setAutoShareEnabled(false);
        assertSame(autoShare, facebook.getSharingOptions());
        // The check is on autoShare itself, so the factory replaced its "Auto" title in place with
        // the Facebook post text.
        assertEquals(app.getString(R.string.share_post_facebook, "Ann", "3.11 mi", "8'02''"), autoShare.getTitle());
        assertTrue(facebook.isPostable());
    }
}
