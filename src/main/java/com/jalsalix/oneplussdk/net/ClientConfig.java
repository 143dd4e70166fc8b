/*
 * Holds the application id, client id, client secret and locale, which are fixed at construction,
 * plus optional settings that can be changed later through setters: style, membership id, debug
 * flag, social login credentials and download settings. Each constructor checks the three
 * identifiers with commons-lang Validate before storing anything. The longer constructors also
 * take social login credentials, and the longest one takes download settings. The mutable fields
 * have no locking.
 */
package com.jalsalix.oneplussdk.net;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadSettings;

import java.util.Locale;

import org.apache.commons.lang3.Validate;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The configurations for the client sdk used in authentication.
 */
public class ClientConfig {
	
	private final String appId;
	private final String clientId;
	private final String clientSecret;
	/**
	 * Either Locale.getDefault().toString(), for example "en_US", or the caller's string, which is
	 * stored unchecked and may be null.
	 */
	private final String locale;
	
	private String style;
	private String membershipId;
	/**
	 * Boxed Boolean that every constructor starts at false; setDebugOn accepts null, and
	 * getDebugOn then returns null, which throws NullPointerException if it is unboxed.
	 */
	private Boolean isDebugOn;
	private UsernamePasswordCredentials socialLoginCredentials;
	private DownloadSettings downloadSettings;
	
	/**
	 * Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
	 * empty or whitespace-only values, so a config is never built with a missing identifier.
	 */
	public ClientConfig(final String appId, final String clientId, final String clientSecret) {
		this.isDebugOn = false;
		
		Validate.notBlank(appId, "Application Id must not be blank");
		Validate.notBlank(clientId, "Client Id Id must not be blank");
		Validate.notBlank(clientSecret, "Client secret must not be blank");

		this.appId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// Only this constructor derives the locale, and it reads it once, so later changes to the
		// default locale do not affect this config.
		this.locale = Locale.getDefault().toString();
	}

	public ClientConfig(final String appId, final String clientId, final String clientSecret, final String locale) {
		this.isDebugOn = false;

		Validate.notBlank(appId, "Application Id must not be blank");
		Validate.notBlank(clientId, "Client Id Id must not be blank");
		Validate.notBlank(clientSecret, "Client secret must not be blank");

		this.appId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.locale = locale;
	}
	
	/**
	 * @param username username of the social login credentials
	 * @param password password for username
	 */
	public ClientConfig(final String appId, final String clientId, final String clientSecret, final String locale, String username, String password) {
		this.isDebugOn = false;
		
		Validate.notBlank(appId, "Application Id must not be blank");
		Validate.notBlank(clientId, "Client Id Id must not be blank");
		Validate.notBlank(clientSecret, "Client secret must not be blank");
		// Username and password are rejected when blank as well as when null, before the
		// credentials object is built from them.
		Validate.notBlank(username, "username must not be null");
		Validate.notBlank(password, "password must not be null");

		this.appId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.locale = locale;
		this.socialLoginCredentials = new UsernamePasswordCredentials(username, password);
	}
	
	/**
	 * The caller's credentials object is stored as given; only its presence is checked.
	 */
	public ClientConfig(final String appId, final String clientId, final String clientSecret, final String locale, final UsernamePasswordCredentials socialLoginCredentials) {
		this.isDebugOn = false;
		
		Validate.notBlank(appId, "Application Id must not be blank");
		Validate.notBlank(clientId, "Client Id Id must not be blank");
		Validate.notBlank(clientSecret, "Client secret must not be blank");
		Validate.notNull(socialLoginCredentials, "Social Login Credentials must not be null");

		this.appId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.locale = locale;
		this.socialLoginCredentials = socialLoginCredentials;
	}
	
	/**
	 * This is the only constructor that sets downloadSettings, which may be null here; the other
	 * constructors leave it null until setDownloadSettings is called.
	 */
	public ClientConfig(final String appId, final String clientId, final String clientSecret, final String locale, final UsernamePasswordCredentials socialLoginCredentials, final DownloadSettings downloadSettings) {
		this.isDebugOn = false;
		
		Validate.notBlank(appId, "Application Id must not be blank");
		Validate.notBlank(clientId, "Client Id Id must not be blank");
		Validate.notBlank(clientSecret, "Client secret must not be blank");
		Validate.notNull(socialLoginCredentials, "Social Login Credentials must not be null");

		this.appId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.locale = locale;
		this.socialLoginCredentials = socialLoginCredentials;
		this.downloadSettings = downloadSettings;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getClientSecret() {
		return this.clientSecret;
	}
	
	public String getLocale() {
		return this.locale;
	}

    /**
     * Style and membership id have no constructor parameter, so they stay null until their setters
     * are called.
     */
    public String getStyle() {
        return this.style;
    }

    public void setStyle(String style){
        this.style = style;
    }
    
    public String getMembershipId() {
        return this.membershipId;
    }

    public void setMembershipId(String membershipId){
        this.membershipId = membershipId;
    }

	public UsernamePasswordCredentials getSocialLoginCredentials() {
		return this.socialLoginCredentials;
	}
	
	/**
	 * There is no check here, so credentials that some constructors require to be non-null can
	 * still be cleared to null later.
	 */
	public void setSocialLoginCredentials(UsernamePasswordCredentials socialLoginCredentials){
		this.socialLoginCredentials = socialLoginCredentials;
	}
	
    public void setDebugOn(Boolean isDebugOn) {
        this.isDebugOn = isDebugOn;
    }
    
    public Boolean getDebugOn() {
        return this.isDebugOn;
    }
    
	public DownloadSettings getDownloadSettings() {
		return downloadSettings;
	}

	/**
	 * Accepts null, which returns the config to the same state as the constructors that do not
	 * take download settings.
	 */
	public void setDownloadSettings(DownloadSettings downloadSettings) {
		this.downloadSettings = downloadSettings;
	}
}
