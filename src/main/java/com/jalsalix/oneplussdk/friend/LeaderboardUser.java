/*
 * Stores one user's leaderboard entry (name, id, rank, score, and whether it is the current user)
 * in the KeyedData map under fixed keys. The map is either built from single values or taken from
 * a given map.
 */
package com.jalsalix.oneplussdk.friend;

import com.jalsalix.oneplussdk.KeyedData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the Leaderboard Data for a user; 
 * this is "score" and the "rank" of the user
 */
public class LeaderboardUser extends KeyedData {

	private static final String KEY_RANK = "rank";
	private static final String KEY_SCORE = "score";
	private static final String KEY_NAME = "name";
	private static final String KEY_UPMID = "upmid";
	private static final String KEY_IS_ME = "isMe";

	public LeaderboardUser(String name, String upmid, int rank, int score, boolean isMe) {
		// Fills the inherited map directly instead of passing it to a superclass constructor.
		this.data = new HashMap<String, Object>();
		this.data.put(KEY_NAME, name);
		this.data.put(KEY_UPMID, upmid);
		this.data.put(KEY_RANK, rank);
		this.data.put(KEY_SCORE, score);
		this.data.put(KEY_IS_ME, isMe);
		// Swaps in a read-only view, so any later put on this entry's data fails.
		this.data = Collections.unmodifiableMap(this.data);
	}
	
	public LeaderboardUser(Map<String, Object> leaderboardUserMap) {
		super(leaderboardUserMap);
	}

	public int getRank() {
		return getIntegerProperty(KEY_RANK);
	}
	
	public String getName() {
		return getProperty(KEY_NAME);
	}
	
	@Deprecated
	public String getUpmId() {
		return getProperty(KEY_UPMID);
	}
	
	/**
	 * Reads the same "upmid" key as the deprecated getUpmId.
	 */
	public String getUserId() {
		return getProperty(KEY_UPMID);
	}
	
	public int getScore() {
		return getIntegerProperty(KEY_SCORE);
	}
	
	
	public boolean isMe() {
		// An entry built from a map may lack "isMe"; a null value there is treated as false.
		return getBooleanProperty(KEY_IS_ME) != null ? getBooleanProperty(KEY_IS_ME) : false;
	}
	
}
