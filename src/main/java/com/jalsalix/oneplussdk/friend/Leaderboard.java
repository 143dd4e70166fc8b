/*
 * Holds one leaderboard: its summary values come from the KeyedData property map through typed
 * getters, and its entries are a rank-sorted, read-only collection of LeaderboardUser.
 */
package com.jalsalix.oneplussdk.friend;

import com.jalsalix.oneplussdk.KeyedData;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Represents a model object for friends or friends and users details
 */
public class Leaderboard extends KeyedData {
	
	private final Collection<LeaderboardUser> users;
	
	/**
	 * The caller's list is sorted in place and then wrapped without copying. The caller sees the
	 * new order, and any later change the caller makes to that list shows through getUsers.
	 */
	public Leaderboard(Map<String, Object> properties, final List<LeaderboardUser> leaderboardUserList) {
		super(properties);
		
		//Sort list by Rank, in ascending order
		Collections.sort(leaderboardUserList, new Comparator<LeaderboardUser>() {
		    @Override
		    public int compare(LeaderboardUser leaderboardUser1, LeaderboardUser leaderboardUser2) {
		        // Sorts by rank, ascending: ranks 3, 1, 2 become 1, 2, 3. Collections.sort is
		        // stable, so users with the same rank keep their input order.
		        return new Integer(leaderboardUser1.getRank()).compareTo(leaderboardUser2.getRank());
		    }
		});
		
		this.users = Collections.unmodifiableCollection(leaderboardUserList);
	}
	
	public Collection<LeaderboardUser> getUsers(){
		return this.users;
	}
	
	/**
	 * The name is stored under the key "leaderboard", not "name".
	 */
	public String getName(){
		return getProperty("leaderboard");
	}
	
	public String getTimeScope() {
		return getProperty("timeScope");
	}
	
	public String getMetric(){
		return getProperty("metric");
	}
	
	public boolean isMultisport(){
		return getBooleanProperty("multisport");
	} 
	
	public int getPercentage(){
		return getIntegerProperty("percentage");
	}
	
	public int getNextPercentage(){
		return getIntegerProperty("nextPercentage");
	}
	
	public double getNextScore(){
		return getDoubleProperty("nextScore");
	}
	
	public String getCommunityRank(){
		return getProperty("communityRank");
	}
	
	/**
	 * Reads the key "communityAvgScore".
	 */
	public double getCommunityAveragegScore(){
		return getDoubleProperty("communityAvgScore");
	}
	
	public double getCommunityTopScore(){
		return getDoubleProperty("communityTopScore");
	}
	
	public int getCommunityCount() {
		return getIntegerProperty("communityCount");
	}
	
	public int getFriendCount() {
		return getIntegerProperty("friendCount");
	}
	
	public int getFriendRank() {
		return getIntegerProperty("friendRank");
	}
	
	
}
