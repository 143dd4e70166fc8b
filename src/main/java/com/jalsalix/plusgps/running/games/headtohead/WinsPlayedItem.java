/*
 * Reuses the comparison row layout to show wins out of games played for both players, marking the
 * player with more wins.
 */
package com.jalsalix.plusgps.running.games.headtohead;

import android.content.Context;
import android.util.AttributeSet;

public class WinsPlayedItem extends GameHeadToHeadItem {

	public WinsPlayedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(int myWins, int myLoses, int othersWins, int othersLoses) {
		setMyValue(formatWinTotal(myWins, myLoses));
		setOpponentValue(formatWinTotal(othersWins,	othersLoses));
		// Only wins decide the marker; the totals played are ignored, so 3 of 10 beats 2 of 2.
		setWinner(myWins, othersWins);
	}

	/**
	 * The second argument is the total played, not the losses, despite the caller's naming; 3 and
	 * 5 give "3 - 5".
	 */
	private String formatWinTotal(int wins, int total) {
		return wins + " - " + total;
	}
	
}
