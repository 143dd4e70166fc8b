/*
 * Loads classpath .properties resources once per path through a shared singleton and caches them
 * in a concurrent map. Each load reads the resource, lets JVM system properties replace the values
 * of keys already in the file, then drops keys left empty or still holding a %%-prefixed
 * placeholder, and only then publishes the result with putIfAbsent.
 */
package com.jalsalix.plusgps.util;

import android.text.TextUtils;

import com.jalsalix.temp.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class PropertiesUtil {

    private static final String TAG = PropertiesUtil.class.getSimpleName();

    private static final PropertiesUtil INSTANCE = new PropertiesUtil();
    private static final String SUBSTITUTION_TOKEN = "%%";

    private ConcurrentMap<String, Properties> propertiesMap = new ConcurrentHashMap<>();

    private PropertiesUtil() {
    }

    public static PropertiesUtil instance() {
        return INSTANCE;
    }

    public Properties load(String filepath) {
        Properties properties = propertiesMap.get(filepath);

        if (properties == null) {
            properties = propertiesMap.get(filepath);
            if (properties == null) {
                try {
                    properties = new Properties();
                    // Class.getResourceAsStream resolves a path without a leading slash relative
                    // to this class's package.
                    try (InputStream in = PropertiesUtil.class.getResourceAsStream(filepath)) {
                        properties.load(in);
                    }
                    overrideWithSystemProperties(properties);
                    removeUnsetProperties(properties);
                    // When two threads load the same path at once, both callers end up with the
                    // first instance stored.
                    Properties existing = propertiesMap.putIfAbsent(filepath, properties);
                    if (existing != null) {
                        properties = existing;
                    }
                } catch (IOException e) {
                    // On a read error the Properties is returned but not cached, so a later load
                    // of the same path reads the resource again.
                    Log.e(TAG, "Error initializing " + filepath, e);
                }
            }
        }

        return properties;
    }

    private void overrideWithSystemProperties(Properties properties) {
        // Only keys already in the file are considered, so a system property with no matching key
        // is ignored.
        for (String key : (Set<String>) (Set) properties.keySet()) {
            String systemPropertyValue = System.getProperty(key);
            if (systemPropertyValue != null) {
                Log.i(TAG, "Overriding value {} = {} from System property. Key: " + key + " SystemPropVal: "
                        + systemPropertyValue);
                properties.setProperty(key, systemPropertyValue);
            }
        }
    }

    /**
     * Removes properties whose value is missing, empty or still an unreplaced substitution token.
     */
    private void removeUnsetProperties(Properties properties) {
        Enumeration<Object> keys = properties.keys();
        while(keys.hasMoreElements()){
            String key = (String) keys.nextElement();
            String value = properties.getProperty(key);
            // E.g. port=%%PORT%% is kept as 8080 when the system property port is 8080, but
            // removed when that property is absent.
            if (value == null || TextUtils.isEmpty(value) || value.startsWith(SUBSTITUTION_TOKEN)) {
                Log.i(TAG, "Removing unset property. key={}, value={} Key: " + key + " SystemPropVal: " + value);
                properties.remove(key);
            }
        }
    }

}
