/*
 * Builds one row per shoe not yet retired, showing its distance in the user's unit. A click asks
 * for confirmation. Yes removes the row, then calls RunProvider.retireShoe on a new thread,
 * because that call blocks.
 */
package com.jalsalix.plusgps.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.ShoeProvider;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.List;

/**
 * Lists the shoes in use with their distance. Retiring one, after a confirmation, marks it
 * retired on the server and in the database (RunProvider.retireShoe), so runs can no longer be
 * tagged with it.
 */
public class RetireShoePreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-creation restores the existing fragment, so it is added only the first time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PrefFragment())
                    .commit();
        }
    }

    public static class PrefFragment extends PreferenceFragment {

        private RunProvider runProvider;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept in a field for the confirmation dialog, which runs long after onCreate.
            runProvider = RunProvider.getInstance(getActivity());
            TrackManager.getInstance(getActivity()).trackPage("settings>retire_shoes");
            // Read once, so every summary on the screen uses the same unit.
            Unit distanceUnit = ProfileDao.getInstance(getActivity()).getDistanceUnit();

            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            // getShoes gives null when the query fails; the list then stays empty.
            List<Shoe> shoes = ShoeProvider.getInstance(getActivity()).getShoes();
            if (shoes != null) {
                for (final Shoe shoe : shoes) {
                    // Retired shoes are skipped, so they never appear in the list.
                    if (!shoe.isRetired()) {
                        Preference shoePreference = new Preference(getActivity());
                        shoePreference.setTitle(shoe.getName());
                        // The distance is converted to the profile's unit, rounded by
                        // Utils.roundTwoDecimals and followed by a space and the unit's name.
                        shoePreference.setSummary(Utils.roundTwoDecimals(shoe.getDistance().convertTo(distanceUnit))
                                + " " + ValueUtil.StringSource.getUnitName(getActivity(), distanceUnit));
                        shoePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Returning true marks the click as handled. The row itself is
                                // passed along so the dialog can remove that exact row.
                                confirmRetire(shoe, preference);
                                return true;
                            }
                        });
                        screen.addPreference(shoePreference);
                    }
                }
            }
            setPreferenceScreen(screen);
        }

        /**
         * The No button has no listener, so it only closes the dialog and the shoe stays listed.
         */
        private void confirmRetire(final Shoe shoe, final Preference shoePreference) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(shoe.getName())
                    .setMessage("Retire this shoe?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row disappears at once, on the UI thread, without waiting for
                            // the server call or its result.
                            getPreferenceScreen().removePreference(shoePreference);
                            // The server call blocks, so it runs off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the new thread, which is not tied to the fragment,
                                    // so it can finish after the screen is closed.
                                    runProvider.retireShoe(shoe);
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }
}
