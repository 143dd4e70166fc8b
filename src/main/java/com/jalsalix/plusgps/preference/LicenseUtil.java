/*
 * Static lookup of a license string for a context, which returns null here.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;

public class LicenseUtil 
{
    public static String getLicense(Context aContext)
    {
        return null;
    }
}
