/*
 * Signs users in with a password or a Facebook provider token and turns the returned id and token
 * pair into a user. It also persists and restores that pair in SharedPreferences, encrypted. Each
 * stored value, including the environment key, goes through the same key and salt. Load accepts
 * stored tokens only when the environment key is absent or matches this service's. Users passed
 * through save or load get the preferences attached to their identity, so a later ticket refresh
 * by the inner identity class writes the new tokens back.
 */
package com.jalsalix.oneplussdk.impl;

import android.content.SharedPreferences;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.AuthenticationFailedException;
import com.jalsalix.oneplussdk.net.AuthenticationTicket;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.FacebookOAuthLoginRequest;
import com.jalsalix.oneplussdk.net.impl.InvalidLoginException;
import com.jalsalix.oneplussdk.net.impl.LoginRequest;
import com.jalsalix.oneplussdk.net.impl.LoginResponse;
import com.jalsalix.oneplussdk.net.impl.RefreshAuthenticationTicketRequest;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;

import org.apache.commons.lang3.Validate;

/**
 * This class provides a way to create and manage {@link DefaultUser}s
 */
class DefaultUserService implements UserService {

    /**
     * Names of the four stored values; save writes all four, clear removes all four.
     */
    private static final String PREF_ENVIRONMENT_KEY = "com.jalsalix.oneplussdk.user.environmentKey";
    private static final String PREF_UPM_ID = "com.jalsalix.oneplussdk.user.upmId";
    private static final String PREF_ACCESS_TOKEN = "com.jalsalix.oneplussdk.user.accessToken";
    private static final String PREF_REFRESH_TOKEN = "com.jalsalix.oneplussdk.user.refreshToken";

    /**
     * Passed to every encrypt and decrypt call below, so values can only be read back with the
     * same pair they were written with.
     */
    private static final byte[] KEY = "PLACEHOLDER_KEY_".getBytes();
    private static final byte[] SALT = "PLACEHOLDERSALT_".getBytes();

    /**
     * Used as the getString default, so a missing entry reads as null, which load treats as
     * absent.
     */
    private static final String PREF_NOT_FOUND = null;

    private final OnePlusClient onePlusClient;
    private final UserFactory userFactory;
    private final CryptUtils cryptUtils;
    private final ILog log;
    /**
     * Written with every save and compared on load, so tokens saved under another environment key
     * are not restored.
     */
    private final String environmentKey;

    DefaultUserService(OnePlusClient onePlusClient, UserFactory userFactory, CryptUtils cryptUtils, ILog log,
            String environmentKey) {
        super();
        Validate.notNull(onePlusClient, "onePlusClient cannot be null");
        Validate.notNull(userFactory, "userFactory cannot be null");
        Validate.notNull(cryptUtils, "cryptUtils cannot be null");
        Validate.notNull(log, "log cannot be null");
        Validate.notBlank(environmentKey, "environmentKey cannot be null");
        this.onePlusClient = onePlusClient;
        this.userFactory = userFactory;
        this.cryptUtils = cryptUtils;
        this.log = log;
        this.environmentKey = environmentKey;
    }

    @Override
    public User authenticate(String username, String password) throws AuthenticationFailedException {
        Validate.notBlank(username, "username cannot be null");
        Validate.notBlank(password, "password cannot be null");
        try {
            LoginRequest request = new LoginRequest(username, password);
            LoginResponse loginResponse = onePlusClient.execute(request);
            // Only InvalidLoginException is wrapped as AuthenticationFailedException; other
            // failures from the client propagate unchanged.
            return create(loginResponse.getUpmId(), loginResponse.getAccessToken(), loginResponse.getRefreshToken());
        } catch (InvalidLoginException ile) {
            throw new AuthenticationFailedException(ile);
        }
    }

    @Override
    public boolean save(User user, SharedPreferences preferences) {
        Validate.notNull(user, "user cannot be null");
        Validate.notNull(preferences, "preferences cannot be null");
        AbstractUserIdentity userIdentity = user.getUserIdentity();
        // Preferences are attached before writing, so any later refresh of this identity saves to
        // the same place.
        setSaveOnRefresh(userIdentity, preferences);
        return save(userIdentity.getUpmId(), userIdentity.getAuthenticationTicket().getAccessToken(),
                userIdentity.getAuthenticationTicket().getRefreshToken(), preferences);
    }

    @Override
    public User load(SharedPreferences preferences) {
        Validate.notNull(preferences, "preferences cannot be null");
        User user = null;

        String environmentKey = preferences.getString(PREF_ENVIRONMENT_KEY, PREF_NOT_FOUND);
        String upmId = preferences.getString(PREF_UPM_ID, PREF_NOT_FOUND);
        String accessToken = preferences.getString(PREF_ACCESS_TOKEN, PREF_NOT_FOUND);
        String refreshToken = preferences.getString(PREF_REFRESH_TOKEN, PREF_NOT_FOUND);

        // A missing environment key does not block loading. A present one must match ignoring
        // case, and all three token values must exist, or the method returns null.
        environmentKey = environmentKey == null ? null : cryptUtils.decrypt(environmentKey, KEY, SALT);
        if ((environmentKey == null || environmentKey.equalsIgnoreCase(this.environmentKey)) && upmId != null
                && accessToken != null && refreshToken != null) {
            upmId = cryptUtils.decrypt(upmId, KEY, SALT);
            accessToken = cryptUtils.decrypt(accessToken, KEY, SALT);
            refreshToken = cryptUtils.decrypt(refreshToken, KEY, SALT);
            user = create(upmId, accessToken, refreshToken);
            // The restored identity is tied to the same preferences, so refreshed tokens overwrite
            // what was just read.
            setSaveOnRefresh(user.getUserIdentity(), preferences);
        }

        return user;
    }

    @Override
    public User create(String upmId, String accessToken, String refreshToken) {
        Validate.notBlank(upmId, "userId cannot be null");
        Validate.notBlank(accessToken, "accessToken cannot be null");
        Validate.notBlank(refreshToken, "refreshToken cannot be null");
        // Blank id or tokens fail validation first; the ticket is then wrapped in the inner
        // identity class so refreshes can be persisted.
        DefaultUserIdentity userIdentity = new DefaultUserIdentity(upmId, new AuthenticationTicket(accessToken,
                refreshToken), log);
        return userFactory.newUser(userIdentity);
    }

    @Override
    public void clear(SharedPreferences preferences) {
        Validate.notNull(preferences, "preferences cannot be null");
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_ENVIRONMENT_KEY);
        editor.remove(PREF_UPM_ID);
        editor.remove(PREF_ACCESS_TOKEN);
        editor.remove(PREF_REFRESH_TOKEN);
        editor.commit();
    }

    /**
     * The cast only works for identities built by create here; any other AbstractUserIdentity
     * throws ClassCastException.
     */
    private static void setSaveOnRefresh(AbstractUserIdentity userIdentity, SharedPreferences preferences) {
        ((DefaultUserIdentity) userIdentity).setSharedPreferences(preferences);
    }

    private boolean save(String upmId, String accessToken, String refreshToken, SharedPreferences preferences) {
        boolean saved = false;

        // Null preferences return false without writing. This happens when a refresh runs on an
        // identity that was never passed through save or load.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PREF_ENVIRONMENT_KEY, cryptUtils.encrypt(environmentKey, KEY, SALT));
            editor.putString(PREF_UPM_ID, cryptUtils.encrypt(upmId, KEY, SALT));
            editor.putString(PREF_ACCESS_TOKEN, cryptUtils.encrypt(accessToken, KEY, SALT));
            editor.putString(PREF_REFRESH_TOKEN, cryptUtils.encrypt(refreshToken, KEY, SALT));
            // The result of commit is returned, so true means all four values were stored.
            saved = editor.commit();
        }

        return saved;
    }

    @Override
    public User authenticateFacebookUser(String imsId, String providerToken) throws AuthenticationFailedException {
        // Same flow as authenticate, but neither argument is checked before the request is built.
        try {
            FacebookOAuthLoginRequest request = new FacebookOAuthLoginRequest(imsId, providerToken);
            LoginResponse loginResponse = onePlusClient.execute(request);

            return create(loginResponse.getUpmId(), loginResponse.getAccessToken(), loginResponse.getRefreshToken());
        } catch (InvalidLoginException ile) {
            throw new AuthenticationFailedException(ile);
        }
    }

    /**
     * This extension of {@link AbstractUserIdentity} provides the ability to save the refreshed auth tokens via
     * {@link SharedPreferences}. Instances should only be instantiated by the enclosing class, hence the private
     * modifier.
     */
    private final class DefaultUserIdentity extends AbstractUserIdentity {

        /**
         * Stays null until save or load attaches preferences; until then refreshed tokens are not
         * persisted.
         */
        private SharedPreferences preferences;

        private DefaultUserIdentity(String upmId, AuthenticationTicket authenticationTicket, ILog log) {
            super(upmId, authenticationTicket, log);
        }

        @Override
        protected AuthenticationTicket doRefreshAuthenticationTicket() {
            RefreshAuthenticationTicketRequest refreshAuthenticationTicketRequest = new RefreshAuthenticationTicketRequest(
                    getAuthenticationTicket().getRefreshToken());

            // The current refresh token is exchanged for a new ticket; client failures propagate
            // before anything is saved.
            AuthenticationTicket authenticationTicket = onePlusClient.execute(refreshAuthenticationTicketRequest);

            // The new pair is saved under the same upm id, and the environment key is written
            // again; the ticket is returned even if saving returned false.
            save(getUpmId(), authenticationTicket.getAccessToken(), authenticationTicket.getRefreshToken(),
                    preferences);

            return authenticationTicket;
        }

        private void setSharedPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }
    }

}
