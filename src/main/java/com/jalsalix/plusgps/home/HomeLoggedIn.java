/*
 * Home screen panel for a signed-in user. It shows lifetime distance as a rolling number, plus run
 * count, average pace and average fuel, and passes taps on the run button and the leaderboard to a
 * listener. The constructor fetches the profile DAO. onFinishInflate then looks up the child
 * views, picks the run icon by gender, wires the clicks and enlarges labels on tall screens.
 * setData must come after inflation: it caches figures from the profile stats and hands them to
 * populateData, which writes them into those child views.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.RollingNumbersView;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.MemoryAllocatedLogger;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class HomeLoggedIn extends LinearLayout
{
    /**
     * Screen height threshold in dp; at or above it, onFinishInflate switches the labels to the
     * larger text sizes below.
     */
    private static final int BIG_SCREEN_SIZE = 600;
    private static final int BIG_SCREEN_RUN_LABEL_TEXT_SIZE_DP = 28;
    private static final int BIG_SCREEN_STATS_LABEL_TEXT_SIZE_DP = 16;
    /**
     * Delay in milliseconds before the rolling distance starts, passed straight to the
     * RollingNumbersView.
     */
    private static final int ROLLING_NUMBER_START_DELAY_MS = 500;

    private static final String TAG = HomeLoggedIn.class.getSimpleName();

	private ProfileDao mProfileDao;

	private RollingNumbersView mTotalDistanceValueTV;
    private TextView mTotalDistanceLabelTV;

	private HomeStatsLayout mRunStats;
	private HomeStatsLayout mPaceStats;
	private HomeStatsLayout mFuelStats;

    private HomeLeaderboardLayout mHomeLeaderboardLayout;

    /**
     * Figures cached by setData from the profile stats and read back by populateData.
     */
    private ProfileStats mProfileStats;
	private String mAvgPace;
	private int mAvgFuel;
	private int mNumberOfRuns;

    /**
     * Receiver of run and leaderboard taps; while it is null, both click handlers do nothing.
     */
    HomeLoggedInListener mHomeLoggedInListener;

    public interface HomeLoggedInListener {
        void onClickedLeaderboard();
        void onBeginRun();
    }


    public HomeLoggedIn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        // Runs from the constructor, so the DAO already exists when onFinishInflate reads the
        // gender and setData reads the distance unit.
        mProfileDao = ProfileDao.getInstance(context);
    }


	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();

	    // get references
		mTotalDistanceValueTV = (RollingNumbersView) findViewById(R.id.home_totaldistance_value);
        mTotalDistanceLabelTV = (TextView) findViewById(R.id.home_totaldistance_label);
		mRunStats = (HomeStatsLayout) findViewById(R.id.home_stats_runs);
        mPaceStats = (HomeStatsLayout) findViewById(R.id.home_stats_avgpace);
        mFuelStats = (HomeStatsLayout) findViewById(R.id.home_stats_fuel);
        mHomeLeaderboardLayout = (HomeLeaderboardLayout) findViewById(R.id.home_leaderboard_layout);

        // set gender specific icon for Run button
        TextView runButton = (TextView) findViewById(R.id.home_run_button_text);
        // Only MALE gets the male icon; any other value gets the female one.
        int resId = mProfileDao.getGender() == Gender.MALE ?
                R.drawable.home_run_button_white_male : R.drawable.home_run_button_white_female;
        runButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        findViewById(R.id.home_run_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeLoggedInListener != null) {
                    mHomeLoggedInListener.onBeginRun();
                }
            }
        });

        mHomeLeaderboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeLoggedInListener != null) {
                    mHomeLoggedInListener.onClickedLeaderboard();
                }
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int heightPixels = displayMetrics.heightPixels;
        // Height in dp, truncated to an int: 1920 px at density 3.0 gives 640 dp, which meets the
        // 600 threshold, while 1184 px at 2.0 gives 592 dp and keeps the layout's sizes.
        int heightDp = (int) (heightPixels / density);

        if (heightDp >= BIG_SCREEN_SIZE) {
            mTotalDistanceLabelTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BIG_SCREEN_RUN_LABEL_TEXT_SIZE_DP);
            mRunStats.setLabelTextSize(TypedValue.COMPLEX_UNIT_DIP, BIG_SCREEN_STATS_LABEL_TEXT_SIZE_DP);
            mPaceStats.setLabelTextSize(TypedValue.COMPLEX_UNIT_DIP, BIG_SCREEN_STATS_LABEL_TEXT_SIZE_DP);
            mFuelStats.setLabelTextSize(TypedValue.COMPLEX_UNIT_DIP, BIG_SCREEN_STATS_LABEL_TEXT_SIZE_DP);
        }
	}

    /**
     * The pace is formatted from total minutes and total distance in the user's distance unit, so
     * it follows that unit setting.
     */
    public void setData(Profile profile, Run currentRun, boolean showRunInProgress, boolean animateLifetimeDistance) {
        mProfileStats = profile.getProfileStats();

        mAvgPace = Utils.formatPace(mProfileStats.getDurationValue(Unit.min), mProfileStats.getDistanceValue(mProfileDao.getDistanceUnit()));
        mAvgFuel = mProfileStats.getAverageFuel();
        mNumberOfRuns = mProfileStats.getRunCount();

        populateData(currentRun, showRunInProgress, animateLifetimeDistance);

        MemoryAllocatedLogger.logHeap(getClass());
    }

    private void populateData(Run currentRun, boolean showRunInProgress, boolean animateLifetimeDistance) {
        // calculate and set the total distance value
        float endValue = Utils.roundNumber(mProfileStats.getDistanceValue(mProfileDao.getDistanceUnit()), 2);
        float startValue = 0;
        boolean shouldAnimateValue = false;

        // A lifetime animation from zero takes priority, but only when there is distance to show;
        // with zero distance it falls through to the run-in-progress case. Example: a 12.34 total
        // with a 5.00 current run animates from 7.34 to 12.34. When neither case applies, the view
        // is set to endValue without animation.
        if (animateLifetimeDistance && endValue > 0) {
            // animate the lifetime distance up from zero
            shouldAnimateValue = true;
        } else if (showRunInProgress && currentRun != null) {
            // animate from the distance before the run in progress
            startValue = endValue - currentRun.getDistanceValue(mProfileDao.getDistanceUnit());
            shouldAnimateValue = true;
        }
        // startValue stays 0 unless a run is in progress, and the final flag tells the view
        // whether to roll or jump straight to endValue.
        mTotalDistanceValueTV.setValue(endValue, startValue, ROLLING_NUMBER_START_DELAY_MS, shouldAnimateValue);

        // pretty up the unit for the label
        final String distanceUnit = getResources().getString(R.string.home_total_distance_label,
                ValueUtil.StringSource.getDistanceUnitName(getResources(), mProfileDao.getDistanceUnit()).toUpperCase());

        // set the values and labels
        mTotalDistanceLabelTV.setText(distanceUnit);

        // Fuel and run count are shown as plain integer strings with no unit or grouping.
        mPaceStats.setValue(mAvgPace);
        mFuelStats.setValue(String.valueOf(mAvgFuel));
        mRunStats.setValue(String.valueOf(mNumberOfRuns));
    }

    public void setHomeLoggedInListener(HomeLoggedInListener listener) {
        this.mHomeLoggedInListener = listener;
    }

    public HomeLeaderboardLayout getLeaderboardLayout() {
        return mHomeLeaderboardLayout;
    }
}
