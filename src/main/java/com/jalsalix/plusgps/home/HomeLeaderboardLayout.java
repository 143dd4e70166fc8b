/*
 * Home-screen leaderboard card: a month header, a first ranked user, and either a second ranked
 * user or a status message in its place, plus a progress bar. Both public setData overloads feed
 * one private setData, which uses a status resource id of -1 to mean "show the second user". When
 * animation is requested, the update runs as a chain: the first item slides up, then the visible
 * second view slides up, then the data is swapped, then the first item and then the second view
 * slide back in from below. Each step starts from the previous step's end callback, so the new
 * data is applied only while both views are off-screen.
 */
package com.jalsalix.plusgps.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.TextViewGothic;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.leaderboard.module.LeaderBoardRankModuleItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeLeaderboardLayout extends LinearLayout
{
    /**
     * Durations of the first and second item animations; they are static and not final, so
     * changing them affects every instance.
     */
    static int ANIMATION_ITEM1_DURATION_MS = 200;
    static int ANIMATION_ITEM2_DURATION_MS = 350;
    private TextViewGothic mHeaderTextView;
    private ProgressBar mProgressBar;
    TextView mItemText;
    LeaderBoardRankModuleItem mLeaderBoardRankModuleItem1;
    LeaderBoardRankModuleItem mLeaderBoardRankModuleItem2;

    public HomeLeaderboardLayout(Context context)
    {
        super(context);
        initialize(null);
    }

    public HomeLeaderboardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(attrs);
    }

    protected void initialize(AttributeSet attrs)
    {
        // Inflates the layout into this view itself; the lookups below rely on those ids existing
        // in it.
        inflate(getContext(), R.layout.home_leaderboard_layout, this);

        mHeaderTextView = (TextViewGothic) findViewById(R.id.home_leaderboard_header_text);
        mLeaderBoardRankModuleItem1 = (LeaderBoardRankModuleItem) findViewById(R.id.home_leaderboard_item_1);
        mLeaderBoardRankModuleItem2 = (LeaderBoardRankModuleItem) findViewById(R.id.home_leaderboard_item_2);
        mItemText = (TextView) findViewById(R.id.home_leaderboard_item_text);
        mProgressBar = (ProgressBar) findViewById(R.id.home_leaderboard_progress_bar);
    }

    public void setData(UserLeaderboard user, int statusStringResId, LeaderboardType type, Unit unit, long timestamp, boolean animate)
    {
        if (animate)
        {
           // Passes null as the second user because a status id other than -1 replaces the second
           // row with text.
           startAnimation(user, null, statusStringResId, type, unit, timestamp);
        }
        else
        {
            setData(user, null, statusStringResId, type, unit, timestamp);
        }
    }

    public void setData(UserLeaderboard user1, UserLeaderboard user2, LeaderboardType type, Unit unit, long timestamp, boolean animate)
    {
        if (animate)
        {
            // -1 as the status id selects the branch that shows the second user.
            startAnimation(user1, user2, -1, type, unit, timestamp);
        }
        else
        {
            setData(user1, user2, -1, type, unit, timestamp);
        }
    }

    private void setData(UserLeaderboard user1, UserLeaderboard user2, int statusStringResId, LeaderboardType type, Unit unit, long timestamp)
    {
        // Set the month text.
        SimpleDateFormat dateTextFormat = new SimpleDateFormat("MMMM yyyy");
        // A zero or negative timestamp falls back to the current time, so the header always shows
        // a real month.
        if (timestamp <= 0)
        {
            timestamp = System.currentTimeMillis();
        }
        mHeaderTextView.setText(dateTextFormat.format(new Date(timestamp)));

        // Set the first user.
        mLeaderBoardRankModuleItem1.setType(type);
        mLeaderBoardRankModuleItem1.setDistanceUnit(unit);
        mLeaderBoardRankModuleItem1.setFriend(user1);

        // If no 2nd user, hide the 2nd item and show text with the status string resId.
        if(statusStringResId != -1)
        {
            mLeaderBoardRankModuleItem2.setVisibility(View.GONE);

            mItemText.setText(statusStringResId);
            mItemText.setVisibility(View.VISIBLE);
        }

        // Otherwise, show the 2nd user.
        else
        {
            mItemText.setVisibility(View.GONE);

            mLeaderBoardRankModuleItem2.setType(type);
            mLeaderBoardRankModuleItem2.setDistanceUnit(unit);
            mLeaderBoardRankModuleItem2.setFriend(user2);
            mLeaderBoardRankModuleItem2.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressBar(boolean show)
    {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so other views do not
        // shift when it toggles.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void startAnimation(final UserLeaderboard user1, final UserLeaderboard user2, final int statusStringResId, final LeaderboardType type, final Unit unit, final long timestamp)
    {
        // Animate the 1st item off screen.
        mLeaderBoardRankModuleItem1.animate().setDuration(ANIMATION_ITEM1_DURATION_MS).setInterpolator(new AnticipateInterpolator()).translationY(-mLeaderBoardRankModuleItem1.getHeight())
                .setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // Animate the 2nd item off screen.
                final View item2 = (mLeaderBoardRankModuleItem2.getVisibility() == View.VISIBLE) ? mLeaderBoardRankModuleItem2 : mItemText;
                // The second view travels twice its height upward, so with 100 px it ends at -200.
                item2.animate().setDuration(ANIMATION_ITEM2_DURATION_MS).setInterpolator(new DecelerateInterpolator()).translationY(item2.getHeight()*-2)
                        .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // Set the data after animating off screen.
                        setData(user1, user2, statusStringResId, type, unit, timestamp);
                        // If the view that was moved out is now hidden by the new data, its offset
                        // is reset so it reappears in place the next time it is shown; a view that
                        // stays visible is repositioned in the last step.
                        if (item2.getVisibility() != View.VISIBLE)
                        {
                            item2.setTranslationY(0);
                        }

                        // Set the 1st item initially down by 2x height and animate in.
                        mLeaderBoardRankModuleItem1.setTranslationY(mLeaderBoardRankModuleItem1.getHeight()*2);
                        mLeaderBoardRankModuleItem1.animate().setDuration(ANIMATION_ITEM1_DURATION_MS).setInterpolator(new OvershootInterpolator(1.0f)).translationY(0).
                                setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);

                                // Set the 2nd item initially down by its height and animate in.
                                View item2 = (mLeaderBoardRankModuleItem2.getVisibility() == View.VISIBLE) ? mLeaderBoardRankModuleItem2 : mItemText;
                                item2.setTranslationY(item2.getHeight());
                                // Clearing the listener stops the earlier end callback that was
                                // set on this view's animator from running again and restarting
                                // the chain.
                                item2.animate().setDuration(ANIMATION_ITEM2_DURATION_MS).setInterpolator(new OvershootInterpolator(0.7f)).translationY(0).setListener(null);
                            }
                        });
                    }
                });
            }
        });

    }
}
