/*
 * Shows an invitation to join a game and lets the user accept or decline it. onCreate resolves the
 * game from a serialized extra or, failing that, from the database by id. It then fills the title
 * with the inviter's name, the game name, the duration and target, the list of invited or
 * confirmed players and the start time. The custom action bar's done and discard buttons, plus the
 * rules button, all go to onClick. Accept goes straight to the server; decline first asks through
 * a confirmation dialog. Either request shows a loading dialog and closes the screen on success.
 */
package com.jalsalix.plusgps.running.games.invite;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.activity.RoboSpiceActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.rules.GamesRulesActivity;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.List;
import java.util.Locale;

public class GamesInviteActivity extends RoboSpiceActivity implements View.OnClickListener {
	public static final String EXTRA_GAME = "extra_game";
	public static final String EXTRA_GAME_ID = "extra_game_id";
	public static final String EXTRA_INVITER = "extra_inviter";
	
	private Button viewRulesBtn;
	private AlertDialog.Builder declineInviteDialog;
	private TextView title;
	private NumericTextView gameInfo;
	private TextView startTime;

	private UserContact inviter;
	private Game game;

	private GamesProvider gamesProvider;
	private UserFriendsProvider friendsProvider;
	protected ProfileDao settings;
	protected ValueUtil valueUtil;
	TrackManager trackManager;

	TextView gameName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = ProfileDao.getInstance(this);
		valueUtil = new ValueUtil(this);
		
		gamesProvider = GamesProvider.getInstance(this);
		friendsProvider = UserFriendsProvider.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		
		setContentView(R.layout.games_invite_activity);

		Intent intent = getIntent();
		if (intent != null) {
			game = (Game)intent.getSerializableExtra(EXTRA_GAME);
			String gameId = intent.getStringExtra(EXTRA_GAME_ID);
			inviter = (UserContact) intent.getParcelableExtra(EXTRA_INVITER);
			
			// A serialized game wins over the id; the database lookup runs only when no game
			// object was passed.
			if ((game == null) && (gameId != null)) {
				game = gamesProvider.getGameFromDB(gameId);
			}
		}
		
		// * * * * * * * * * * * * * * * * * * * * * * 
		// Action bar setup
		// * * * * * * * * * * * * * * * * * * * * * * 
		ActionBar actionBar = getActionBar();
		LayoutInflater inflator = (LayoutInflater) actionBar.getThemedContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View customActionbarView = inflator.inflate(R.layout.actionbar_done_discard, null);
		customActionbarView.findViewById(R.id.actionbar_done).setOnClickListener(this);
		customActionbarView.findViewById(R.id.actionbar_discard).setOnClickListener(this);

		((TextView)customActionbarView.findViewById(R.id.done_button_text)).setText(
				R.string.games_invite_activity_accept);
		((TextView)customActionbarView.findViewById(R.id.discard_button_text)).setText(
				R.string.games_invite_activity_decline);
		
		// Only the custom view is shown; the home icon and title are hidden because the accept and
		// decline buttons take the whole bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionbarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// The dialog builder is made once here and reused; onClick calls show on it each time
		// decline is tapped.
		createDeclineInviteDialog();
		
		
		// * * * * * * * * * * * * * * * * * * * * * * 
		// Title
		// * * * * * * * * * * * * * * * * * * * * * * 
		title = (TextView) findViewById(R.id.invite_title);
		// Without an inviter the title is formatted with an empty name instead of failing.
		String inviterName = "";
		if (inviter != null) {
			inviterName = inviter.getAppDisplayName(true);
		}
		title.setText(getResources().getString(R.string.games_invite_activity_title, inviterName));
		
		
		// * * * * * * * * * * * * * * * * * * * * * * 
		// Game name
		// * * * * * * * * * * * * * * * * * * * * * * 
		gameName = (TextView) findViewById(R.id.invite_game_name);
		String gName = "";
		if (game != null) {
			gName = game.getName();
		}
		gameName.setText(gName.toUpperCase(Locale.US));
		// On each layout pass where the name wraps past one line, the text shrinks by 10%. For
		// example, 40px becomes 36px, and the resize triggers another layout, so it keeps
		// shrinking until it fits on one line.
		gameName.getViewTreeObserver().addOnGlobalLayoutListener(
			       new ViewTreeObserver.OnGlobalLayoutListener() { 
			            public void onGlobalLayout() {
			            	if ((gameName != null) && (gameName.getLineCount() > 1)) {
			            		gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (gameName.getTextSize() * 0.90));
			            	}
			            }
	    });
		
		
		// * * * * * * * * * * * * * * * * * * * * * * 
		// Game info
		// * * * * * * * * * * * * * * * * * * * * * * 
		gameInfo = (NumericTextView) findViewById(R.id.invite_game_info);
		String duration = "";
		String target = "";
		
		if (game != null) {
			if ((game.getEndTime() != null) && (game.getStartTime() != null)) {
				// The duration is the game's length in milliseconds, end minus start, formatted
				// through GamesUtil.
				duration = GamesUtil.getFormattedTimeFrame(game.getEndTime().getTime() - game.getStartTime().getTime(), this, R.string.games_banner_time_remaining);
			}
			
			UnitValue targetValue = game.getTargetUnitValue();
			if (targetValue != null) {
				// The target is converted to the user's distance unit and shown with one decimal
				// place.
				UnitValue distance = new UnitValue(settings.getDistanceUnit(), targetValue.convertTo(settings.getDistanceUnit()));
				target = valueUtil.format(distance, true, 1, false);
			}
		}
		
		// Either part may be empty, so a game with no times and no target shows just " / ".
		gameInfo.setText(duration + " / " + target);
		
		LinearLayout opponentHolder = (LinearLayout) findViewById(R.id.games_invite_opponent_holder);
		if (game != null) {
			List<GameUser> players = game.getPlayers();
			if (players != null) {
				for (GameUser player : players) {
					// Only players with a user who are pending confirmation or confirmed are
					// listed; players in any other state are skipped.
					if ((player.getUser() != null) && ((player.getGameUserStatus() == GameUserStatus.CONFIRMATION_PENDING) || (player.getGameUserStatus() == GameUserStatus.CONFIRMED))) {
						GamesInviteOpponentItem item = new GamesInviteOpponentItem(
								this, null);
						
						item.update(player.getUser().getAppDisplayName(true), player.getUser().getAvatarUrl());
						
						opponentHolder.addView(item);
					}
				}
			}
		}
				
		
		// Pending subtitle with start time
		startTime = (TextView) findViewById(R.id.invite_start_time);
		String startTimeString = "";

		if ((game != null) && (game.getStartTime() != null)) {
			startTimeString = GamesUtil.getFormattedGameStartTime(this, game.getStartTime().getTime());
		}
		
		// With no start time, the subtitle is formatted with an empty string.
		startTime.setText(getResources().getString(R.string.games_invite_pending_subtitle, startTimeString));

		
		// View rules btn
		viewRulesBtn = (Button) findViewById(R.id.invite_view_rules_btn);
		viewRulesBtn.setOnClickListener(this);
		
		trackManager.trackPage("challenges>invitation");
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.actionbar_done) {
			trackManager.trackLink("challenges>invitation>accept", "r.challengeaccept", "challenge accept");
			acceptInvite();
		} else if (id == R.id.actionbar_discard) {
			// Declining always passes through the confirmation dialog; only its OK button calls
			// declineInvite.
			if (null != declineInviteDialog) {
				declineInviteDialog.show();
			}
		} else if (id == R.id.invite_view_rules_btn) {
			trackManager.trackLink("challenges>invitation>rules");
			
			Intent intent = new Intent(this, GamesRulesActivity.class);
			startActivity(intent);
		}
	}

	private void createDeclineInviteDialog() {
		declineInviteDialog = new AlertDialog.Builder(this);
		declineInviteDialog.setTitle(R.string.games_invite_activity_decline_confirmation);
		declineInviteDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						trackManager.trackLink("challenges>invitation>decline", "r.challengedecline", "challenge decline");
						declineInvite();
					}
				});
		declineInviteDialog.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		declineInviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		declineInviteDialog.setCancelable(true);
	}

	
	/**
	 * A null game cannot be accepted and only shows the error toast. Otherwise the loading dialog
	 * stays up until the callback, which hides it and either finishes the screen or shows the
	 * error.
	 */
	private void acceptInvite() {
		if (game == null) {
			showInviteErrorMessage();
			return;
		}
		showLoadingDialog();

		GameUser user = getCurrentUser();
		
		gamesProvider.acceptInvite(game, user, spiceManager, new ResultListener<GameUser>() {
			
			@Override
			public void onFailure(Exception e) {
				hideLoadingDialog();
				showInviteErrorMessage();
			}
			
			@Override
			public void onResponse(GameUser user, HitType hitType) {
				hideLoadingDialog();
				finish();
			}
		});
		
	}
	
	/**
	 * Mirrors acceptInvite with the same null check, loading dialog and callbacks, but sends a
	 * decline request.
	 */
	final void declineInvite() {
		if (game == null) {
			showInviteErrorMessage();
			return;
		}
		showLoadingDialog();
		
		GameUser user = getCurrentUser();
		
		gamesProvider.declineInvite(game, user, spiceManager, new ResultListener<GameUser>() {
			
			@Override
			public void onFailure(Exception e) {
				hideLoadingDialog();
				showInviteErrorMessage();
			}
			
			@Override
			public void onResponse(GameUser user, HitType hitType) {
				hideLoadingDialog();
				finish();
			}
		});
		
	}
	
	final void showInviteErrorMessage() {
		showToast(getResources().getString(R.string.games_invite_activity_invite_error));
	}
	
	@SuppressWarnings("unused")
	private void showGameCanceledErrorMessage() {
		showToast(getResources().getString(R.string.games_invite_activity_cancel_error));
	}
	
	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Finds the signed-in user among the game's players by matching the friend id; whatever
	 * GamesUtil returns is passed on unchecked to the accept or decline request.
	 */
	private GameUser getCurrentUser() {
		String myId = friendsProvider.getMyself().getFriendId();
		return GamesUtil.getGameUserById(game.getPlayers(), myId);
	}
}
