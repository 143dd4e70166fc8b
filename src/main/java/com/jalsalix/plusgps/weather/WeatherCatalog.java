/*
 * Builds a one-time map from condition strings to Tags.Weather values out of the app's "weather"
 * XML resource, then answers lookups against it. getInstance creates the single instance lazily
 * under a lock. Its constructor fills the map by reading the name and condition attributes of
 * every "item" start tag. getWeatherFromCondition lowercases its input with the English locale and
 * falls back to AMPED when no entry matches.
 */
package com.jalsalix.plusgps.weather;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.jalsalix.plusgps.model.Tags;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherCatalog {

    private Map<String, Tags.Weather> conditions;
    /**
     * volatile so that the unlocked first check in getInstance sees either null or a fully
     * constructed catalog.
     */
    private static volatile WeatherCatalog sInstance;
    private static final Object sLock = new Object();

    private WeatherCatalog(Context context) {
        conditions = new HashMap<>();
        loadWeathersFromXml(context);
    }

    public static WeatherCatalog getInstance(Context context) {
        WeatherCatalog catalog;

        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WeatherCatalog(context.getApplicationContext());
            }

            catalog = sInstance;
        }

        return catalog;
    }

    public void loadWeathersFromXml(Context context) {
        // getIdentifier returns 0 when no xml resource named "weather" exists, which leaves the
        // map empty.
        int resource = context.getResources().getIdentifier("weather", "xml", context.getPackageName());
        if (resource != 0) {
            XmlResourceParser xmlResourceParser = context.getResources().getXml(resource);
            if (xmlResourceParser != null) {
                // -1 is no parser event, so the first pass only advances the parser.
                int event = -1;
                try {
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        if (xmlResourceParser.getName().equals("item")) {
                            String name = xmlResourceParser.getAttributeValue(null, "name");
                            String condition = xmlResourceParser.getAttributeValue(null, "condition");
                            // valueOf throws for a condition that names no constant, and a
                            // repeated name keeps its last value.
                            conditions.put(name, Tags.Weather.valueOf(condition));
                        }
                    }
                    try {
                        event = xmlResourceParser.next();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        // A parse or read error ends the loop and keeps the entries read so far.
                        event = XmlPullParser.END_DOCUMENT;
                    } catch (IOException e) {
                        e.printStackTrace();
                        event = XmlPullParser.END_DOCUMENT;
                    }
                }
                } finally {
                    xmlResourceParser.close();
                }
            }
        }
    }

    public Tags.Weather getWeatherFromCondition(String condition) {
        Tags.Weather weather = null;

        // For example, "Rain" is looked up as "rain"; a null condition throws here.
        weather = conditions.get(condition.toLowerCase(Locale.ENGLISH));
        if (weather == null) {
            weather = Tags.Weather.AMPED;
        }

        return weather;
    }
}
