/*
 * Control contract for enabling a repeating controller, loading three delays per channel, picking
 * rates, toggling hold and silent, and starting or stopping two timer channels. Each channel can
 * be started in one of two modes.
 */
package unnamed;

public interface TiltController {

    void enable();

    void setPrimaryRate(int rate);

    void setHold(boolean hold);

    boolean isEnabled();

    boolean setPrimaryDelays(long rate1Delay, long rate2Delay, long rate3Delay);

    void disable();

    void setSecondaryRate(int rate);

    void setSilent(boolean silent);

    boolean isRunning();

    boolean setSecondaryDelays(long rate1Delay, long rate2Delay, long rate3Delay);

    void startPrimary();

    void startSecondary();

    void stopPrimaryTimer();

    void startAltPrimary();

    void startAltSecondary();

    void stopAltTimer();
}
