/*
 * Pulls the partner app list from a remote service when a sync runs and stores the apps tagged
 * "running" through the partner content provider. onPerformSync checks the login, marks the sync
 * as started, sends a JSON request with a 10 second timeout, parses the reply and passes its app
 * list to savePartnerAppResponse. That method upserts one row per app, keyed on app id: it tries
 * an update on the app's URI and inserts only when no row changed. The static priorityOrder
 * counter is reset at the start of each save.
 */
package com.jalsalix.plusgps.partner.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.core.HurlClient;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.partner.PartnerAppContentProvider;
import com.jalsalix.plusgps.partner.model.PartnerAppContract.PartnerAppColumns;
import com.jalsalix.plusgps.partner.model.PartnerAppSample;
import com.jalsalix.shared.net.core.partners.v3.PartnerApp;
import com.jalsalix.shared.net.core.partners.v3.PartnerAppContract;
import com.jalsalix.shared.net.core.partners.v3.PartnerAppResponseParser;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Sync adapter implementation to facilitate the syncing of the partner data
 */
public class PartnerAppSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = PartnerAppSyncAdapter.class.getSimpleName();
    public static final String PARTNER_ID_EXTRA = "partner_id_extra";
    public static final String CATEGORY_RUNNING = "running";
    private static final String TRUE = "true";
    /**
     * Static, so every adapter instance shares it. Each save resets it to 0 and it counts up
     * across discoverable apps in list order.
     */
    private static Integer priorityOrder = 0;

    private final NslDao nslDao;

    public PartnerAppSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        nslDao = NslDao.getInstance(getContext());
    }

    public PartnerAppSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        nslDao = NslDao.getInstance(getContext());
    }

    @Override
    public void onPerformSync(Account account, final Bundle extras, final String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // Returns before onSyncStarted, so a logged-out sync writes neither the start nor the
        // complete marker and leaves syncResult untouched.
        if (!nslDao.isLoggedIn()) {
            Log.e(TAG, "Not connected/logged-in - cannot send request to Parters Service");
            return;
        }

        // Must come before the request so that the onSyncComplete call in the finally block always
        // pairs with it.
        PartnerAppContentProvider.onSyncStarted(getContext());

        // The request spec is built from the API host name, the package name, the version, the
        // access token, the default locale and the running category. The parsed response's
        // partnerApps list is then saved. Exceptions other than IOException and JSONException are
        // not caught here, but the finally block still runs.
        try {
            savePartnerAppResponse(PartnerAppResponseParser.parseResponse(HurlClient.performJsonRequest(PartnerAppContract
                    .buildGetPartnerAppsRequestSpec(NikeServiceHostConfiguration.getInstance(getContext()).get().getServerConfig().getApiHost()
                                    .getHostName(),
                            "com.jalsalix.plusgpschina",
                            "1.7.2",
                            nslDao.getAccessToken(),
                            Locale.getDefault(),
                            CATEGORY_RUNNING
                    ), 10000 /* 10 second timeout */)).partnerApps);

        } catch (IOException ex) {
            Log.d(TAG, "IO Exception");
            // Recorded in the SyncResult stats, which are reported back to the sync framework.
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, new String(ex.toString()));
        } catch (JSONException ex) {
            Log.d(TAG, "JSON Exception");
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, new String(ex.toString()));
        } finally {
            PartnerAppContentProvider.onSyncComplete(getContext());
        }
    }

    private void savePartnerAppResponse(List<PartnerApp> partnerApps) {
        priorityOrder = 0;
        //do we need to handle a null list of apps?

        ContentResolver cr = getContext().getContentResolver();
        // One ContentValues is reused for all apps; clearing it at the start of each pass keeps
        // fields of the previous app out of this row.
        ContentValues values = new ContentValues();
        for (int index = 0; index < partnerApps.size(); index++) {
            //data validation
            values.clear();

            PartnerApp partnerApp = partnerApps.get(index);
            List<String> categoryList = partnerApp.categories;
            // An app is saved only if its categories contain exactly "running". A null category
            // list means the app is skipped.
            boolean isRunningApp = false;
            try {
                if (categoryList != null) {
                    for (int categoryIndex = 0; categoryIndex < categoryList.size(); categoryIndex++) {
                        if (TextUtils.equals(categoryList.get(categoryIndex), CATEGORY_RUNNING)) {
                            isRunningApp = true;
                            break;
                        }
                    }
                }
                if (isRunningApp) {

                    // A platform counts as missing only when both of its fields are empty. For
                    // example, an empty package name with a download URL still counts as present.
                    // If the android, web or ios object is null, the NullPointerException below
                    // skips the app before anything is put or written.
                    boolean androidMissing = TextUtils.isEmpty(partnerApp.android.packageName) && TextUtils.isEmpty(partnerApp.android.url);

                    boolean webMissing = TextUtils.isEmpty(partnerApp.web.connectUrl) && TextUtils.isEmpty(partnerApp.web.url);

                    boolean iOSMissing = TextUtils.isEmpty(partnerApp.ios.appStoreId) && TextUtils.isEmpty(partnerApp.ios.url);

                    values.put(PartnerAppColumns.APP_ID, partnerApp.appId);
                    values.put(PartnerAppColumns.APP_NAME, partnerApp.name);
                    values.put(PartnerAppColumns.APP_DESCRIPTION, partnerApp.desc);
                    values.put(PartnerAppColumns.BRAND_COLOR, partnerApp.brandColor);
                    values.put(PartnerAppColumns.PACKAGE, partnerApp.android.packageName);
                    values.put(PartnerAppColumns.DOWNLOAD_URL, partnerApp.android.url);
                    values.put(PartnerAppColumns.WEB_CONNECTION_URL, partnerApp.web.connectUrl);
                    values.put(PartnerAppColumns.WEB_URL, partnerApp.web.url);
                    // Stores 1 when either the App Store id or the iOS URL is present.
                    values.put(PartnerAppColumns.IOS, (iOSMissing) ? 0 : 1);
                    values.put(PartnerAppColumns.ICON_48, partnerApp.icon48);
                    values.put(PartnerAppColumns.ICON_64, partnerApp.icon64);
                    values.put(PartnerAppColumns.ICON_96, partnerApp.icon96);
                    values.put(PartnerAppColumns.ICON_128, partnerApp.icon128);
                    values.put(PartnerAppColumns.ICON_192, partnerApp.icon192);
                    values.put(PartnerAppColumns.ICON_256, partnerApp.icon256);
                    values.put(PartnerAppColumns.ICON_512, partnerApp.icon512);
                    values.put(PartnerAppColumns.USER_CONNECTED, (partnerApp.userConnection) ? 1 : 0);

                    // When discovery is false, neither DISCOVERY nor PRIORITY_ORDER is put into
                    // the values for this row.
                    if (partnerApp.discovery) {
                        // An iOS-only app is stored as not discoverable and does not advance the
                        // counter. For example, with discoverable apps A (Android), B (iOS only)
                        // and C (web) in that order, A gets order 0, B gets null and C gets order
                        // 1.
                        if (androidMissing && webMissing && !iOSMissing) {
                            values.put(PartnerAppColumns.DISCOVERY, 0);
                            values.putNull(PartnerAppColumns.PRIORITY_ORDER);
                        } else {
                            values.put(PartnerAppColumns.DISCOVERY, 1);
                            values.put(PartnerAppColumns.PRIORITY_ORDER, priorityOrder);
                            priorityOrder++;
                        }
                    }

                    // Marks every row written in this pass as not stale.
                    values.put(PartnerAppColumns.STALE, 0);


                    // Addresses the row by appending the app id to CONTENT_URI. A null appId
                    // throws here, before any write, and the catch skips the app.
                    int updatedCount = cr.update(
                            PartnerAppSample.CONTENT_URI.buildUpon().appendPath(values.get(PartnerAppColumns.APP_ID).toString()).build(),
                            values,
                            null,
                            null);
                    // Inserts only when the update changed no row, so each app id ends up as a
                    // single row.
                    if (updatedCount <= 0) {
                        cr.insert(PartnerAppSample.CONTENT_URI, values);
                    }
                }
            } catch (NullPointerException ex) {
                // Logs the invalid entry and moves on to the next app, so one malformed entry does
                // not stop the rest of the list from being saved.
                Log.e(TAG, "NullPointerException: Partner Data is Invalid", ex);
                continue;
            }
        }
    }
}
