/*
 * Builds two text tabs, one for current games and one for completed games, and labels each with
 * its upper-cased title and a count in parentheses. setCounts replaces the counts and relabels the
 * tabs. getView hands back these same prebuilt buttons instead of inflating new ones.
 */
package com.jalsalix.plusgps.running.gui;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.jalsalix.plusgps.R;

import java.util.Locale;

public class GamesTabsAdapter extends NikePlusTabsAdapter {
   
   protected int[] mText;
   protected int[] mCounts;
   
   protected ViewPagerTabButton[] mTabs;
   
   public GamesTabsAdapter(Activity context)
   {
      super(context);
      mIcons = new int[]{};
      mText = new int[]{R.string.games_tab_current, R.string.games_tab_completed};
      mCounts = new int[]{0,0};
      
      // mText and mCounts must be set before this line, because createView reads both of them
      // through updateCounter.
      mTabs = new ViewPagerTabButton[]{
            createView(0, R.id.games_current_tab),
            createView(1, R.id.games_completed_tab)
      };
   }
   
   /**
    * counts indexes into mTabs, so it may hold at most two entries; the caller's array is stored
    * as it is.
    */
   public void setCounts(int[] counts)
   {
      mCounts = counts;
      
      for(int i=0; i<mCounts.length; i++)
      {
        updateCounter(mTabs[i], i);
      }
   }
   
   private ViewPagerTabButton createView(int n, int id)
   {
      ViewPagerTabButton view = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed_text, null);
      view.setId(id);
      updateCounter(view, n);
      return view;
   }
   
   private void updateCounter(ViewPagerTabButton btn, int n)
   {
      // For example, a title "Current" with a count of 3 gives a bold "CURRENT" followed by "
      // (3)".
      btn.setText(Html.fromHtml("<b>"+mContext.getText(mText[n]).toString().toUpperCase(Locale.getDefault())+"</b> ("+mCounts[n]+")"));
   }
   
   @Override
   public View getView(int n) {
      return mTabs[n];
   }

   public View getCompleteTab() {
      return mTabs[1];
   }

   public void setmTabs(ViewPagerTabButton[] mTabs)
   {
      this.mTabs = mTabs;
   }

   /**
    * @return the mCounts
    */
   public int[] getmCounts()
   {
      return mCounts;
   }   
}
