/*
 * Builds the partner list at run time from rows read through the content resolver. Only rows whose
 * DISCOVERY column is "1" are shown, sorted by PRIORITY_ORDER. Each row becomes a PartnerDetails,
 * whose name and description fill the preference and which is packed into the intent that opens
 * PartnersDetailActivity.
 */
package com.jalsalix.plusgps.preference;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.partner.model.PartnerAppContract.PartnerAppColumns;
import com.jalsalix.plusgps.partner.model.PartnerAppSample;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * The partner apps offered for discovery, in their priority order, as the partner sync stored
 * them in PartnerAppContentProvider. A row opens the partner's PartnersDetailActivity.
 */
public class PartnersPreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After re-creation the FragmentManager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PrefFragment())
                    .commit();
        }
    }

    public static class PrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TrackManager.getInstance(getActivity()).trackPage("settings>partners");

            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            // DISCOVERY is matched through a bound argument as the string "1", and rows come back
            // in ascending PRIORITY_ORDER.
            Cursor cursor = getActivity().getContentResolver().query(PartnerAppSample.CONTENT_URI, null,
                    PartnerAppColumns.DISCOVERY + " = ?", new String[]{"1"}, PartnerAppColumns.PRIORITY_ORDER);
            // A null cursor, for example when no provider answers, leaves the screen empty instead
            // of failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each column is looked up by name on every row. BRAND_COLOR is read as an int
                    // and the others as strings, which are null where the column value is null.
                    PartnersDetailActivity.PartnerDetails partnerDetails = new PartnersDetailActivity.PartnerDetails.Builder()
                            .setId(columnValue(cursor, PartnerAppColumns.APP_ID))
                            .setBrandColor(cursor.getInt(cursor.getColumnIndex(PartnerAppColumns.BRAND_COLOR)))
                            .setName(columnValue(cursor, PartnerAppColumns.APP_NAME))
                            .setInfo(columnValue(cursor, PartnerAppColumns.APP_DESCRIPTION))
                            .setIconUrl(columnValue(cursor, PartnerAppColumns.ICON_192))
                            .setAppPackage(columnValue(cursor, PartnerAppColumns.PACKAGE))
                            .setWebConnectUrl(columnValue(cursor, PartnerAppColumns.WEB_CONNECTION_URL))
                            .setWebUrl(columnValue(cursor, PartnerAppColumns.WEB_URL))
                            .build();
                    Preference partnerPreference = new Preference(getActivity());
                    partnerPreference.setTitle(partnerDetails.name);
                    partnerPreference.setSummary(partnerDetails.info);
                    // The row needs no click listener, because Android starts this intent when the
                    // preference is clicked.
                    partnerPreference.setIntent(PartnersDetailActivity.createIntent(getActivity(), partnerDetails));
                    screen.addPreference(partnerPreference);
                }
                // The cursor is closed once all rows are read; the preferences keep only the
                // copied values.
                cursor.close();
            }
            setPreferenceScreen(screen);
        }

        /**
         * Reads a string by column name. getColumnIndex gives -1 for a column missing from the
         * projection, and getString then throws.
         */
        private static String columnValue(Cursor cursor, String column) {
            return cursor.getString(cursor.getColumnIndex(column));
        }
    }
}
