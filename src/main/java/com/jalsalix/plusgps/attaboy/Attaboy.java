/*
 * Extends the default audio track with an achievement type, so one track can record which
 * achievement it announces.
 */
package com.jalsalix.plusgps.attaboy;

import com.jalsalix.plusgps.audio.DefaultAudioTrack;

public class Attaboy extends DefaultAudioTrack {
	private AttaboyType type;

	public AttaboyType getType() {
		return type;
	}

	public void setType(AttaboyType type) {
		this.type = type;
	}
}
