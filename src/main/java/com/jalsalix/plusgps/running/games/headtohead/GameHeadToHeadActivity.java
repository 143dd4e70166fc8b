/*
 * Shows a head-to-head comparison between the current player and one opponent in a game. onCreate
 * builds the helpers, finds the five row views in the layout, reads the game and both GameUser
 * objects from the launching intent's extras, and then calls update once to fill every row. update
 * feeds names and avatars to the two user rows, daily distances to the two distance rows, and win
 * counts to the wins row. The menu offers a shortcut to the opponent's profile, whose activity
 * class is resolved at run time from manifest meta-data.
 */
package com.jalsalix.plusgps.running.games.headtohead;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;

/**
 * Both GameUser fields must be present in the intent extras before onCreate reaches update,
 * because update dereferences them without a null check.
 */
public class GameHeadToHeadActivity extends Activity {
		
	protected ValueUtil valueUtil;

	public static final String EXTRA_GAME = "extra_game";
	public static final String EXTRA_OPPONENT = "extra_opponent";
	public static final String EXTRA_ME = "extra_me";
	
	private GameUser opponent;
	private GameUser me;
	private Game game;
	private ProfileDao settings;
	private TrackManager trackManager;
	
	private GameHeadToHeadUserItem myUserItem;
	private GameHeadToHeadUserItem opponentUserItem;
	private GameHeadToHeadItem avgDayItem;
	private GameHeadToHeadItem bestDayItem;
	private WinsPlayedItem winsPlayedItem;
	
	
	@Override
	protected void onCreate(Bundle inState) {
		// The helpers are created before super.onCreate and the layout, so they already exist when
		// update runs at the end of onCreate.
		valueUtil = new ValueUtil(this);
		settings = ProfileDao.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		
		
		super.onCreate(inState);
		setContentView(R.layout.game_head_to_head);
		myUserItem = (GameHeadToHeadUserItem) findViewById(R.id.user_item_me);
		opponentUserItem = (GameHeadToHeadUserItem) findViewById(R.id.user_item_opponent);
		avgDayItem = (GameHeadToHeadItem) findViewById(R.id.item_avgday);
		bestDayItem = (GameHeadToHeadItem) findViewById(R.id.item_bestday);
		winsPlayedItem = (WinsPlayedItem) findViewById(R.id.item_winsplayed);
		// The game, opponent and me values are only ever set here, from serialized extras under
		// the three EXTRA_ keys; a caller must put all of them.
		if (getIntent() != null) {
			game = (Game) getIntent().getExtras().getSerializable(EXTRA_GAME);
			opponent = (GameUser) getIntent().getExtras().getSerializable(EXTRA_OPPONENT);
			me = (GameUser) getIntent().getExtras().getSerializable(EXTRA_ME);
		}
		
		trackManager.trackPage("challenges>view>head to head");
		createActionbar();
		// update runs once per creation, so the screen shows the values as they were when the
		// activity was launched.
		update(me, opponent);
	}
	
	@SuppressWarnings("deprecation")
	private void createActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.menu_games);
		actionBar.setTitle(R.string.games_head_to_head);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.games_head_to_head_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home/up button closes this screen and returns to whatever is below it in the task.
		if (item.getItemId() == android.R.id.home) {
	    	finish();
        } else if (item.getItemId() == R.id.menu_head_to_head_profile) {
        	// This uses the opponent read in onCreate; the profile shown is that player's
        	// UserContact.
        	goToOpponentProfile(opponent.getUser());
        } else {
        	result = super.onOptionsItemSelected(item);
        }
		return result;
	}
	
	protected void goToOpponentProfile(UserContact user) {
		try {
			// The profile activity class is configured in this activity's manifest meta-data
			Class friendProfileClass = Class.forName("com.jalsalix.plusgps" + this
					.getPackageManager()
					.getActivityInfo(new ComponentName(this, GameHeadToHeadActivity.class), PackageManager.GET_META_DATA).metaData.getString("profile.classname"));
			// The meta-data value is appended straight after "com.jalsalix.plusgps", so it must carry
			// its own leading dot.
			Intent friendViewProfileIntent = new Intent(this,
					friendProfileClass);
			// The UserContact is cast to Parcelable for the extra, so the object passed in must
			// implement Parcelable or the cast throws ClassCastException.
			friendViewProfileIntent.putExtra(
					"extra_friend", (Parcelable) user);
			// The receiving activity gets this screen's fully qualified class name under
			// PARENT_ACTIVITY.
			friendViewProfileIntent.putExtra("PARENT_ACTIVITY", GameHeadToHeadActivity.class
					.getName());
			this.startActivity(friendViewProfileIntent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void update(GameUser me, GameUser opponent) {
		UserContact user = me.getUser();
		myUserItem.update(getResources().getString(R.string.games_h2h_you), user.getAvatarUrl());
		user = opponent.getUser();
		opponentUserItem.update(user.getAppDisplayName(true), user.getAvatarUrl());
		// Every distance row is shown in the user's chosen distance unit, while the raw values
		// below are built in km and converted later by GameHeadToHeadItem.
		Unit unit = settings.getDistanceUnit();
		
		// A missing average counts as 0 km, so a player with no data shows zero, and the other
		// player wins the row if their value is positive.
		UnitValue myAverage = new UnitValue(Unit.km, 0);
		if (me.getAverageDailyDistance() != null) {
			myAverage.value = me.getAverageDailyDistance();
		}
		
		UnitValue otherAverage = new UnitValue(Unit.km, 0);
		if (opponent.getAverageDailyDistance() != null) {
			otherAverage.value = opponent.getAverageDailyDistance();
		}
		
		avgDayItem.update(myAverage, otherAverage, valueUtil, unit);
		
		// Record daily distances use the same rule: null becomes 0 km before conversion.
		UnitValue myMax = new UnitValue(Unit.km, 0);
		if (me.getRecordDailyDistance() != null) {
			myMax.value = me.getRecordDailyDistance();
		}
		UnitValue otherMax = new UnitValue(Unit.km, 0);
		if (opponent.getRecordDailyDistance() != null) {
			otherMax.value = opponent.getRecordDailyDistance();
		}
		bestDayItem.update(myMax, otherMax, valueUtil, unit);
		// The second and fourth arguments are totals played, wins plus losses; for example 3 wins
		// and 2 losses display as "3 - 5".
		winsPlayedItem.update(me.getWins(), me.getWins() + me.getLoses(), opponent.getWins(), opponent.getWins() + opponent.getLoses());
	}

	@Override
	public void onStart() {
		super.onStart();
		NikeUrbanAirshipAnalyticsHelper.activityStarted(this); // Event based data collection.
	}
	
	@Override
	   public void onStop (){
           super.onStop();
           NikeUrbanAirshipAnalyticsHelper.activityStopped(this); // Event based data collection.
	}	
	
}
