/*
 * Holds one pending voice-over cue: the text spoken once a run passes its trigger point, in meters
 * or seconds depending on which list holds it, plus a goal-based flag.
 */
package com.jalsalix.plusgps.voice.engine.ios;

class VoiceOverTrigger	{
    private final String voiceOverString;
    private final float triggerPoint;
    /**
     * Starts false; only setGoalBased changes it.
     */
    private boolean goalBased;

    public VoiceOverTrigger(final String voiceOverString, final float triggerPoint) {
        this.voiceOverString = voiceOverString;
        this.triggerPoint	= triggerPoint;
        this.goalBased		= false;
    }

	public String getVoiceOverString() {
		return this.voiceOverString;
	}

	public float getTriggerPoint() {
		return this.triggerPoint;
	}

	public boolean isGoalBased() {
		return this.goalBased;
	}

	public void setGoalBased(final boolean goalBased) {
		this.goalBased = goalBased;
	}

	@Override
	public String toString() {
		return String.format("%s: triggerPoint: %f voiceOverString: %s", this.getClass().getCanonicalName(),
				this.triggerPoint, this.voiceOverString);
	}
}
