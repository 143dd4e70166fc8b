/*
 * Puts two friends into both a message and the tag control, then adds the control's friends to the
 * message twice, and expects each id in the tags once.
 */
package com.jalsalix.plusgps.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share screen re-adds the friends shown in its tag control to the Facebook message after
 * every sign-in change.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTagFriendsControlTest {

    @Test
    public void friendsReaddedFromTheControlAreTaggedOnce() {
        ShareTagFriendsControl control = new ShareTagFriendsControl(Robolectric.setupActivity(Activity.class), null);
        ShareMessage message = new ShareMessage();
        // Ids "1" and "2" are what the tags are expected to hold.
        for (FacebookFriend friend : new FacebookFriend[] {new FacebookFriend("1", "Ann Lee", "Ann", "Lee"), new FacebookFriend("2", "Bo Li", "Bo", "Li")}) {
            message.addFriend(friend);
            control.addFriend(friend);
        }

        // The second call repeats the first, so that repeated re-adding is covered.
        message.addFacebookFriends(control.getFriendViews());
        message.addFacebookFriends(control.getFriendViews());

        // The ids come in the order they were added, comma-separated, with no repeats.
        assertEquals("1,2", message.getTags());
    }
}
