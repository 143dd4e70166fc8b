/*
 * Builds the JSON body that reports a user's share of an activity. build copies ids, the user, the
 * shared link and a timestamp from a ShareMessage into ShareContent, then fills the detail list
 * with one entry per shared part: always a base entry, plus pace and route entries when allowed.
 * Tagged friends are added only when the message has some. The @SerializedName keys give each
 * nested list its qualified JSON key.
 */
package com.jalsalix.plusgps.model.json;

import com.google.gson.annotations.SerializedName;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class UserShare {

    @SerializedName("ShareContent")
    public ShareContent shareContent = new ShareContent();

    public static class ShareContent {
        public String returnCode = "0";
        public String externalShareId;
        public String externalActivityId;
        public String timeOfShare;
        public String shareMethod = "USER SHARE";
        public String ipAddress = "127.0.0.1";
        public String externalNetwork;
        public ShareTarget shareTarget = new ShareTarget();
        public ShareDetail shareDetail = new ShareDetail();
        public String networkEmail = "runner@mail.example";
        public ShareTaggedFriends shareTaggedFriends;
        public String externalUserId = "00000000-0000-0000-0000-000000000000";
        public String sharedUrl;
    }

    public static class ShareTaggedFriends {
        @SerializedName("com.jalsalix.nsl.domain.ShareTaggedFriends")
        public List<TaggedFriend> friends = new Vector<TaggedFriend>();
    }

    public static class TaggedFriend {
        public TaggedFriend() {

        }

        public TaggedFriend(String externalUserId) {
            this.externalUserId = externalUserId;
        }

        public String externalUserId;
    }

    /**
     * Every detail entry reuses the message's detail type and id, and only sharedDataDomainType
     * tells them apart, so a message with pace shown and a map yields three entries: null, "pace"
     * and "route".
     */
    public static UserShare build(ShareMessage message, boolean showPace) {
        // A new formatter is made on each call; Locale.US keeps the output independent of the
        // device locale, and the time is rendered in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(USER_SHARE_TIME_FORMAT, Locale.US);
        UserShare userShare = new UserShare();

        userShare.shareContent.externalActivityId = message.getExternalId();
        // The share id and the activity id both come from the same external id.
        userShare.shareContent.externalShareId = message.getExternalId();
        userShare.shareContent.timeOfShare = dateFormat.format(new Date());
        // Lowercasing with Locale.ENGLISH keeps the enum name's letters from changing under
        // locales that have special case rules.
        userShare.shareContent.externalNetwork = message.getSocialNetwork().name()
                .toLowerCase(Locale.ENGLISH);
        userShare.shareContent.externalUserId = message.getUserId();
        userShare.shareContent.sharedUrl = message.getOriginalLinkUrl();

        userShare.shareContent.shareDetail.targets.add(new Detail(message.getDetailTypeId(), null,
                        message.getDetailType()));

        if (showPace) {
            userShare.shareContent.shareDetail.targets.add(new Detail(message.getDetailTypeId(),
                    "pace", message.getDetailType()));
        } else {
            Log.d(TAG, "pace not shared due to user settings");
        }

        if (message.isShareMap()) {
            userShare.shareContent.shareDetail.targets.add(new Detail(message.getDetailTypeId(),
                    "route", message.getDetailType()));
        }

        // shareTaggedFriends stays null when no friends are tagged; otherwise it holds one entry
        // per friend user id.
        if (message.getTaggedFriends().size() > 0) {
            userShare.shareContent.shareTaggedFriends = new ShareTaggedFriends();
            for (FacebookFriend friend : message.getTaggedFriends()) {
                userShare.shareContent.shareTaggedFriends.friends.add(new TaggedFriend(friend
                        .getUserId()));
            }
        }

        return userShare;
    }

    public static class ShareTarget {
        /**
         * Arrays.asList gives a fixed-size list holding one anonymous target, so adding to or
         * removing from it throws UnsupportedOperationException.
         */
        @SerializedName("com.jalsalix.nsl.domain.ShareTarget")
        public List<Target> targets = Arrays.asList(new Target());
    }

    public static class Target {
        public String targetType = "anonymous";
    }

    public static class ShareDetail {
        @SerializedName("com.jalsalix.nsl.domain.ShareDetail")
        public List<Detail> targets = new Vector<Detail>();
    }

    public static class Detail {

        public Detail(String entityId, String sharedDataDomainType, String entityType) {
            this.entityId = entityId;
            this.sharedDataDomainType = sharedDataDomainType;
            this.entityType = entityType;
        }

        public String entityType;
        public String entityId;
        public String sharedDataDomainType = null;
    }

    private static final String TAG = UserShare.class.getSimpleName();

    private static final String USER_SHARE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
