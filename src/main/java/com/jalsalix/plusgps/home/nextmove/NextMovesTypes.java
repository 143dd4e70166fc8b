/*
 * Maps each card kind to a string id and a NextMoveCategory. getById performs the reverse lookup
 * by scanning values() in declaration order. The string id is what cards such as
 * PerformanceNextMove pass to NextMoveItem as their card id.
 */
package com.jalsalix.plusgps.home.nextmove;

/**
 * Each NextMove type has its layout and its logic that encapsulates
 */
public enum NextMovesTypes {
	
	/*
	 *  Settings
	 */
	PROFILE_SETTINGS("settings_nextmove_stats",  NextMoveCategory.SETTINGS),
	POWERSONG_SETTINGS("settings_nextmove_powersong",  NextMoveCategory.SETTINGS),
    TOUR("settings_nextmove_tour", 	NextMoveCategory.SETTINGS),
	FACEBOOK_CONNECTED("settings_nextmove_facebook", NextMoveCategory.SETTINGS), 
	ADD_FRIENDS("settings_nextmove_addfriends",  NextMoveCategory.SETTINGS),
	ADD_MORE_FRIENDS("settings_nextmove_addmorefriends",  NextMoveCategory.SETTINGS),
	PHOTO_UPLOAD("settings_nextmove_photo",  NextMoveCategory.SETTINGS),
	ADD_SHOE("settings_nextmove_addshoe",  NextMoveCategory.SETTINGS),
	RUN_REMINDER("settings_nextmove_runreminder",  NextMoveCategory.SETTINGS),
	FRIENDS_LEADERBOARD_PRIVATE("settings_nextmove_leaderboard_private",  NextMoveCategory.SETTINGS),

	/*
	 * InformalRun
	 */
	PERFORMANCE_OVERVIEW("performance_overview", NextMoveCategory.INFORMAL),
	INVITE_FRIEND_TO_RUN("settings_nextmove_invitefriendtorun", NextMoveCategory.INFORMAL),
	
	/*
	 * Challenges
	 */
	CHALLENGE("challenge",  NextMoveCategory.CHALLENGE),
	FRIENDS_LEADERBOARD("friends_leaderboard",  NextMoveCategory.CHALLENGE),
	LEVELS("levels",  NextMoveCategory.CHALLENGE),
	
    /*
	 *  Adaptive next level
	 */
	NEXT_LEVEL("next_level",NextMoveCategory.CHALLENGE),
	
    /*
	 *  Coach cards
	 */	
	COACH_IN_PROGRESS("coach_in_progress", NextMoveCategory.COACH),
	COACH_FIRST_TIME("coach_first_time", NextMoveCategory.COACH),
	
	/*
	 * Games
	 */
	GAMES("games", NextMoveCategory.GAMES);

	/**
	 * Separate from Enum.name(), which returns the constant identifier such as
	 * PERFORMANCE_OVERVIEW; this field holds the id string such as "performance_overview".
	 */
	public String name;
	public NextMoveCategory category;
	
	/**
	 * @param name
	 * @param category
	 */
	private NextMovesTypes(String name, NextMoveCategory category) {
		this.name = name;
		this.category = category;
	}
	
	/**
	 * @param name
	 * @return the type corresponding to a name
	 */
	public static final NextMovesTypes getById(String name) {
		NextMovesTypes nextMoveType = null;
		NextMovesTypes[] types = NextMovesTypes.values();
		// Stops at the first match; an unknown id, or null (equals(null) is false), returns null,
		// so callers must check the result.
		for (int i = 0; i < types.length && nextMoveType == null; i++) {
			if (types[i].name.equals(name)) {
				nextMoveType = types[i];
			}
		}
		return nextMoveType;
	}
}
