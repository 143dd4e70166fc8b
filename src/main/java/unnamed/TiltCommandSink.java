/*
 * Callbacks for a controller's timer tick repeats and for reports of rate, hold and silent
 * changes.
 */
package unnamed;

public interface TiltCommandSink {

    void onPrimaryRepeat();

    void onPrimaryRateChange(int rate);

    void onHoldChange(boolean hold);

    void onSecondaryRepeat();

    void onSilentChange(boolean silent);

    void onSecondaryRateChange(int rate);

    void onAltSecondaryRepeat();

    void onAltPrimaryRepeat();
}
