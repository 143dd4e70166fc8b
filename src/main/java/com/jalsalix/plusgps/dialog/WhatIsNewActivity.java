/*
 * Shows a paged walkthrough of new features. Each WhatIsNewItem holds image, title and description
 * resource ids, WhatIsNewAdapter turns each into a WhatsNewFragment, and the item reaches the
 * fragment as a Parcelable argument. onCreate sets the layout and hides the action bar, then init
 * wires the pager, one page dot per item, and the previous, next and done buttons. Each page
 * change goes through updatePageFooter, which keeps the dots and the button visibility in step
 * with the position; done finishes the activity.
 */
package com.jalsalix.plusgps.dialog;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.FlipperPagination;
import com.jalsalix.plusgps.gui.FlipperPaginationUnit;

/**
 * A dialog activity to describe the new features of the application.
 */
public class WhatIsNewActivity extends NikePlusActivity {

    /**
     * Three resource ids and nothing else; writeToParcel and the Parcel constructor must use the
     * same image, title, description order, or the ids come back swapped.
     */
    public static class WhatIsNewItem implements Parcelable {
        public final int imageResourceId;
        public final int titleResourceId;
        public final int descResourceId;

        public WhatIsNewItem(int imageResourceId, int titleResourceId, int descResourceId) {
            this.imageResourceId = imageResourceId;
            this.titleResourceId = titleResourceId;
            this.descResourceId = descResourceId;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(imageResourceId);
            dest.writeInt(titleResourceId);
            dest.writeInt(descResourceId);
        }

        protected WhatIsNewItem(Parcel in) {
            this.imageResourceId = in.readInt();
            this.titleResourceId = in.readInt();
            this.descResourceId = in.readInt();
        }

        /**
         * The platform looks up this static CREATOR when the fragment's arguments are unparceled.
         */
        public static final Parcelable.Creator<WhatIsNewItem> CREATOR = new Parcelable.Creator<WhatIsNewItem>() {
            @Override
            public WhatIsNewItem createFromParcel(Parcel source) {
                return new WhatIsNewItem(source);
            }

            @Override
            public WhatIsNewItem[] newArray(int size) {
                return new WhatIsNewItem[size];
            }
        };
    }

    private FlipperPagination mPagerFlipper;
    private ImageView mNextButton;
    private ImageView mPreviousButton;
    private TextView mDoneButton;
    /**
     * Its length sets the page count, the number of dots and which position counts as last; adding
     * an item here adds a page.
     */
    private WhatIsNewItem[] mWhatIsNewItems = new WhatIsNewItem[] {
            new WhatIsNewItem(R.drawable.whats_new_run_setup,
                    R.string.what_is_new_run_setup_title,
                    R.string.what_is_new_run_setup_desc),
            new WhatIsNewItem(R.drawable.whats_new_in_run,
                    R.string.what_is_new_in_run_title,
                    R.string.what_is_new_in_run_desc)
    };

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_is_new_layout);
        createSecondaryActionBar();

        init();
    }

    protected void createSecondaryActionBar() {
        ActionBar actionbar = getActionBar();
        // getActionBar returns null under a theme with no action bar, and this line would then
        // throw.
        actionbar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        actionbar.hide();
    }

    private void init() {

        mViewPager = (ViewPager) findViewById(R.id.whats_new_view_pager);

        mViewPager.setAdapter(new WhatIsNewAdapter(getFragmentManager(), mWhatIsNewItems));

        mPagerFlipper = (FlipperPagination) findViewById(R.id.whats_new_flipper);

        // Dots are added in item order, so dot index matches page position.
        for (int i = 0; i < mWhatIsNewItems.length; i++) {
            FlipperPaginationUnit fpu = new FlipperPaginationUnit(this, R.drawable.page_dot_unactive, R.drawable.page_dot_active);
            mPagerFlipper.addItem(fpu);
        }

        // onPageSelected fires only on a change, so the first page's footer comes from the
        // explicit call at the end of init.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageFooter(position);
            }
        });

        mPreviousButton = (ImageView) findViewById(R.id.whats_new_back_button);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At position 0 this asks for -1, which ViewPager clamps to 0; the button is
                // hidden there anyway.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        mNextButton = (ImageView) findViewById(R.id.whats_new_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        mDoneButton = (TextView) findViewById(R.id.whats_new_done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With two items, position 0 hides previous, shows next and hides done.
        updatePageFooter(0);

    }

    /**
     * Updates the page footer based on where the user is in the view pager
     * @param position
     */
    final void updatePageFooter(int position) {

        // Update the flipper dots
        mPagerFlipper.setItemSelected(position);

        // Update the previous button
        mPreviousButton.setVisibility((position == 0) ? View.GONE : View.VISIBLE);

        // Update the next/done buttons
        boolean doneNext = (position == mWhatIsNewItems.length - 1);
        // With two items, doneNext is true only at position 1, where next is hidden and done takes
        // its place.
        mNextButton.setVisibility((doneNext) ? View.GONE : View.VISIBLE);
        mDoneButton.setVisibility((doneNext) ? View.VISIBLE : View.GONE );

    }


    public static class WhatIsNewAdapter extends FragmentPagerAdapter {

        /**
         * Holds the activity's own array, not a copy.
         */
        private final WhatIsNewItem[] mWhatIsNewItems;

        public WhatIsNewAdapter(FragmentManager fm, final WhatIsNewItem[] whatIsNewItems) {
            super(fm);
            mWhatIsNewItems = whatIsNewItems;
        }

        @Override
        public int getCount() {
            return mWhatIsNewItems.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // so each page is built once.
            return WhatsNewFragment.newInstance(mWhatIsNewItems[position]);
        }
    }


    public static class WhatsNewFragment extends Fragment {

        /**
         * Bundle key for the item in the fragment's arguments.
         */
        private static String WHATS_NEW_ITEM_KEY = "whats_new_item_key";
        private WhatIsNewItem mWhatIsNewItem;

        /**
         * The framework needs this no-argument constructor to recreate the fragment; its data
         * comes back through the arguments bundle.
         */
        public WhatsNewFragment() {}

        static WhatsNewFragment newInstance(WhatIsNewItem whatIsNewItem) {
            WhatsNewFragment whatsNewFragment = new WhatsNewFragment();
            Bundle args = new Bundle();
            args.putParcelable(WHATS_NEW_ITEM_KEY, whatIsNewItem);
            whatsNewFragment.setArguments(args);

            return whatsNewFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Arguments are saved with the fragment, so this also works after recreation; they
            // exist only when the fragment was made through newInstance.
            mWhatIsNewItem = getArguments().getParcelable(WHATS_NEW_ITEM_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.what_is_new_item_layout, container, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.whats_new_item_image);
            // mWhatIsNewItem is set in onCreate, which runs before onCreateView.
            imageView.setImageResource(mWhatIsNewItem.imageResourceId);

            TextView titleView = (TextView) view.findViewById(R.id.whats_new_item_title);
            titleView.setText(mWhatIsNewItem.titleResourceId);

            TextView descView = (TextView) view.findViewById(R.id.whats_new_item_desc);
            descView.setText(mWhatIsNewItem.descResourceId);

            return view;
        }
    }


}
