/*
 * Shows the user's speed records as tappable items so one can be picked as the pace to beat. The
 * constructor does all the work: it inflates the layout, reads the profile's ordered records,
 * keeps only the "fastest" and "marathon" ones, and adds one ChallengeMeItem per kept record.
 * Tapping an item passes it to the OnSpeedSelectedListener and logs a tracking page.
 * setOnSpeedSelectedListener must be called before the first tap, because the click handler calls
 * the listener without a null check.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.challengeme.ChallengeMeItem;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RunSetupSpeedSelector extends LinearLayout {

    private static final String TAG = RunSetupSpeedSelector.class.getSimpleName();

    /**
     * Maps a record's simple name to its icon drawable. Only records that pass the constructor's
     * filter are looked up, so the "furthest" and "longest_duration" entries are never used here.
     */
    private static HashMap<String, Integer> sIcons = new HashMap<String, Integer>();

    static {
        sIcons.put("fastest_1k", R.drawable.challenge_fastest_1k);
        sIcons.put("fastest_10k", R.drawable.challenge_fastest_10k);
        sIcons.put("fastest_5k", R.drawable.challenge_fastest_5k);
        sIcons.put("fastest_mile", R.drawable.challenge_fastest_mile);
        sIcons.put("first_marathon", R.drawable.challenge_first_marathon);
        sIcons.put("furthest", R.drawable.challenge_furthest);
        sIcons.put("half_marathon", R.drawable.challenge_half_marathon);
        sIcons.put("longest_duration", R.drawable.challenge_longest_duration);
    }

    private ProfileProvider profileProvider;
    private List<Record> records;
    OnSpeedSelectedListener onSpeedSelectedListener;

    /**
     * Shared by every item the constructor adds. It forwards the tapped record first and then
     * tracks a page named from its lowercased name, e.g. a record named "Fastest 5K" is tracked as
     * "beat_record>fastest 5k".
     */
    private ChallengeMeItem.OnItemClickListener onItemClickListener = new ChallengeMeItem.OnItemClickListener() {

        @Override
        public void itemClicked(com.jalsalix.plusgps.activity.Record record) {
            onSpeedSelectedListener.onSpeedSelected(record);
            trackManager.trackPage("beat_record>" + record.getName().toLowerCase(Locale.ENGLISH));
        }
    };
    private LinearLayout activityNoRuns;
    private LinearLayout recordsHolder;
    TrackManager trackManager;

    public RunSetupSpeedSelector(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.run_setup_speed_selector, this);

        activityNoRuns = (LinearLayout) findViewById(R.id.speed_selector_noruns_layout);
        recordsHolder = (LinearLayout) findViewById(R.id.speed_selector_records_holder_layout);

        profileProvider = ProfileProvider.getInstance(context);
        trackManager = TrackManager.getInstance(context);

        // When this is null, records stays null and neither layout's visibility is changed, so the
        // view shows the inflated layout as it is.
        Collection data = profileProvider.getProfileStats().getOrderedRecords();

        if (data != null) {
            records = new ArrayList<Record>();

            for (Record record : (Collection<Record>) data) {

                // A substring test, so "fastest_5k" and "half_marathon" are kept while "furthest"
                // and "longest_duration" are dropped.
                if (record.getSimpleName().contains("fastest") || record.getSimpleName().contains("marathon")) {
                    records.add(record);
                }
            }

            if (records.size() == 0) {
                activityNoRuns.setVisibility(View.VISIBLE);
            } else {
                activityNoRuns.setVisibility(View.GONE);
                Log.w(TAG, "RECORDS SIZE " + records.size());

                for (Record record : records) {
                    com.jalsalix.plusgps.activity.Record item = new com.jalsalix.plusgps.activity.Record();

                    Resources res = getResources();
                    // Builds the title from a string resource named "challengeme_" plus the simple
                    // name, e.g. "challengeme_fastest_1k". getIdentifier returns 0 when no such
                    // resource exists, and getString(0) then throws Resources.NotFoundException,
                    // so every kept record needs a matching string.
                    item.setTitle(Utils.getFirstLetterUpperCase(res.getString(res.getIdentifier("challengeme_" + record.getSimpleName(), "string",
                            getContext().getPackageName()))));
                    // A kept record with no entry in sIcons still gets an item, just without an
                    // icon.
                    Integer iconResource = sIcons.get(record.getSimpleName());
                    if (iconResource != null) {
                        item.setIcon(iconResource);
                    }
                    item.setValue(new UnitValue(record.getUnit(), record.getValue()));
                    item.setName(record.getSimpleName());
                    item.setFullName(record.getName());

                    ChallengeMeItem challenge = new ChallengeMeItem(getContext(), item);
                    challenge.setOnItemClickListener(onItemClickListener);

                    Log.w(TAG, "RECORDS " + record.getSimpleName());

                    recordsHolder.addView(challenge);

                }

            }

        }
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener l) {
        onSpeedSelectedListener = l;
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(com.jalsalix.plusgps.activity.Record record);
    }
}
