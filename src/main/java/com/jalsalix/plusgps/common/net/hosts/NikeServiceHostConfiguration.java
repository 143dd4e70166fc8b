/*
 * Reads a catalog of server environments from XML, decrypting each attribute into a
 * NikeServiceHost, and keeps track of which one is active. getInstance builds one shared instance
 * from the "environments.xml" asset, while the public String constructor builds a separate
 * instance from a file path. Both constructors parse first and then call init, which makes the
 * first parsed host active. set switches the active host by case-insensitive name and get()
 * returns it. Reads and writes of the active host are synchronized on the instance.
 */
package com.jalsalix.plusgps.common.net.hosts;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalsalix.plusgps.util.crypto.PasswordCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Singleton object managing the host servers list used by the app. */
public class NikeServiceHostConfiguration
{
	private static final Object sLock = new Object();
	/**
	 * Volatile so that the unlocked check in getInstance sees the instance only once its
	 * construction has finished.
	 */
	private static volatile NikeServiceHostConfiguration sInstance;

	private final static String TAG = NikeServiceHostConfiguration.class.getSimpleName();
	private final static boolean TEST_SKIP_CONFIG = false;
	private final static boolean TEST_LOG_CONFIG = false;

	/**
	 * Filled only while a constructor parses the catalog, and kept in document order, so index 0
	 * is the first environment in the file.
	 */
	private final List<NikeServiceHost> available = new Vector<NikeServiceHost>();
	private NikeServiceHost activeHost;

	/**
	 * Decrypts every attribute except "name" through decryptedValue.
	 */
	private final PasswordCipher cipher = new PasswordCipher("c4JNZTMBTh");

	private NikeServiceHostConfiguration(Context context) {
		this.loadCatalogFromXml(context.getApplicationContext().getAssets());
		// Must run after parsing, because init picks its host from the list that the parse has
		// just filled.
		this.init();
	}

	/**
	 * A missing file throws FileNotFoundException before any parsing. Errors during parsing are
	 * caught inside, which leaves the list short or empty.
	 */
	public NikeServiceHostConfiguration(String fileName) throws FileNotFoundException {
		this.loadCatalogFromXml(new FileInputStream(new File(fileName)));
		this.init();
	}

	/**
	 * Double-checked locking: the fast path skips the lock once the instance exists. Only the
	 * application context is passed on, so the shared instance never keeps a reference to the
	 * caller's context.
	 */
	public static NikeServiceHostConfiguration getInstance(Context context) {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new NikeServiceHostConfiguration(context.getApplicationContext());
			}
			return sInstance;
		}
	}

	private void init() {
		// With an empty catalog the active host is null, so callers that use the result of get()
		// directly must allow for null.
		this.activeHost = available.isEmpty() ? null : available.get(0);
	}

	public synchronized NikeServiceHost get() {
		return this.activeHost;
	}

	/**
	 * When no name matches, the active host stays as it was. When names repeat, the first match in
	 * catalog order wins.
	 */
	public synchronized void set(String serverName) {
		for (NikeServiceHost host : available) {
			if (host.getName().equalsIgnoreCase(serverName)) {
				activeHost = host;
				break;
			}
		}
	}

	/**
	 * Looks a host up without changing the active host, and returns null when no name matches.
	 */
	public synchronized NikeServiceHost get(String serverName) {
		for (NikeServiceHost host : available) {
			if (host.getName().equalsIgnoreCase(serverName)) {
				return host;
			}
		}
		return null;
	}

	/**
	 * Returns the backing list itself, so changes made through it are seen by get and set.
	 */
	public List<NikeServiceHost> available() {
		return available;
	}

	private void loadCatalogFromXml(AssetManager assetManager) {
		try {
			loadCatalogFromXml(assetManager.open("environments.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadCatalogFromXml(InputStream inputStream) {
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();

			String name;
			String appId;
			String serverApiHost;
			int serverApiPort;
			String serverApiScheme;
			String serverSocialLoginHost;
			int serverSocialLoginPort;
			String serverSocialLoginScheme;
			String facebookAppId;
			String facebookAppNamespace;
			String clientAppId;
			String clientId;
			String clientSecret;
			String socialLoginUser;
			String socialLoginSecret;
			String crittercismId;
			String omnitureDebug;
			String chinaAppId;
			String twitterKey;
			String twitterSecret;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only start tags named "environment" produce a host; every other event, including
				// nested or unknown tags, is just stepped over.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("environment")) {
					// The name is the one attribute read without decryption, so lookups by name
					// compare against its plain text.
					name = parser.getAttributeValue(null, "name");
					appId = decryptedValue(parser, "appId");
					serverApiHost = decryptedValue(parser, "serverApiHost");
					// If the decrypted port is not a decimal integer, parseInt throws. The outer
					// catch then ends parsing, and hosts added before that point are kept.
					serverApiPort = decryptedInt(parser, "serverApiPort");
					serverApiScheme = decryptedValue(parser, "serverApiScheme");
					serverSocialLoginHost = decryptedValue(parser, "serverSocialLoginHost");
					serverSocialLoginPort = decryptedInt(parser, "serverSocialLoginPort");
					serverSocialLoginScheme = decryptedValue(parser, "serverSocialLoginScheme");
					facebookAppId = decryptedValue(parser, "facebookAppId");
					facebookAppNamespace = decryptedValue(parser, "facebookAppNamespace");
					clientAppId = decryptedValue(parser, "clientAppId");
					clientId = decryptedValue(parser, "clientId");
					clientSecret = decryptedValue(parser, "clientSecret");
					socialLoginUser = decryptedValue(parser, "socialLoginUser");
					socialLoginSecret = decryptedValue(parser, "socialLoginSecret");
					crittercismId = decryptedValue(parser, "crittercismId");
					omnitureDebug = decryptedValue(parser, "omnitureDebug");
					chinaAppId = decryptedValue(parser, "wechatAppId");
					twitterKey = decryptedValue(parser, "twitterKey");
					twitterSecret = decryptedValue(parser, "twitterSecret");
					
					NikeServiceHost host = new NikeServiceHost(name, appId, serverApiHost, serverApiPort,
							serverApiScheme, serverSocialLoginHost, serverSocialLoginPort, serverSocialLoginScheme,
							facebookAppId, facebookAppNamespace,
							clientAppId, clientId, clientSecret, socialLoginUser, socialLoginSecret, crittercismId,
							omnitureDebug, chinaAppId, twitterKey, twitterSecret);
					available.add(host);
				}
				// Parser errors are printed here and then rethrown, so they reach the outer catch
				// and stop the loop.
				try {
					eventType = parser.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on both success and failure, including the FileInputStream opened
			// by the String constructor.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String decryptedValue(XmlPullParser parser, String key) {
		String rawValue = parser.getAttributeValue(null, key);
		String decryptedValue = cipher.decrypt(rawValue);
		return decryptedValue;
	}

	/**
	 * The decrypted text must be a plain decimal integer, for example "443" becomes 443.
	 */
	private int decryptedInt(XmlPullParser parser, String key) {
		return Integer.parseInt(decryptedValue(parser, key));
	}

}
