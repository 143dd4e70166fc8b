package unnamed;

/**
 * Drives two repeating timers (primary/secondary and alt), their rates, and the hold and silent
 * flags.
 */
public interface TiltController {

    void enable();

    void setPrimaryRate(int paramInt);

    void setHold(boolean paramBoolean);

    boolean isEnabled();

    /**
     * Sets the delays that rates 1 to 3 select in setPrimaryRate.
     */
    boolean setPrimaryDelays(long paramLong1, long paramLong2, long paramLong3);

    void disable();

    void setSecondaryRate(int paramInt);

    void setSilent(boolean paramBoolean);

    boolean isRunning();

    boolean setSecondaryDelays(long paramLong1, long paramLong2, long paramLong3);

    void startPrimary();

    void startSecondary();

    void stopPrimaryTimer();

    void startAltPrimary();

    void startAltSecondary();

    void stopAltTimer();
}
