/*
 * Timer task whose every run calls firePrimaryTick, the same handler PrimaryStartTask uses on the
 * shared primary timer.
 */
package unnamed;

import java.util.TimerTask;

class SecondaryStartTask extends TimerTask {
	final TiltStabilizer owner;

	SecondaryStartTask(TiltStabilizer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.firePrimaryTick();
	}
}
