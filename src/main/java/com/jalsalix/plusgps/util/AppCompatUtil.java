/*
 * Routes action-bar and options-menu calls to whichever action bar an activity has. An
 * ActionBarActivity gets its support-library bar, and any other activity gets the framework bar
 * from Activity.getActionBar(). Every method repeats the same instanceof check, so callers use one
 * code path for both kinds of activity and pass their arguments through unchanged.
 */
package com.jalsalix.plusgps.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class AppCompatUtil
{
    /**
     * Static helpers grouped by action bar feature; each one forwards its arguments to the bar
     * chosen by the instanceof check.
     */
    public static class ActionBar
    {
        public static void setTitle(Activity activity, String string)
        {
            // Precondition for every helper here: the activity must have an action bar, because
            // the getters return null when there is none and the chained call would then throw a
            // NullPointerException.
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setTitle(string);
            }
            else
            {
                activity.getActionBar().setTitle(string);
            }
        }

        public static void setDisplayHomeAsUpEnabled(Activity activity, boolean showHomeAsUp)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
            }
            else
            {
                activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
            }
        }

        public static void setDisplayShowTitleEnabled(Activity activity, boolean showTitle)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
            }
            else
            {
                activity.getActionBar().setDisplayShowTitleEnabled(showTitle);
            }
        }

        public static void setIcon(Activity activity, int iconResId)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setIcon(iconResId);
            }
            else
            {
                activity.getActionBar().setIcon(iconResId);
            }
        }

        /**
         * Returns the Context themed for the action bar itself, which is what views built for
         * setCustomView should be inflated with so they match the bar's styling.
         */
        public static Context getThemedContext(Activity activity)
        {
            if (activity instanceof ActionBarActivity)
            {
                return ((ActionBarActivity) activity).getSupportActionBar().getThemedContext();
            }
            else
            {
                return activity.getActionBar().getThemedContext();
            }
        }

        /**
         * Only bits set in mask are changed; e.g. options 0 with mask DISPLAY_SHOW_TITLE clears
         * just the title flag and leaves the other display flags as they were.
         */
        public static void setDisplayOptions(Activity activity, int options, int mask)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setDisplayOptions(options, mask);
            }
            else
            {
                activity.getActionBar().setDisplayOptions(options, mask);
            }
        }

        public static void setCustomView(Activity activity, View view)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setCustomView(view);
            }
            else
            {
                activity.getActionBar().setCustomView(view);
            }
        }

        public static void setBackgroundDrawable(Activity activity, Drawable drawable)
        {
            if (activity instanceof ActionBarActivity)
            {
                ((ActionBarActivity) activity).getSupportActionBar().setBackgroundDrawable(drawable);
            }
            else
            {
                activity.getActionBar().setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Rebuilds the options menu through supportInvalidateOptionsMenu for support activities and
     * invalidateOptionsMenu otherwise, so the menu creation and prepare callbacks run again.
     */
    public static void invalidateOptionsMenu(Activity activity)
    {
        if (activity instanceof ActionBarActivity)
        {
            ((ActionBarActivity) activity).supportInvalidateOptionsMenu();
        }
        else
        {
            activity.invalidateOptionsMenu();
        }
    }
}
