/*
 * Loads fonts from the app's assets by file name and keeps each loaded Typeface in one static map,
 * so repeat requests reuse the same instance; the three named getters pass fixed asset names to
 * get.
 */
package com.jalsalix.plusgps.common.util;

import android.content.Context;
import android.graphics.Typeface;

import com.jalsalix.temp.Log;

import java.util.Hashtable;

/**
 * Class to retrieve custom typefaces from assets and cache them
 */
public class CustomFont
{
    private static final String TAG = CustomFont.class.getSimpleName();

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(final Context c, final String name) {
        // The check and the create run under the map's lock, so two threads asking for the same
        // uncached name create it once.
        synchronized (cache)
        {
            if (!cache.containsKey(name))
            {
                try
                {
                    final Typeface t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name, t);
                }
                catch (final Exception e)
                {
                    Log.e(TAG, "Could not get typeface '" + name + "'", e);
                    // A failed load caches nothing, so the next call for that name tries again.
                    return null;
                }
            }
            return cache.get(name);
        }
    }

    public static Typeface getTradegothic(final Context c)
    {
        return get(c, "tradegothicltstdbdcn20.ttf");
    }

    public static Typeface getRobotoBold(final Context c)
    {
        return get(c, "roboto_bold.ttf");
    }

    public static Typeface getRobotoRegular(final Context c)
    {
        return get(c, "roboto_regular.ttf");
    }

}
