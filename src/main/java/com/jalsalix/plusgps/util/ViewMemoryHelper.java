package com.jalsalix.plusgps.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Frees a screen's views when it is destroyed, so their drawables no longer hold the activity.
 */
public final class ViewMemoryHelper {

    private ViewMemoryHelper() {
    }

    /**
     * Detaches the background drawables of the view and all its children, and empties every view
     * group below it (an AdapterView keeps its children, which its adapter owns).
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
