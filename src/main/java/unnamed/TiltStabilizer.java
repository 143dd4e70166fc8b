/*
 * Drives repeating callbacks from two java.util.Timer channels and reports state changes to a
 * TiltCommandSink. Each channel takes a three-entry delay table. startPrimary and startSecondary
 * share primaryTimer, while startAltPrimary and startAltSecondary share altTimer, and the running
 * flags tell the tick handlers which listener method to call. A timer tick runs firePrimaryTick or
 * fireAltTick. These record the tick time, clear hold, notify the listener, and step repeatState,
 * which both channels share. A start call needs a positive interval set first through
 * setPrimaryRate or setSecondaryRate, since Timer.schedule rejects a period of 0.
 */
package unnamed;

import java.util.Date;
import java.util.Timer;

public class TiltStabilizer implements TiltController {

	private static final com.telnonex.support.Logger log = com.telnonex.support.Logger.getLogger(TiltStabilizer.class);

    private boolean primaryRunning;
    private boolean secondaryRunning;
    private int rateSetting;
    private long primaryInterval;
    private long primaryStart;
    private Timer primaryTimer;
    private long rate1Delay;
    private long rate2Delay;
    private long rate3Delay;
    private long altRate1Delay;
    private long altRate2Delay;
    private long altRate3Delay;
    private TiltCommandSink listener;
    private boolean enabled;
    private boolean silent;
    private boolean hold;
    /**
     * Shared by both channels. A fresh start sets it to 1. The first tick fires and moves it to 2,
     * the second tick is swallowed and moves it to 0, and later ticks all fire.
     */
    private int repeatState;
    private boolean altPrimaryRunning;
    private boolean altSecondaryRunning;
    private int secondaryRateSetting;
    private long altInterval;
    private long altStart;
    private Timer altTimer;
    private boolean holdActive;
    private Timer holdTimer;

	/**
	 * The delay tables, hold and silent start cleared, and the controller starts disabled.
	 * resetState does not touch the delay tables, hold or silent, so they survive later enable
	 * calls.
	 */
	public TiltStabilizer(TiltCommandSink listener) {
        this.rate1Delay = 0L;
        this.rate2Delay = 0L;
        this.rate3Delay = 0L;
        this.altRate1Delay = 0L;
        this.altRate2Delay = 0L;
        this.altRate3Delay = 0L;
        this.listener = null;
        this.enabled = false;
        this.silent = false;
        this.hold = false;

		this.listener = listener;
		enabled = false;
		resetState();
	}

	/**
	 * On the false-to-true change only, clears timers and rates, then pushes the current silent,
	 * hold and both rates so the listener starts in sync.
	 */
	@Override
	public void enable() {
		if (isEnabled() == false) {
			resetState();
			enabled = true;
			listener.onSilentChange(isSilent());
			listener.onHoldChange(isHold());
			listener.onPrimaryRateChange(rateSetting);
			listener.onSecondaryRateChange(secondaryRateSetting);
		}
	}

	/**
	 * Stops both channel timers and the hold timer. Rates and flags stay until the next enable.
	 */
	@Override
	public void disable() {
		if (isEnabled() == true) {
			enabled = false;
			shutdown();
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean setPrimaryDelays(long rate1, long rate2, long rate3) {
		rate1Delay = rate1;
		rate2Delay = rate2;
		rate3Delay = rate3;

		return true;
	}

	@Override
	public boolean setSecondaryDelays(long rate1, long rate2, long rate3) {
		altRate1Delay = rate1;
		altRate2Delay = rate2;
		altRate3Delay = rate3;

		return true;
	}

	/**
	 * When the channel was already running, the new timer waits out the rest of the current
	 * interval, so a restart does not add a tick. Otherwise it fires at once with repeatState 1.
	 */
	@Override
	public void startPrimary() {
		if (isEnabled()) {
			long delay = 0;
			synchronized (this) {
                boolean wasAlreadyRunning = isPrimaryRunning();
				stopPrimaryTimer();
				if (wasAlreadyRunning)
					delay = remainingDelay(primaryStart, primaryInterval);
				else
					repeatState = 1;

				primaryTimer = new Timer();
				primaryTimer.schedule(new PrimaryStartTask(this), delay,
						primaryInterval);
				primaryRunning = true;
			}
		}
	}

	@Override
	public void startSecondary() {
		if (isEnabled()) {
			long delay = 0;
			synchronized (this) {
                boolean wasAlreadyRunning = isSecondaryRunning();
				// Stops primaryTimer whatever mode it is in, so starting secondary replaces a
				// running primary and shares primaryStart and primaryInterval with it.
				stopPrimaryTimer();

				if (wasAlreadyRunning)
					delay = remainingDelay(primaryStart, primaryInterval);
				else
					repeatState = 1;

				primaryTimer = new Timer();
				primaryTimer.schedule(new SecondaryStartTask(this), delay,
						primaryInterval);
				secondaryRunning = true;
			}
		}
	}

	@Override
	public void stopPrimaryTimer() {
		synchronized (this) {
			primaryRunning = false;
			secondaryRunning = false;
			repeatState = 0;
			if (primaryTimer != null) {
				primaryTimer.cancel();
				primaryTimer = null;
			}
		}
	}

	/**
	 * Only changes the interval used by the next start call; a running timer keeps its period.
	 * Rate values outside 0..3 use the rate-1 delay. The reported rate is negated while primary
	 * runs, so rate 2 reports -2, and rate 2 reports 2 while secondary runs. With neither running,
	 * only rate 0 is reported.
	 */
	@Override
	public void setPrimaryRate(int rate) {
		synchronized (this) {
			switch (rate) {
			case 0:
				primaryInterval = 0;
				break;
			case 1:
				primaryInterval = rate1Delay;
				break;
			case 2:
				primaryInterval = rate2Delay;
				break;
			case 3:
				primaryInterval = rate3Delay;
				break;
			default:
				primaryInterval = rate1Delay;
				break;
			}
		}

		if (isEnabled()) {
			if (isPrimaryRunning()) {
				this.rateSetting = rate * (-1);
				listener.onPrimaryRateChange(rateSetting);
			} else if (isSecondaryRunning()) {
				this.rateSetting = rate;
				listener.onPrimaryRateChange(rateSetting);
			} else {
				if (rate == 0) {
					this.rateSetting = rate;
					listener.onPrimaryRateChange(rateSetting);
				}
			}
		}
	}

	@Override
	public void startAltPrimary() {
		if (isEnabled()) {
			long delay = 0;
			synchronized (this) {
                boolean wasAlreadyRunning = isAltPrimaryRunning();
				stopAltTimer();
				if (wasAlreadyRunning)
					delay = remainingDelay(altStart, altInterval);
				else
					repeatState = 1;

				altTimer = new Timer();
				altTimer.schedule(new AltPrimaryStartTask(this), delay,
						altInterval);
				altPrimaryRunning = true;
			}
		}
	}

	@Override
	public void startAltSecondary() {
		if (isEnabled()) {
			long delay = 0;
			synchronized (this) {
                boolean wasRunning = isAltSecondaryRunning();
				stopAltTimer();
				if (wasRunning)
					delay = remainingDelay(altStart, altInterval);
				else
					repeatState = 1;

				altTimer = new Timer();
				altTimer.schedule(new AltSecondaryStartTask(this), delay,
						altInterval);
				altSecondaryRunning = true;
			}
		}
	}

	@Override
	public void stopAltTimer() {
		synchronized (this) {
			altPrimaryRunning = false;
			altSecondaryRunning = false;
			repeatState = 0;
			if (altTimer != null) {
				altTimer.cancel();
				altTimer = null;
			}
		}
	}

	@Override
	public void setSecondaryRate(int rate) {
		synchronized (this) {
			switch (rate) {
			case 0:
				altInterval = 0;
				break;
			case 1:
				altInterval = altRate1Delay;
				break;
			case 2:
				altInterval = altRate2Delay;
				break;
			case 3:
				altInterval = altRate3Delay;
				break;
			default:
				altInterval = altRate1Delay;
				break;
			}
		}

		if (isEnabled()) {
			if (isAltPrimaryRunning()) {
				this.secondaryRateSetting = rate * (-1);
				listener.onSecondaryRateChange(secondaryRateSetting);
			} else if (isAltSecondaryRunning()) {
				this.secondaryRateSetting = rate;
				listener.onSecondaryRateChange(secondaryRateSetting);
			} else {
				if (rate == 0) {
					this.secondaryRateSetting = rate;
					listener.onSecondaryRateChange(secondaryRateSetting);
				}
			}
		}
	}

	/**
	 * Stops both channels and resets repeatState, but leaves the hold timer alone. shutdown
	 * handles that separately.
	 */
	public synchronized void stopAll() {
		stopPrimaryTimer();
		stopAltTimer();
	}

	@Override
	public boolean isRunning() {
		return isPrimaryRunning() || isSecondaryRunning()
				|| isAltSecondaryRunning() || isAltPrimaryRunning();
	}

	/**
	 * Notifies only on a real change while enabled. Turning hold on starts the hold window, during
	 * which ticks are not reported. Turning it off leaves any running hold window to expire on its
	 * own.
	 */
	@Override
	public void setHold(boolean hold) {
		boolean oldHold = this.hold;

		this.hold = hold;

		if (isEnabled() && oldHold != hold) {
			if (hold)
				startHoldTimer();

			listener.onHoldChange(hold);
		}
	}

	@Override
	public void setSilent(boolean silent) {
		boolean silentOld = isSilent();
		this.silent = silent;
		if (isEnabled() && silentOld != silent) {
			listener.onSilentChange(silent);
		}
	}

	/*
	 * **************internal utility methods
	 */
	boolean isPrimaryRunning() {
		return primaryRunning;
	}

	boolean isSecondaryRunning() {
		return secondaryRunning;
	}

	boolean isAltSecondaryRunning() {
		return altSecondaryRunning;
	}

	boolean isAltPrimaryRunning() {
		return altPrimaryRunning;
	}

	boolean isHold() {
		return hold;
	}

	boolean isSilent() {
		return silent;
	}

	/**
	 * Timers are only nulled here, not cancelled. enable calls this only after disable has
	 * cancelled them, and the constructor calls it before any exist.
	 */
	private void resetState() {
		primaryRunning = false;
		secondaryRunning = false;
		rateSetting = 0;
		primaryInterval = 0;
		primaryStart = 0;
		primaryTimer = null;
		repeatState = 0; // None.

		altPrimaryRunning = false;
		altSecondaryRunning = false;
		secondaryRateSetting = 0;
		altInterval = 0;
		altStart = 0;
		altTimer = null;

		holdActive = false;
		holdTimer = null;
	}

	/*
	 * while this timer runs, timer ticks neither clear the hold flag nor
	 * notify the listener
	 */
	private void startHoldTimer() {
		// Cancels any earlier window so it cannot end the new one early. The window then lasts one
		// TiltNRollConfig.sampleIntervalMs delay.
		stopHoldTimer();
		holdActive = true;
		holdTimer = new Timer();
		holdTimer.schedule(new HoldTask(this), TiltNRollConfig.sampleIntervalMs);
	}

	final void stopHoldTimer() {
		holdActive = false;
		if (holdTimer != null) {
			holdTimer.cancel();
			holdTimer = null;
		}
	}

	/*
	 * called to fire the primary rate action on each timer tick
	 */
	final void firePrimaryTick() {
		// Inside a hold window the tick is not reported, but repeatState still advances. The
		// setHold(false) call notifies onHoldChange only when hold was on. primaryStart is what
		// remainingDelay measures from.
		if (isEnabled()) {
			if (!holdActive) {
				setHold(false);
				primaryStart = (new Date()).getTime();

				if (repeatState != 2) {
					if (primaryRunning) {
						listener.onPrimaryRepeat();
					} else if (secondaryRunning) {
						listener.onSecondaryRepeat();
					}
				}
			}
			// This step runs even inside a hold window, so a swallowed second tick can fall within
			// the window.
			if (repeatState == 2)
				repeatState = 0;
			else if (repeatState == 1)
				repeatState = 2;
		}
	}

	/*
	 * called to fire the secondary action on each timer tick
	 */
	final void fireAltTick() {
		// Mirrors firePrimaryTick for the alt timer, but checks altSecondaryRunning before
		// altPrimaryRunning. It shares the same repeatState.
		if (isEnabled()) {
			if (!holdActive) {
				setHold(false);
				altStart = (new Date()).getTime();

				if (repeatState != 2) {
					if (altSecondaryRunning) {
						listener.onAltSecondaryRepeat();
					} else if (altPrimaryRunning) {
						listener.onAltPrimaryRepeat();
					}
				}
			}
			if (repeatState == 2)
				repeatState = 0;
			else if (repeatState == 1)
				repeatState = 2;
		}
	}

	private void shutdown() {
		stopAll();
		stopHoldTimer();
	}

	/**
	 * Returns the part of the interval not yet used since the last tick. Example: last tick at
	 * 1000 ms, interval 500, now 1300 gives 200. Before any tick, timerStart is 0 and the result
	 * is 0, so the new timer fires at once.
	 */
	private long remainingDelay(long timerStart, long interval) {
		long returnVal = 0;
		Date now = new Date();
		long elapsed = 0;
		if (timerStart > 0) {
			elapsed = now.getTime() - timerStart;
			if (elapsed < interval)
				returnVal = interval - elapsed;
		}
		return returnVal;
	}
}
