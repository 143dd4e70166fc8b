/*
 * Converts between pixels and density-independent or scale-independent units using the display
 * metrics of the given context. A holder class creates the stateless singleton on the first
 * getInstance call.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityConversionUtil
{
    private DensityConversionUtil()
    {
        
    }
    
    public static DensityConversionUtil getInstance()
    {
        return SINGLETON.INSTANCE;
    }
    
    public int pixelToDp(Context context, int px)
    {
        // The int cast truncates toward zero: at density 1.5, 100 px gives 66 dp rather than 67.
        return (int)(px / context.getResources().getDisplayMetrics().density);
    }
    
    public int dpToPixel(Context context, int dp)
    {
        // The same truncation applies here: at density 1.5, 3 dp is 4.5 and becomes 4 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }
    
    public float pixelsToSp(Context context, float px)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so sp values follow that setting.
        return px / displayMetrics.scaledDensity;
    }
    
    public float spToPixels(Context context, float sp)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return sp * displayMetrics.scaledDensity;
    }
    
    private static class SINGLETON
    {
        private static final DensityConversionUtil INSTANCE = new DensityConversionUtil();
    }
}
