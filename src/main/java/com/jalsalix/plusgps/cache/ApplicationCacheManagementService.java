/*
 * Runs the one-time cleanup of the legacy cache on the IntentService worker thread.
 * startActionLegacyCacheDelete sends an intent carrying the delete action. onHandleIntent reads a
 * flag from the "application_info" preferences, calls ApplicationCacheHelper.deleteLegacyDir only
 * while that flag is false, and then sets the flag so later intents do nothing.
 */
package com.jalsalix.plusgps.cache;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Service for application cache management
 */
public class ApplicationCacheManagementService extends IntentService {

    private static final String TAG = ApplicationCacheManagementService.class.getSimpleName();

    private static final String ACTION_DELETE_LEGACY_CACHE = "com.jalsalix.plusgps.cache.action.DELETE_LEGACY_CACHE";

    public static void startActionLegacyCacheDelete(Context context) {

        Intent intent = new Intent(context, ApplicationCacheManagementService.class);
        intent.setAction(ACTION_DELETE_LEGACY_CACHE);
        context.startService(intent);
    }

    public ApplicationCacheManagementService() {
        super("ApplicationCacheManagementService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_DELETE_LEGACY_CACHE.equals(action)) {
                SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("application_info", Context.MODE_PRIVATE);

                if (!sharedPreferences.getBoolean("application_cleaned_up_legacy_cache", false)) {
                    handleActionLegacyDelete();
                    // The flag is written only after deleteLegacyDir returns, so a run that stops
                    // partway leaves it false and the next intent repeats the cleanup.
                    sharedPreferences.edit().putBoolean("application_cleaned_up_legacy_cache", true).apply();
                }
            }

        }
    }

    /**
     * Handle action LegacyDelete on the service's worker thread.
     */
    private void handleActionLegacyDelete() {
        ApplicationCacheHelper.getInstance(getBaseContext()).deleteLegacyDir();
    }
}
