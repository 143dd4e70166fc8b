/*
 * Facebook permission names requested at log-in, and the address of a share page.
 */
package com.jalsalix.plusgps.social.facebook;

public class FacebookConstants {

    /**
     * The array can refer to FACEBOOK_PERMISSION_PUBLISH_ACTIONS, declared below it, because that
     * field is a compile-time constant whose value is inlined.
     */
    public final static String[] FACEBOOK_PERMISSIONS = new String[] { "email", FacebookConstants.FACEBOOK_PERMISSION_PUBLISH_ACTIONS, "user_birthday", "user_location", "user_likes", "user_friends" };
    public static final java.lang.String RUN_URL_UNSYNCED = "http://share.example/v2/services/dashboard/ogshare2.jsp";
    public static final String FACEBOOK_PERMISSION_OFFLINE = "offline_access";
    public static final String FACEBOOK_PERMISSION_READ = "read_stream";
    public static final String FACEBOOK_PERMISSION_PUBLISH = "publish_stream";
    public static final String FACEBOOK_PERMISSION_PUBLISH_ACTIONS = "publish_actions";
}
