/*
 * Builds the SDK's service graph around one HTTP client and exposes it through the context
 * getters. The HTTP client is wrapped in an operation factory and a OnePlus client. A user service
 * is built on top, and its user factory wires each user's services around that same client. The
 * constructor also registers social-login basic-auth credentials on the HTTP client and, when a
 * legacy application instance exists, initializes the shared user-store preferences. An ownership
 * flag lets close, which finalize also calls, release only an HTTP client this context created;
 * getUser and isAuthenticated always throw.
 */
package com.jalsalix.oneplussdk.impl;

import android.net.http.AndroidHttpClient;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.LegacyApplication;
import com.jalsalix.oneplussdk.app.dlcstore.DefaultContentPackageServiceImpl;
import com.jalsalix.oneplussdk.app.dlcstore.DefaultManifestServiceImpl;
import com.jalsalix.oneplussdk.app.spi.NotImplementedException;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.apigee.ApigeeOnePlusClient;
import com.jalsalix.oneplussdk.net.apigee.ApigeeOperationFactory;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@Deprecated
public class DefaultOnePlusContext implements OnePlusContext
{
	/**
	 * Used as both the connection timeout and the socket read timeout of the default client, in
	 * milliseconds.
	 */
	private static final int DEFAULT_NETWORK_TIMEOUT = 60000; // 60 seconds

	/**
	 * This is the same SharedPreferences file name as that used by OneNikeApplication
	 * If you use this context, you should use the OneNikeApplication rather than a new SharedPreferences.
	 */
	public static final String USER_STORE = "user_store";

	private final ServerConfig serverConfig;
	private final ClientConfig clientConfig;
	private final OnePlusClient onePlusClient;
	private final HttpClient httpClient;
	/**
	 * True only for the client built by the three-argument constructor, so close never shuts a
	 * client that a caller passed in and still uses.
	 */
	private final boolean ownsHttpClient;
	private final UserService userService;
	private final ILog log;

	/**
	 * Creates a context with its own default HTTP client, which is released by {@link #close()}.
	 */
    @Deprecated
	public DefaultOnePlusContext(ServerConfig serverConfig, ClientConfig clientConfig, ILog log)
	{
		this(serverConfig, clientConfig, createDefaultHttpClient(clientConfig), true, new CryptUtils(), log);
	}

    @Deprecated
	public DefaultOnePlusContext(ServerConfig serverConfig, final ClientConfig clientConfig,
	                             HttpClient httpClient, CryptUtils cryptUtils, ILog log)
	{
		// A caller-supplied client is marked as not owned, so its caller stays responsible for
		// closing it.
		this(serverConfig, clientConfig, httpClient, false, cryptUtils, log);
	}

	private DefaultOnePlusContext(ServerConfig serverConfig, final ClientConfig clientConfig,
	                              HttpClient httpClient, boolean ownsHttpClient, CryptUtils cryptUtils, ILog log) {
		// use Apigee and construct service graph
		onePlusClient = new ApigeeOnePlusClient(new ApigeeOperationFactory(httpClient, log), serverConfig, clientConfig, log);
		// The user factory is an inner class that reads the onePlusClient field when users are
		// created, so that field is assigned first; the social login host must be set in
		// serverConfig or this line throws.
		userService = new DefaultUserService(onePlusClient, new DefaultUserFactory(), cryptUtils, log, serverConfig.getSocialLoginHost().getHostName());

		this.serverConfig = serverConfig;
		this.clientConfig = clientConfig;

		this.httpClient = httpClient;
		this.ownsHttpClient = ownsHttpClient;
		
		this.log = log;

		// setHttpAuth reads the serverConfig field, so it has to run after that field is assigned
		// above.
		setHttpAuth(clientConfig, httpClient);

	    // Mode 0 is private mode, so the preferences file named USER_STORE is opened for this
	    // application only.
	    if(LegacyApplication.legacyApplicationInstance != null){
		    OneNikeApplication.initialize(LegacyApplication.legacyApplicationInstance.getSharedPreferences(USER_STORE,  0), serverConfig, clientConfig);
	    }

	}

	@Override
	protected void finalize() throws Throwable {
		// Releases an owned client if the context is collected without an explicit close.
		close();
		super.finalize();
	}

	@Override
	@Deprecated
	public UserService getUserService()
	{
		return userService;
	}

	@Override
	@Deprecated
	public OnePlusClient getOnePlusClient()
	{
		return onePlusClient;
	}

	@Override
	@Deprecated
	public ServerConfig getServerConfig()
	{
		return serverConfig;
	}

	@Override
	@Deprecated
	public ClientConfig getClientConfig()
	{
		return clientConfig;
	}

	/**
	 * Credentials are registered only when the client config supplies them and the client exposes
	 * a credentials provider; otherwise nothing changes. The scope matches the login host name on
	 * any port, so other hosts never receive these credentials.
	 */
	private void setHttpAuth(final ClientConfig clientConfig, HttpClient httpClient) {
		UsernamePasswordCredentials credentials = clientConfig.getSocialLoginCredentials();
		
		if (credentials != null && httpClient instanceof AbstractHttpClient) {
			AbstractHttpClient client = (AbstractHttpClient)httpClient;
			AuthScope scope = new AuthScope(serverConfig.getSocialLoginHost().getHostName(), AuthScope.ANY_PORT);
			client.getCredentialsProvider().setCredentials(scope, credentials);
		}
	}
	
	@SuppressWarnings("deprecation")
	private static HttpClient createDefaultHttpClient(final ClientConfig clientConfig) {
		// The client id becomes the client's user agent, and the resulting client holds
		// connections until close is called.
		final AndroidHttpClient client = AndroidHttpClient.newInstance(clientConfig.getClientId());
		final HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_NETWORK_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_NETWORK_TIMEOUT);
		return client;
	}

	/**
	 * Every per-user service shares the context's client. The notification and profile services
	 * are created before the friends and social services because those two take them as arguments.
	 * The manifest and content-package services are not bound to the identity.
	 */
	private final class DefaultUserFactory implements UserFactory {
		@Override
		public User newUser(AbstractUserIdentity userIdentity) {
			DefaultNotificationService notificationService = new DefaultNotificationService(userIdentity,
					onePlusClient);
			DefaultProfileService profileService = new DefaultProfileService(userIdentity,
					onePlusClient);
			DefaultFriendsService friendsService = new DefaultFriendsService(userIdentity,
					onePlusClient, notificationService);
			DefaultSocialService socialService = new DefaultSocialService(userIdentity,
					onePlusClient, profileService);
			DefaultGoalServiceImpl goalService = new DefaultGoalServiceImpl(userIdentity, onePlusClient);
			DefaultChallengeServiceImpl challengeService = new DefaultChallengeServiceImpl(userIdentity, onePlusClient);
			DefaultManifestServiceImpl manifestService = new DefaultManifestServiceImpl(onePlusClient);
			DefaultContentPackageServiceImpl contentPackageService = new DefaultContentPackageServiceImpl(onePlusClient);
			DefaultSocialAuditService socialAuditService = new DefaultSocialAuditService(userIdentity, onePlusClient);

			return new DefaultUser(userIdentity, profileService, friendsService,
					notificationService, socialService, goalService, challengeService, manifestService, contentPackageService, socialAuditService);
		}
	}

	@Override
	public ILog getLog() {
		return log;
	}
	
	@Override
	@Deprecated
	public void close() {
		// Both checks must pass: a client that is not owned or is not an AndroidHttpClient is left
		// open.
		if (ownsHttpClient && httpClient instanceof AndroidHttpClient) {
			((AndroidHttpClient)httpClient).close();
		}
	}

    @Override
    @Deprecated
    public User getUser() {
        // This context keeps no current user, so there is nothing to return.
        throw new NotImplementedException("Method stub added for backwards compatibility");
    }

    @Override
    @Deprecated
    public boolean isAuthenticated() {
        throw new NotImplementedException("Method stub added for backwards compatibility");
    }

}
