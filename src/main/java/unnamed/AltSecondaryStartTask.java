/*
 * Timer task whose every run calls the owner's fireAltTick, the same handler AltPrimaryStartTask
 * uses.
 */
package unnamed;

import java.util.TimerTask;

class AltSecondaryStartTask extends TimerTask {
	final TiltStabilizer owner;

	AltSecondaryStartTask(TiltStabilizer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fireAltTick();
	}
}
