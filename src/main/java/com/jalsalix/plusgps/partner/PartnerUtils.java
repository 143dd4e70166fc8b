/*
 * Asks the sync framework to run an immediate sync for the partner provider authority on the app's
 * account. Before the request, the account is marked syncable and set to sync automatically. The
 * method returns true only when an account existed and the request was made, which does not mean
 * the sync has finished.
 */
package com.jalsalix.plusgps.partner;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalsalix.plusgps.account.AccountUtils;

public class PartnerUtils {
    private static final String TAG = PartnerUtils.class.getSimpleName();

    public static boolean updateAvailablePartnersList(Context context) {
        // call require sync
        boolean rtn;
        Account account = AccountUtils.getAccount(context);
        if(account != null) {
            Bundle settingsBundle = new Bundle();
            // MANUAL makes the request ignore the user's auto-sync setting and any backoff, and
            // EXPEDITED moves it to the front of the sync queue.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            ContentResolver.setIsSyncable(account, "com.jalsalix.plusgpschina.partner.model.provider", 1);
            ContentResolver.setSyncAutomatically(account, "com.jalsalix.plusgpschina.partner.model.provider", true);
            ContentResolver.requestSync(
                    account,
                    "com.jalsalix.plusgpschina.partner.model.provider",
                    settingsBundle);
            rtn = true;
        }
        else {
            // Without an account nothing is changed and no sync is requested.
            Log.d(TAG, "No Account Available");
            rtn = false;
        }

        return rtn;
    }
}
