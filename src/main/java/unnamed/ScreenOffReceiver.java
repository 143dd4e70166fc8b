/*
 * On each screen-off broadcast, keeps a Watchdog running for the owning sensor: claimRetry extends
 * a live one, and otherwise a new thread replaces it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOffReceiver extends BroadcastReceiver {
    final AccelerometerSensor owner;

    ScreenOffReceiver(final AccelerometerSensor owner1) {
        this.owner = owner1;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.owner.watchdog == null || !this.owner.watchdog.claimRetry()) {
            this.owner.watchdog = this.owner.new Watchdog();
            this.owner.watchdog.start();
        }
    }
}
