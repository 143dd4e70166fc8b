package com.jalsalix.plusgps.partner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalsalix.plusgps.partner.sync.PartnerAppSyncAdapter;
import com.jalsalix.temp.Log;

/**
 * This is the service class that is called when the app needs to perform a sync of the PartnerApp data.  Then the
 * SyncAdapter will be called.
 */
public class PartnerAppService extends Service {

    /**
     * One adapter is shared by every instance of this service. The lock ensures it is built only
     * once, even if onCreate runs more than once.
     */
    private static PartnerAppSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Partner App Service", "Started");
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new PartnerAppSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter is set by this point.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
