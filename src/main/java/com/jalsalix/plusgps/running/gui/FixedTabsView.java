/*
 * Keeps a horizontal row of tab views in step with a ViewPager. It listens for page changes on the
 * pager it is given, and builds the tabs only once both the TabsAdapter and the pager are set, in
 * either order. initTabs asks the TabsAdapter for one view per page of the pager's own adapter, so
 * the tab count follows the pager; a click on a tab sets the pager's current item. The resulting
 * onPageSelected marks the matching tab selected and informs the listener.
 */
package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of equal tabs over a ViewPager: one tab per page, taken from a TabsAdapter. Tapping a tab
 * shows its page; the tab of the current page is selected.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Told the position of the page that became current.
     */
    public interface OnTabSelectedListener {
        public void onTabSelected(int tab);
    }

    private TabsAdapter mAdapter;
    private ViewPager mPager;
    private OnTabSelectedListener mListener;

    public FixedTabsView(Context context) {
        this(context, null);
    }

    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Setting an adapter again rebuilds the tabs, so changed labels show.
     */
    public void setAdapter(TabsAdapter adapter) {
        mAdapter = adapter;
        if (mPager != null) {
            initTabs();
        }
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            // Unregistering from the previous pager keeps its page changes from driving these tabs
            // after a switch.
            mPager.removeOnPageChangeListener(this);
        }
        mPager = pager;
        mPager.addOnPageChangeListener(this);
        if (mAdapter != null) {
            initTabs();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    private void initTabs() {
        removeAllViews();
        // Without a pager adapter there are no pages, so the row stays empty.
        if (mPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = mAdapter.getView(i);
            if (tab.getLayoutParams() == null) {
                // Width 0 with weight 1 gives every tab an equal share of the row; a tab that
                // brings its own layout params keeps them.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        // Marks the starting tab here, because onPageSelected fires only on a later page change.
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
