/*
 * Shows one trophy in detail, supplying title, subtitle and image through TrophyResourceHelper to
 * the hooks of its base trophy detail activity. start packs the trophy key, value, count and
 * timestamp into the launching intent as extras. onCreate swaps the action bar for a custom "done"
 * view that finishes the activity, and activity tracking is started in onResume and stopped in
 * onPause.
 */
package com.jalsalix.plusgps.profile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.ProfileTrophyDetailActivity;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.TrophyResourceHelper;

import java.util.Calendar;

public class ActivityProfileTrophyDetail extends ProfileTrophyDetailActivity {

    private TrackManager trackManager;

    /**
     * Starts the trophy detail screen for the given trophy.
     */
    public static void start(Context context, String key, int value, int count, long timestamp) {
        Intent trophyIntent = new Intent(context, ActivityProfileTrophyDetail.class);
        trophyIntent.putExtra("trophy_key_extra", key);
        trophyIntent.putExtra("trophy_value_extra", value);
        trophyIntent.putExtra("trophy_count_extra", count);
        trophyIntent.putExtra("trophy_timestamp_extra", timestamp);
        context.startActivity(trophyIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate so the action bar exists when it is replaced.
        createSecondaryActionBar();
        // Assigned here because onResume and onPause use it, and both run only after onCreate.
        trackManager = TrackManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopActivity in onPause, so tracking covers only the time the screen is in
        // the foreground.
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackManager.stopActivity();
    }

    @Override
    protected String getTrophyTitle(String key, int value) {
        return TrophyResourceHelper.getAchievementsTitle(this, key, value);
    }

    @Override
    protected String getTrophySubtitle(String key, int value, int count, Calendar achievementDate) {
        return TrophyResourceHelper.getAchievementsSubtitle(this, key, value, count, achievementDate);
    }

    @Override
    protected int getTrophyImageId(String key, int value) {
        return TrophyResourceHelper.getTrophyResId(this, key, value);
    }

    protected void createSecondaryActionBar() {
        final ActionBar actionBar = getActionBar();
        // Inflating from the action bar's themed context makes the custom view take the action
        // bar's styling.
        final LayoutInflater inflater = (LayoutInflater)getActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because setCustomView below attaches it.
        View customNav = inflater.inflate(R.layout.actionbar_custom_view_done, null);
        FrameLayout doneButton = (FrameLayout)customNav.findViewById(R.id.actionbar_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        close();
		    }
		});

        TextView doneText = (TextView) customNav.findViewById(R.id.done_button_text);
        doneText.setText(R.string.profile_trophy_case);
        // Puts the done mark at the left of the label at its natural size.
        doneText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.done_mark), null, null, null);

        // The mask turns on the custom view and turns off the home icon and the title in one call.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE));
        actionBar.setCustomView(customNav);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Public entry point used by the done button; it just finishes the screen.
     */
    public void close() {
        finish();
    }
}
