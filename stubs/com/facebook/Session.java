/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (sign-in service). There is
 * no Facebook login here: a session opens only from an access token that the app hands it, keeps
 * that token through its TokenCachingStrategy, and tells its callbacks of each state change.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final TokenCachingStrategy tokenCachingStrategy;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private AccessToken accessToken;

    private Session(TokenCachingStrategy tokenCachingStrategy) {
        this.tokenCachingStrategy = tokenCachingStrategy;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Opens with the given token and saves it to the caching strategy; without a token the login
     * fails.
     */
    public void open(AccessToken token, StatusCallback callback) {
        addCallback(callback);
        if (token == null) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new IllegalArgumentException("no access token"));
            return;
        }
        accessToken = token;
        if (tokenCachingStrategy != null) {
            Bundle bundle = new Bundle();
            TokenCachingStrategy.putToken(bundle, token.getToken());
            TokenCachingStrategy.putExpirationMilliseconds(bundle, token.getExpires() == null ? 0 : token.getExpires().getTime());
            TokenCachingStrategy.putPermissions(bundle, token.getPermissions());
            tokenCachingStrategy.save(bundle);
        }
        setState(SessionState.OPENED, null);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return (accessToken == null) ? null : accessToken.getToken();
    }

    public void closeAndClearTokenInformation() {
        if (tokenCachingStrategy != null) {
            tokenCachingStrategy.clear();
        }
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    /**
     * Callbacks run at once on the calling thread, inside open or closeAndClearTokenInformation,
     * where the SDK posts status changes through a Handler.
     */
    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, exception);
        }
    }

    public static final class Builder {
        private TokenCachingStrategy tokenCachingStrategy;

        /**
         * The context is ignored and setApplicationId keeps nothing, where the SDK uses the given
         * application ID or reads one from the manifest.
         */
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setTokenCachingStrategy(TokenCachingStrategy tokenCachingStrategy) {
            this.tokenCachingStrategy = tokenCachingStrategy;
            return this;
        }

        public Session build() {
            return new Session(tokenCachingStrategy);
        }
    }
}
