/*
 * Music playback modes with fixed int codes; fromInt maps 0, 1 or 2 back to a constant and returns
 * null for any other code.
 */
package com.jalsalix.plusgps.model;

public enum MusicMode {
	NO_MUSIC(0), SHUFFLE(1), PLAYLIST(2);
	
	public static MusicMode fromInt(int musicMode)
	{
		MusicMode value = musicMode == NO_MUSIC.intValue() ? NO_MUSIC : 
			musicMode == SHUFFLE.intValue() ? SHUFFLE :
			musicMode == PLAYLIST.intValue() ? PLAYLIST : null;
		return value;
	}
	
	private int value;
	
	MusicMode(int value) {
		this.value = value;
	}
	
	public int intValue() {
		return value;
	}
	
}
