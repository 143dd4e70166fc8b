/*
 * Timer task whose every run calls the owner's firePrimaryTick on the primary timer's thread.
 */
package unnamed;

import java.util.TimerTask;

class PrimaryStartTask extends TimerTask {
	final TiltStabilizer owner;

	PrimaryStartTask(TiltStabilizer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.firePrimaryTick();
	}
}
