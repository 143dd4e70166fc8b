package unnamed;

/**
 * Receives repeat ticks and state changes from TiltStabilizer.
 */
public interface TiltCommandSink {

    void onPrimaryRepeat();

    void onPrimaryRateChange(int paramInt);

    void onHoldChange(boolean paramBoolean);

    void onSecondaryRepeat();

    void onSilentChange(boolean paramBoolean);

    void onSecondaryRateChange(int paramInt);

    void onAltSecondaryRepeat();

    void onAltPrimaryRepeat();
}
