/*
 * Timer task whose every run forwards to the owner's fireAltTick, the alt channel's tick handler.
 */
package unnamed;

import java.util.TimerTask;

class AltPrimaryStartTask extends TimerTask {
	final TiltStabilizer owner;

	AltPrimaryStartTask(TiltStabilizer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fireAltTick();
	}
}
