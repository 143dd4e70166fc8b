package com.jalsalix.oneplussdk.user;

import android.content.SharedPreferences;

import com.jalsalix.oneplussdk.net.AuthenticationFailedException;

/**
 * This interface is for API supporting a service to retrieve information
 * related to a user
 */
public interface UserService {

    /**
     * Interface fields are implicitly public static final, so this string is inlined into compiled
     * callers. Changing it requires recompiling them.
     */
    String ACTION_AUTHENTICATE = "com.jalsalix.oneplussdk.user.AUTHENTICATE";

    /**
     * Can authenticate a user
     * 
     * @param accessToken
     * @param facebookAccessToken
     * @return the authenticated user
     * @throws AuthenticationFailedException
     *             Thrown if the user could not be authenticated
     */
    User authenticate(String accessToken, String facebookAccessToken) throws AuthenticationFailedException;

    /**
     * Can authenticate a facebook user
     * 
     * @param facebookUserId
     *            User's facebook ID
     * @param facebookAccessToken
     *            Facebook access token
     * @return user
     */
    User authenticateFacebookUser(String facebookUserId, String facebookAccessToken) throws AuthenticationFailedException;

    /**
     * Can create a user
     * 
     * @param accesstoken
     *            token
     * @param facebookAccessToken
     *            - fb access token
     * @param fullName
     *            full name
     * @return user
     */
    User create(String accesstoken, String facebookAccessToken, String fullName);

    /**
     * Can save the User information to be used later
     * 
     * @param user
     *            the user to save
     * @param preferences
     *            shared preferences where the info can be stored
     * @return true if the information was successfully saved, or false if not
     */
    boolean save(final User user, final SharedPreferences preferences);

    /**
     * Can retrieve the user data from the preferences
     * 
     * @param preferences
     *            where the data can be retrieved
     * @return user data or null if nothing has been saved
     */
    User load(final SharedPreferences preferences);

    /**
     * Can clear out the saved user data
     * 
     * @param preferences
     *            where the data can be retrieved
     */
    void clear(final SharedPreferences preferences);
}
