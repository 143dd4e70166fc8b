/*
 * Lists the profile's personal records as tappable items and starts run setup from them. Records
 * whose simple name contains "fastest" go into the speed list and all others into the endurance
 * list. onCreate binds the views and gets the provider and DAO singletons; onResume then clears
 * both lists and rebuilds them through init on every return to the screen. Tapping an item records
 * a page view and hands the record to setNextMoveIntent, which opens RunSetupActivity in run mode
 * 2 with a challenge, while onRunClick opens it in run mode 0 with a plain profile template.
 */
package com.jalsalix.plusgps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.challengeme.ChallengeMeItem;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Locale;

public class ChallengeMeActivity extends NikePlusActivity {
    private static final String TAG = ChallengeMeActivity.class.getSimpleName();
    private LinearLayout activityNoRuns;
    private LinearLayout speedLayout;
    private LinearLayout enduranceLayout;
    private Button enduranceTitle;
    private Button speedTitle;
    private List<Record> records;
    private ProfileProvider profileProvider;
    private RunProvider runProvider;

    private ProfileDao profileDao;

    private ChallengeMeItem.OnItemClickListener onItemClickListener = new ChallengeMeItem.OnItemClickListener() {
        @Override
        public void itemClicked(com.jalsalix.plusgps.activity.Record record) {
            // The stored name "furthest" is tracked as "challenge_me>farthest". Any other name is
            // lower-cased with the English locale, so the tracked page name does not change with
            // the device language.
            trackManager.trackPage("challenge_me" + ">" + ("furthest".equals(record.getName()) ? "farthest"
                    : record.getName().toLowerCase(Locale.ENGLISH)));
            setNextMoveIntent(record);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_me);
        activityNoRuns = (LinearLayout) findViewById(R.id.activity_noruns_layout);
        speedLayout = (LinearLayout) findViewById(R.id.challengeme_speed_layout);
        enduranceLayout = (LinearLayout) findViewById(R.id.challengeme_endurance_layout);
        enduranceTitle = (Button) findViewById(R.id.challengeme_endurance_title);
        speedTitle = (Button) findViewById(R.id.challengeme_speed_title);
        profileProvider = ProfileProvider.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        trackManager.trackPage("challenge_me");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init only adds items, so without this clearing each resume would add a second copy of
        // every record.
        speedLayout.removeAllViews();
        enduranceLayout.removeAllViews();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void init() {

        records = profileProvider.getProfileStats().getOrderedRecords();

        // A null or empty record list shows the no-runs layout; this branch leaves the two section
        // titles as they were.
        if (records != null && records.size() != 0) { // has achievements
            activityNoRuns.setVisibility(View.GONE);
            com.jalsalix.plusgps.activity.Record recordChallengeMe;
            Log.w(TAG, "ACHIEVEMENTS SIZE " + records.size());
            for (Record achievement : records) {
                recordChallengeMe = new com.jalsalix.plusgps.activity.Record();
                // The title and icon come from resource names built from the simple name,
                // "challengeme_<name>" and "challenge_<name>". Each simple name therefore needs a
                // matching string resource: getIdentifier returns 0 when none exists, and
                // getString(0) throws Resources.NotFoundException.
                recordChallengeMe.setTitle(Utils.getFirstLetterUpperCase(getString(getResources().getIdentifier("challengeme_"
                        + achievement.getSimpleName(), "string", getPackageName()))));
                recordChallengeMe.setIcon(getResources().getIdentifier("challenge_" + achievement.getSimpleName(), "drawable",
                        getPackageName()));
                recordChallengeMe.setValue(new UnitValue(achievement.getUnit(), achievement.getValue()));
                // The simple name is used for the tracking string, and the full name is the key
                // setNextMoveIntent uses to fetch the record again.
                recordChallengeMe.setName(achievement.getSimpleName());
                recordChallengeMe.setFullName(achievement.getName());
                ChallengeMeItem challengeMeItem = new ChallengeMeItem(this, recordChallengeMe);
                challengeMeItem.setOnItemClickListener(onItemClickListener);
                Log.w(TAG, "ACHIEVEMENT " + achievement.getSimpleName() + achievement.getSimpleName().contains("fastest"));
                // Only "fastest" decides the split: a name such as "fastest_mile" goes to speed,
                // and "furthest" goes to endurance.
                if (!achievement.getSimpleName().contains("fastest")) {
                    enduranceLayout.addView(challengeMeItem);
                } else {
                    speedLayout.addView(challengeMeItem);
                }
            }
            Log.w(TAG, "ENDURANCE LAYOUT NR CHILD " + enduranceLayout.getChildCount());
            // Each section title is shown only when its list received at least one item, so a
            // profile with only speed records hides the endurance heading.
            if (enduranceLayout.getChildCount() > 0) {
                enduranceTitle.setVisibility(View.VISIBLE);
            } else {
                enduranceTitle.setVisibility(View.GONE);
            }

            Log.w(TAG, "SPEED LAYOUT NR CHILD " + speedLayout.getChildCount());
            if (speedLayout.getChildCount() > 0) {
                speedTitle.setVisibility(View.VISIBLE);
            } else {
                speedTitle.setVisibility(View.GONE);
            }
        } else {
            activityNoRuns.setVisibility(View.VISIBLE);
        }
    }

    public void onRunClick(View view) {
        Intent intent = new Intent(this, RunSetupActivity.class);
        // Run mode 0 uses a template built from the current stats, the last run, the user's
        // distance unit and minutes as the time unit.
        intent.putExtra("runTemplate", new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider
                .getLastRun(), profileDao.getDistanceUnit(), Unit.min));
        intent.putExtra("runMode", 0);
        startActivity(intent);
    }

    final void setNextMoveIntent(com.jalsalix.plusgps.activity.Record record) {
        // The challenge is built from the record as it is now in the profile stats, looked up by
        // full name, and not from the value copied into the item when the list was built.
        RunChallenge challenge = ChallengeProvider.buildFromRecord(profileProvider.getProfileStats().getRecord(record.getFullName()));

        Log.w(TAG, "CHALLENGE PROVIDER - BUILD FROM RECORD ." + record);

        Intent intent = new Intent(this, RunSetupActivity.class);
        intent.putExtra("runMode", 2);
        intent.putExtra("runChallenge", challenge);
        intent.putExtra("runTemplate", new ChallengeRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), challenge, profileDao.getDistanceUnit(), Unit.min, true));
        startActivity(intent);
    }
}
