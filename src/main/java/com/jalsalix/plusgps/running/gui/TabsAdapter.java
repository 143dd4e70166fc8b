package com.jalsalix.plusgps.running.gui;

import android.view.View;

/**
 * Supplies the tab view shown for position n.
 */
public interface TabsAdapter {

   /**
    * @param n View number
    */
   public View getView(int n);
   
}
