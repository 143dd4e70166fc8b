/*
 * Holds the SDK's shared state as a process-wide singleton. The constructor wires an Apigee
 * operation factory, client and user service over one HTTP client and keeps the configs and
 * preferences. OneNikeApplication.initialize creates it; getInstance hands out the read-only view
 * and getInternalInstance the mutable one, both throwing until initialize has run. The current
 * user is cached in memory and mirrored in the preferences: getUser loads it lazily and setUser
 * saves or clears it. An inner factory builds each user's services around that user's identity.
 */
package com.jalsalix.oneplussdk.impl;

import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.dlcstore.DefaultContentPackageServiceImpl;
import com.jalsalix.oneplussdk.app.dlcstore.DefaultManifestServiceImpl;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.apigee.ApigeeOnePlusClient;
import com.jalsalix.oneplussdk.net.apigee.ApigeeOperationFactory;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;

import org.apache.commons.lang3.Validate;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

public class OneNikeContext implements OnePlusContext, OnePlusContextMutable {

	private SharedPreferences userStorePreferences;
	
	private final OnePlusClient onePlusClient;

	private final UserService userService;

	private final ServerConfig serverConfig;

	private final ClientConfig clientConfig;

	private final HttpClient httpClient;

	/**
	 * Decides whether close releases httpClient; false leaves the client to whoever created it.
	 */
	private final boolean ownsHttpClient;

	private final ILog log;

	/**
	 * Cached user; null until loaded from preferences or set, and again after setUser(null).
	 */
	private User user;

	private static OnePlusContextMutable oneNikeContext;

	private OneNikeContext(SharedPreferences userStorePreferences, ServerConfig serverConfig, ClientConfig clientConfig,
	        HttpClient httpClient, boolean ownsHttpClient, CryptUtils cryptUtils, ILog log) {

		Validate.notNull(userStorePreferences, "userStorePreferences cannot be null");
		Validate.notNull(serverConfig, "serverConfig cannot be null");
		Validate.notNull(clientConfig, "clientConfig cannot be null");
		Validate.notNull(httpClient, "httpClient cannot be null");
		Validate.notNull(ownsHttpClient, "ownsHttpClient cannot be null");
		Validate.notNull(cryptUtils, "cryptUtils cannot be null");
		Validate.notNull(log, "log cannot be null");

		// The operation factory, client and user service all run over the passed HTTP client, so
		// its timeouts and credentials apply to every request.
		ApigeeOperationFactory operationFactory = new ApigeeOperationFactory(httpClient, log);

		onePlusClient = new ApigeeOnePlusClient(operationFactory, serverConfig, clientConfig, log);
		userService = new DefaultUserService(onePlusClient, new DefaultUserFactory(), cryptUtils, log, serverConfig
		        .getSocialLoginHost().getHostName());

		this.serverConfig = serverConfig;
		this.clientConfig = clientConfig;
		this.httpClient = httpClient;
		this.ownsHttpClient = ownsHttpClient;
		this.log = log;

		// Must run after serverConfig is assigned above, because setHttpAuth reads that field to
		// build the auth scope and would hit a null field earlier.
		setHttpAuth(clientConfig, httpClient);
		
		this.userStorePreferences=userStorePreferences;
	}

	protected static OnePlusContextMutable initialize(SharedPreferences userStorePreferences,
	        ServerConfig serverConfig, ClientConfig clientConfig, HttpClient httpClient, boolean ownsHttpClient,
	        CryptUtils cryptUtils, ILog log) {

		// Each call replaces the singleton, so references taken from earlier calls keep pointing
		// at the old context.
		oneNikeContext = new OneNikeContext(userStorePreferences, serverConfig, clientConfig, httpClient, ownsHttpClient,
		        cryptUtils, log);

		return oneNikeContext;
	}

	public static OnePlusContext getInstance() {

		if (oneNikeContext == null) {
			throw new IllegalStateException("Context not initialized, call OneNikeApplication.initialize");
		}

		return oneNikeContext;
	}

	/**
	 * Same check as getInstance but typed as mutable, so only package or subclass code can change
	 * the user.
	 */
	protected static OnePlusContextMutable getInternalInstance() {

		if (oneNikeContext == null) {
			throw new IllegalStateException("Context not initialized, call OneNikeApplication.initialize");
		}

		return oneNikeContext;
	}

	@Override
	public UserService getUserService() {
		return userService;
	}

	@Override
	public OnePlusClient getOnePlusClient() {
		return onePlusClient;
	}

	@Override
	@Deprecated
	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	@Override
	@Deprecated
	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	@Override
	@Deprecated
	public ILog getLog() {
		return log;
	}

	@Override
	@Deprecated
	public void close() {

		// Closes only an owned AndroidHttpClient; other client types and shared clients are left
		// open.
		if (ownsHttpClient && httpClient instanceof AndroidHttpClient) {
			((AndroidHttpClient) httpClient).close();
		}
	}

	@Override
	public User getUser() {
		
		// Loads only on a cache miss; if load returns null the field stays null, so each later
		// call reads the preferences again.
		if (user == null){
			user = userService.load(userStorePreferences);
		}
		
		return user;
	}

	@Override
	public boolean isAuthenticated() {
		// Goes through getUser, so a user loaded from preferences counts as authenticated without
		// a log-in in this run.
		return getUser() != null;
	}

	private void setHttpAuth(ClientConfig clientConfig, HttpClient httpClient) {
		UsernamePasswordCredentials socialLoginCredentials = clientConfig.getSocialLoginCredentials();

		// Credentials are set only when configured and when the client exposes a credentials
		// provider through AbstractHttpClient; the scope matches the social log-in host on any
		// port.
		if (socialLoginCredentials != null && httpClient instanceof AbstractHttpClient) {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			AuthScope scope = new AuthScope(serverConfig.getSocialLoginHost().getHostName(), AuthScope.ANY_PORT);

			abstractHttpClient.getCredentialsProvider().setCredentials(scope, socialLoginCredentials);
		}
	}

	@Override
    public void setUser(User user) {
		
		// Storage is updated before the cache, so if save or clear throws, the cached user keeps
		// its old value.
		if (user == null){
			userService.clear(userStorePreferences);
		}else{
			userService.save(user, userStorePreferences);
		}
		
		this.user=user;
    }
	
	/**
	 * An inner class rather than a static one, so newUser reads the enclosing context's
	 * onePlusClient.
	 */
	private final class DefaultUserFactory implements UserFactory {

		public DefaultUserFactory() {
		}

		@Override
		public User newUser(AbstractUserIdentity identity) {

			// Notification and profile services come first because the friends and social services
			// take them; every service shares the one client, and all but the manifest and
			// content-package services are bound to the identity.
			DefaultNotificationService notificationService = new DefaultNotificationService(identity, onePlusClient);
			DefaultProfileService profileService = new DefaultProfileService(identity, onePlusClient);
			DefaultFriendsService friendsService = new DefaultFriendsService(identity, onePlusClient,
			        notificationService);
			DefaultSocialService socialService = new DefaultSocialService(identity, onePlusClient, profileService);
			DefaultGoalServiceImpl goalService = new DefaultGoalServiceImpl(identity, onePlusClient);
			DefaultChallengeServiceImpl challengeService = new DefaultChallengeServiceImpl(identity, onePlusClient);
			DefaultManifestServiceImpl manifestService = new DefaultManifestServiceImpl(onePlusClient);
			DefaultContentPackageServiceImpl contentPackageService = new DefaultContentPackageServiceImpl(onePlusClient);
			DefaultSocialAuditService DefaultSocialAuditService = new DefaultSocialAuditService(identity, onePlusClient);

			return new DefaultUser(identity, profileService, friendsService, notificationService, socialService,
			        goalService, challengeService, manifestService, contentPackageService, DefaultSocialAuditService);
		}
	}
}
