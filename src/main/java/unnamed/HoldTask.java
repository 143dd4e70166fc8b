/*
 * One-shot timer task that ends the owner's hold window by calling stopHoldTimer.
 */
package unnamed;

import java.util.TimerTask;

class HoldTask extends TimerTask {
	final TiltStabilizer owner;

	HoldTask(TiltStabilizer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.stopHoldTimer();
	}
}
