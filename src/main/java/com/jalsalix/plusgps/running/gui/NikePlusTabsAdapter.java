/*
 * Default tab adapter that inflates a new icon tab button on each getView call and, when mIcons
 * has an entry for index n, draws that icon above the text.
 */
package com.jalsalix.plusgps.running.gui;

import android.app.Activity;
import android.view.View;

import com.jalsalix.plusgps.R;

public class NikePlusTabsAdapter implements TabsAdapter {

   protected Activity mContext;
   protected int []mIcons; 
   
   public NikePlusTabsAdapter(Activity context)
   {
      mContext = context;
   }
   
   @Override
   public View getView(int n) {
      
      ViewPagerTabButton view = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed_icon2, null);
      // Indices beyond mIcons get a plain button.
      if (n < mIcons.length) {
         view.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(mIcons[n]), null, null);
      }
         
      return view;
   }   
}
