/*
 * Mutable holder of a run's music settings: the mode, a chosen playlist by name and id, an
 * optional power song by name and id with a flag saying whether one is set, and a shuffle flag.
 * Until a setter is called, objects are null, ids are zero and flags are false.
 */
package com.jalsalix.plusgps.model;

import java.io.Serializable;

public class MusicOptions implements Serializable 
{
  private static final long serialVersionUID = 2477938851604960503L;	

	private MusicMode musicMode;
	private String playlistName;
	private long playlistId;
	/**
	 * Set separately from powersongName and powersongId, so a name or id can stay in place while
	 * this is false.
	 */
	private boolean hasPowersong;
	private String powersongName;
	private long powersongId;
	private boolean shuffle;
	
	public MusicMode getMusicMode() {
		return musicMode;
	}
	
	public void setMusicMode(MusicMode musicMode) {
		this.musicMode = musicMode;
	}
	
	public String getPlaylistName() {
		return playlistName;
	}
	
	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}
	
	public long getPlaylistId() {
		return playlistId;
	}
	
	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}
	
	public boolean hasPowersong() {
		return hasPowersong;
	}
	
	public void setHasPowersong(boolean hasPowersong) {
		this.hasPowersong = hasPowersong;
	}
	
	public String getPowersongName() {
		return powersongName;
	}
	
	public void setPowersongName(String powersongName) {
		this.powersongName = powersongName;
	}
	
	public long getPowersongId() {
		return powersongId;
	}
	
	public void setPowersongId(long powersongId) {
		this.powersongId = powersongId;
	}
	
	public boolean isShuffle() {
		return shuffle;
	}
	
	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}
	

}
