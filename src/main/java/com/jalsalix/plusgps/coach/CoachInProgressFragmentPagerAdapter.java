/*
 * Backs the week pager with an ordered list of title and fragment pairs. Pages are appended with
 * addPage, and getItem returns the stored fragment instance rather than creating one. Because
 * getItemPosition always returns POSITION_NONE, each notifyDataSetChanged makes the pager discard
 * and re-request every page.
 */
package com.jalsalix.plusgps.coach;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

public class CoachInProgressFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A copy-on-write list lets removePage delete entries while iterating, since the loop walks a
     * snapshot and throws no ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FragmentPage> fragmentPageList = new CopyOnWriteArrayList<>();

    public CoachInProgressFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(String title, Fragment fragment, boolean notify) {
        fragmentPageList.add(new FragmentPage(title, fragment));
        if (notify) notifyDataSetChanged();
    }

    /**
     * Removes every page whose title matches, not just the first.
     */
    public void removePage(String title, boolean notify) {
        for (FragmentPage fragment : fragmentPageList) {
            if (fragment.getTitle().contentEquals(title)){
                fragmentPageList.remove(fragment);
            }
        }
        if (notify)notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentPageList.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {

        return fragmentPageList.get(position).getFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private final class FragmentPage {

        private final String title;
        private final Fragment fragment;

        FragmentPage(String title, Fragment fragment) {

            this.title = title;
            this.fragment = fragment;
        }

        private Fragment getFragment() {
            return fragment;
        }

        private String getTitle() {
            // A null title reads as an empty string, so getPageTitle and removePage never see
            // null.
            return title != null ? title : "";
        }
    }

}
