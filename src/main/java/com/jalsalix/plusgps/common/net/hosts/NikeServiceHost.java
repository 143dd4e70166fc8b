/*
 * Holds one server environment's settings in final fields and turns them into the connection
 * objects the networking layer uses. The constructor stores every argument as given, except
 * omnitureDebug, which arrives as text and is converted to a Boolean. getServerConfig and
 * getClientConfig build a new object on every call from the stored hosts and credentials, and the
 * other getters return stored values unchanged. Instances are created by
 * NikeServiceHostConfiguration from decrypted catalog attributes.
 */
package com.jalsalix.plusgps.common.net.hosts;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;

import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public class NikeServiceHost {
	private final String name;
	private final String appId;
	private final String serverApiHost;
	private final int serverApiPort;
	private final String serverApiScheme;
	private final String serverSocialLoginHost;
	private final int serverSocialLoginPort;
	private final String serverSocialLoginScheme;
	private final String facebookAppId;
	private final String facebookAppNamespace;
	private final String clientAppId;
	private final String clientId;
	private final String clientSecret;
	private final String socialLoginUser;
	private final String socialLoginSecret;
	private final String crittercismId;
	private final Boolean omnitureDebug;
	private final String wechatAppId;
	private final String twitterKey;
	private final String twitterSecret;

	public NikeServiceHost(String name, String appId, String serverApiHost, int serverApiPort, String serverApiScheme,
			String serverSocialLoginHost, int serverSocialLoginPort, String serverSocialLoginScheme,
			String facebookAppId, String facebookAppNamespace,
			String clientAppId, String clientId, String clientSecret, String socialLoginUser,
			String socialLoginSecret, String crittercismId, String omnitureDebug, String chinaAppId, String twitterKey, String twitterSecret) {
		this.name = name;
		this.appId = appId;
		this.serverApiHost = serverApiHost;
		this.serverApiPort = serverApiPort;
		this.serverApiScheme = serverApiScheme;
		this.serverSocialLoginHost = serverSocialLoginHost;
		this.serverSocialLoginPort = serverSocialLoginPort;
		this.serverSocialLoginScheme = serverSocialLoginScheme;
		this.facebookAppId = facebookAppId;
		this.facebookAppNamespace = facebookAppNamespace;
		this.clientAppId = clientAppId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.socialLoginUser = socialLoginUser;
		this.socialLoginSecret = socialLoginSecret;
		this.crittercismId = crittercismId;
		// Boolean.valueOf gives true only for "true" in any letter case; null, "1", "yes" or any
		// other text give false, so this field is never null.
		this.omnitureDebug = Boolean.valueOf(omnitureDebug);
		// The chinaAppId parameter feeds wechatAppId; the catalog loader passes the value of the
		// "wechatAppId" attribute here.
		this.wechatAppId = chinaAppId;
		this.twitterKey = twitterKey;
		this.twitterSecret = twitterSecret;
	}

	public String getName() {
		return this.name;
	}

	public String getAppId() {
		return this.appId;
	}

	/**
	 * Pairs two HttpHost values, each built from host, port and scheme, one for the API server and
	 * one for the social-login server, with facebookAppId. NikeHostFacade turns the API host into
	 * the base URL string through this method.
	 */
	public ServerConfig getServerConfig() {
		return new ServerConfig(new HttpHost(serverApiHost, serverApiPort, serverApiScheme), new HttpHost(
				serverSocialLoginHost, serverSocialLoginPort, serverSocialLoginScheme), this.facebookAppId);
	}

	/**
	 * The locale string is read from Locale.getDefault() at call time, so a locale change made
	 * after construction shows up in the next ClientConfig built here.
	 */
	public ClientConfig getClientConfig() {
		ClientConfig out = new ClientConfig(clientAppId, clientId, clientSecret, Locale.getDefault().toString(),
				new UsernamePasswordCredentials(socialLoginUser, socialLoginSecret));
		// Client debug is switched off on every config built here, independent of the
		// omnitureDebug flag.
		out.setDebugOn(false);
		return out;
	}

	public String getFacebookAppNamespace() {
		return this.facebookAppNamespace;
	}

	public String getFacebookAppId() {
		return this.facebookAppId;
	}

	public String getCrittercismId() {
		return this.crittercismId;
	}

    /** Whether to enable debug logging for Omniture. */
    public Boolean isOmnitureDebug() {
        // Never returns null, because the constructor always sets this field through
        // Boolean.valueOf.
        return omnitureDebug;
    }
    
    public String getWechatAppId() {
    	return wechatAppId;
    }
    
    public String getTwitterKey() {
    	return twitterKey;
    }
    
    public String getTwitterSecret() {
    	return twitterSecret;
    }
}
