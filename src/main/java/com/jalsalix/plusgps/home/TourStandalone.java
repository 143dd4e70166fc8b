/*
 * Swipeable tour that builds one TourPage per name in the tour_pages string array. The pages are
 * shown in a ViewPager, with a row of pagination dots kept in step with the selected page. Each
 * name is resolved by convention to a drawable of that name and to strings named name_title and
 * name_description. Selecting the last page logs a tour-complete page view. addWelcomePage can put
 * an extra view in front after construction.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.FlipperPagination;
import com.jalsalix.plusgps.gui.FlipperPaginationUnit;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;

public class TourStandalone extends RelativeLayout {
	static final String TAG = TourStandalone.class.getSimpleName();
	/**
	 * Guards init so the page list, dots and adapter are built only once.
	 */
	private boolean initialized = false;
	/**
	 * Fixed sizes in pixels, not read from the display. Pages get 400 wide by 750 high, which is
	 * 800 minus 50.
	 */
	private int screenWidth = 400;
	private int screenHeight = 800;
	private int pageHeight;
	private ViewPager content;
	FlipperPagination pagination;
	ArrayList<View> pages;
	private int selectedPage = 0;
	TrackManager trackManager;
	
	public TourStandalone(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tour_standalone, this);
		content = (ViewPager)findViewById(R.id.content_pager);
		pagination = (FlipperPagination)findViewById(R.id.tour_pagination);
		trackManager = TrackManager.getInstance(context);
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		if (!initialized) {
			initialized = true;
			pageHeight = screenHeight - 50;
			Log.d(TAG, "pageHeight: " + pageHeight);
			
			String tourArray[] = getResources().getStringArray(R.array.tour_pages);
			Log.d(TAG, "TOUR ARRAY " + tourArray.length);
			String packageName = getContext().getPackageName();
			pages = new ArrayList<View>();
			for (int index = 0; index < tourArray.length; index++) {	
				String page = tourArray[index];
				// getIdentifier returns 0 when no resource matches, so a missing image or string
				// gives that page an id of 0.
				int resImageId = getResources().getIdentifier(page, "drawable", packageName);
				int resTitleId = getResources().getIdentifier(page + "_title", "string", packageName);
				int resDescriptionId = getResources().getIdentifier(page + "_description", "string", packageName);
				Log.d(TAG, "TOUR ARRAY PAGE TITLE " + page );
				
				TourPage tp = new TourPage(getContext(), resImageId, resTitleId, resDescriptionId, index, tourArray.length, true);
				pages.add(tp);
				
				// One dot is added per page, so the dot count matches the page count at the end of
				// the loop.
				FlipperPaginationUnit pu = new FlipperPaginationUnit(getContext());
				pagination.addItem(pu);
				pagination.setItemSelected(0);
			} 
			TourPagerAdapter tourPagerAdapter = new TourPagerAdapter();
			content.setAdapter(tourPagerAdapter);
			content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					Log.w(TAG, "POSITION TOUR: " + pos);
					pagination.setItemSelected(pos);
					// pos is zero-based, so with 5 pages, selecting page 4 logs completion.
					if(pos == pages.size()-1){
						trackManager.trackPage("home>tour>complete");
					}					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
	}
	
	/**
	 * Relies on the constructor having run init. It inserts the view at index 0, which shifts
	 * every tour page one place right, adds one dot and tells the adapter that its count changed.
	 */
	public void addWelcomePage(View v) {
		pages.add(0, v);
		FlipperPaginationUnit pu = new FlipperPaginationUnit(getContext());
		pagination.addItem(pu);
		content.getAdapter().notifyDataSetChanged();
    }

	private class TourPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = pages.get(position);
			// Each page is added to the pager with the fixed screenWidth by pageHeight size.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					screenWidth,
					pageHeight);
			Log.d(TAG, "Create page");
			container.addView(v, lp);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages themselves are the keys returned by instantiateItem, so a match is tested
			// by identity.
			return view == object;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG, "destroyItem: " + position);
			container.removeView((View) object);
		}
		

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own when the pager is saved.
			return null;
		}
	}
}
