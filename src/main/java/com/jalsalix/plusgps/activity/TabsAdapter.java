/*
 * Supplies the view shown for each tab position.
 */
package com.jalsalix.plusgps.activity;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
