package com.jalsalix.plusgps.running.gui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each, in list order.
 */
public class NikePlusFragmentPagerAdapter extends FragmentPagerAdapter {

   private final List<Fragment> mFragments;

   public NikePlusFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments)
   {
      super(fm);
      mFragments = fragments;
   }

   @Override
   public Fragment getItem(int position) {
      return mFragments.get(position);
   }

   @Override
   public int getCount() {
      return mFragments.size();
   }
}
