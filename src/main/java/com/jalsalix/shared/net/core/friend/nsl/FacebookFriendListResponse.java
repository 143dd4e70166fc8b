/*
 * Carries the outcome of a Facebook friend lookup: a list of errors and a list of friends. The
 * nested enum maps free-text error messages onto known error kinds.
 */
package com.jalsalix.shared.net.core.friend.nsl;

public class FacebookFriendListResponse {

    public enum FacebookError {
        NOT_LOGGED_ON("not_logged_on"),
        FACEBOOK_ERROR_RETRIEVING_FRIENDS("facebook_error_retrieving_friends"),
        SS_ERROR_RETRIEVING_EXTERNAL_FRIENDS("error_retrieving_external_friends"),
        USER_SETTINGS_DB_ERROR("usersettings_db_error"),
        FACEBOOK_INVALID_SESSION_KEY("facebook_invalid_session_key"),
        USER_SETTINGS_NOT_FOUND("usersettings_not_found"),
        FRIEND_PERMISSION_NOT_GRANTED("friends_permission_not_granted"),
        NSL_GENERIC_ERROR("nsl_generic_error"),
        UNKNOWN_FACEBOOK_ERROR("unknown_facebook_error");

        private final String errorCode;

        FacebookError(final String code) {
            errorCode = code;
        }

        /**
         * Does a case-insensitive substring match in declaration order, and the first code found
         * inside the message wins. For example, "Failed: NOT_LOGGED_ON" gives NOT_LOGGED_ON. Text
         * with no known code gives UNKNOWN_FACEBOOK_ERROR. A null message throws
         * NullPointerException at toLowerCase.
         */
        public static FacebookError from(String fromMsg) {
            for(final FacebookError error : FacebookError.values()) {
                if(fromMsg.toLowerCase().contains(error.errorCode.toLowerCase())) {
                    return error;
                }
            }
            return UNKNOWN_FACEBOOK_ERROR;
        }
    }

    public final FacebookError[] errors;
    public final FacebookFriendResponse[] friends;

    public FacebookFriendListResponse(FacebookError[] errors, FacebookFriendResponse[] friends) {
        this.errors = errors;
        this.friends = friends;
    }
}
