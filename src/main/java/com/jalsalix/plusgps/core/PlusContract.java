/*
 * Shared constants for talking to the HTTPS service: a URL builder preset with scheme and
 * authority, integer method codes, content types, charsets, header names and query parameter
 * names.
 */
package com.jalsalix.plusgps.core;

import android.net.Uri;

public class PlusContract {
	private static final String SCHEME_HTTPS = "https";
	
	/**
	 * Creates a URL builder with the base scheme and authority fields predefined. 
	 * @param authority the encoded authority to use
	 * @return a pre-built URL builder with the scheme and authority fields set.
	 */
	public static Uri.Builder getBuilderForAuthority(String authority) {
        // The authority is set as already encoded, with no escaping. Callers add the path and
        // query to the returned builder.
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(SCHEME_HTTPS);
        uri.encodedAuthority(authority);

        return uri;
	}
	
	/**
	 * HTTP constants
	 */
	public interface Method {
        /**
         * HurlClient.methodFor translates these codes to HTTP verbs and rejects any other value.
         */
        public static final int GET     = 0;
        public static final int POST    = 1;
        public static final int PUT     = 2;
        public static final int DELETE  = 3;
    }
	
    public interface ContentType {
		/**
		 * Same values as HurlClient's private content-type constants.
		 */
		public static final String JSON = "application/json";
		public static final String FORM = "application/x-www-form-urlencoded";
		public static final String XML  = "application/xml";
    }
    
    public interface Charset {
    	/**
    	 * Lowercase names that Java's charset lookup accepts for getBytes and new String.
    	 */
    	public static final String UTF_8   = "utf-8";
    	public static final String UTF_16  = "utf-16";
    }
	
    public interface Header {
    	    /**
    	     * Header names, not values.
    	     */
    	    public static final String APP_ID           = "appId"; 
    	    public static final String APP_VERSION      = "APP_VERSION";
    	    public static final String ACCEPT           = "Accept";
            public static final String CONTENT_TYPE     = "Content-Type";
            public static final String ACCEPT_CHARSET   = "Accept-Charset";
    }
    
    public interface Param {
        /**
         * Names of query or form parameters.
         */
        public static final String ACCESS_TOKEN = "access_token";
        public static final String START_DATE   = "startDate";
        public static final String START_TIME   = "startTime";
        public static final String END_DATE     = "endDate";
        public static final String END_TIME     = "endTime";
        public static final String XCOORD       = "xcoord";
        public static final String YCOORD       = "ycoord";
        public static final String FILE_NAME    = "filename";
        public static final String APP          = "app";
        public static final String FORMAT       = "format";
        public static final String TIMEZONE_ID  = "timeZoneId";
    }

    }
