/*
 * Lists the runs of a single day. The day arrives as milliseconds in the RUN_DATE extra and is
 * kept in a Calendar. An ActivityList fragment is put into the content frame before the query
 * starts, so the callback always has a list to fill. The database provider then loads the runs for
 * that day asynchronously. A loading dialog is shown just before the query and hidden in both the
 * success and the failure callback.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalsalix.plusgps.activity.ActivityList;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.temp.Log;

import java.util.Calendar;
import java.util.Date;

public class ActivityListActivity extends RoboSpiceFragmentActivity {

    public static final String RUN_DATE = "run_date";
    private DataBaseRunProvider dataBaseRunProvider;

    ActivityList activityList;
    private Calendar date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // With no RUN_DATE extra the value is 0, so the calendar is set to the epoch instant.
        long mills = getIntent().getLongExtra(RUN_DATE, 0);
        date = Calendar.getInstance();
        date.setTime(new Date(mills));

        // Set up the action bar.
        setupActionBar(getString(R.string.menu_activity));
        // The fragment is created here, before fetchRuns, because onResponse calls setList on this
        // field.
        activityList = new ActivityList();
        Bundle args = new Bundle();
        args.putBoolean("disable_swipe", true);
        activityList.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, activityList, "content");
        transaction.commit();

        dataBaseRunProvider = DataBaseRunProvider.getInstance(this);
        fetchRuns();
    }

    private void fetchRuns() {
        showLoadingDialog();
        // The query day is the date field set in onCreate; the listener receives the result later,
        // not during this call.
        dataBaseRunProvider.getRunsByDate(new ResultListener<Runs>() {
            @Override
            public void onResponse(Runs response) {
                activityList.setList(response.getRuns());
                hideLoadingDialog();
            }

            @Override
            public void onFailure(int errorResId) {
                // Failure only hides the dialog and logs; the list keeps whatever it already
                // showed, and errorResId is not shown to the user.
                hideLoadingDialog();
                Log.e(ActivityListActivity.class.getSimpleName(), "Error loading runs");
            }
        }, date);
    }

    /**
     * Setup the action bar
     */
    protected void setupActionBar(String title) {
        final android.app.ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.coach_actionbar_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home calls the superclass back handling directly, which is all the overridden
                // onBackPressed does too, so home and back close the screen the same way.
                super.onBackPressed();
                break;
            }
        }
        return true;
    }
}
