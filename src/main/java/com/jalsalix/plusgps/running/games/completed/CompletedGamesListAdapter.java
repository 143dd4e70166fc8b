/*
 * Renders rows for completed games on top of the shared games adapter. After the base
 * populateGameListItem fills a row, it adds a subtitle with the game target in the user's distance
 * unit and the current user's place, plus a winner or finisher badge and a rematch button. The
 * button is shown only when the current user created the game. Clicks reach onClick, which records
 * a tracking link and passes the game stored in the button's tag to the registered
 * OnRematchListener.
 */
package com.jalsalix.plusgps.running.games.completed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.games.AbstractGamesListAdapter;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.running.util.PlayerUtil;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;

/**
 * Shows a list of completed games
 */
public class CompletedGamesListAdapter extends AbstractGamesListAdapter implements View.OnClickListener {
	private static final String USER = "user";

	private OnRematchListener onRematchListener;
	private TrackManager trackManager;
	private ProfileDao profileDao;
		
    public CompletedGamesListAdapter(final Context context,
    					   LayoutInflater inflater,
    					   int layoutId,
						   ValueUtil valueUtil,
						   UserFriendsProvider friendsProvider,
						   GamesProvider gamesProvider) {
		super(context, inflater, layoutId, valueUtil, friendsProvider, gamesProvider);
		this.trackManager = TrackManager.getInstance(context);
		this.profileDao = ProfileDao.getInstance(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports the completed-game type to the base adapter.
		return TYPE_GAME_COMPLETED;
	}

	@Override
	protected void populateGameListItem(AbstractGamesListAdapter.ViewHolder holder, int viewPosition) {
		super.populateGameListItem(holder, viewPosition);

		Game game = (Game)items.get(viewPosition);
		int rank = 0;
		// Finds the current user's entry among the game's players by matching friend id.
		GameUser user = GamesUtil.getGameUserById(game.getPlayers(), friendsProvider.getMyself().getFriendId());
		int gameBadge = 0;

		String ordinalString = "-";
		// Only a player whose score reached the target and who has a rank gets a rank, an ordinal
		// and a badge. Otherwise rank stays 0 and the ordinal stays "-".
		boolean achievedPower = user.getScore().floatValue() >= game.getTargetValue().floatValue();

		// With a target of 5.0, a score of 5.2 and rank 2, the rank-2 ordinal is used and the
		// finisher badge is picked; a score of 4.8 leaves rank 0, the ordinal "-" and no badge.
		if (achievedPower && user.getRank() != null) {
			rank = user.getRank();
			boolean winner = rank == 1;
			boolean female = PlayerUtil.getInstance().isFemale(game, user, profileDao);

			// The player's gender is passed along with the rank; the result is a string resource
			// id, resolved on the next line.
			int place = GamesUtil.getOrdinal(rank, female);
			ordinalString = context.getString(place);

			int badge;
			if (winner) {
				badge = R.drawable.pr_running_race_winner;
			} else {
				badge = R.drawable.pr_running_race_finisher;
			}

			gameBadge = badge;
		}

		// gameBadge stays 0 unless the rank branch ran, and 0 hides the badge; both branches set
		// visibility so a reused row does not keep an earlier game's badge.
		if (gameBadge != 0) {
			holder.gameBadge.setImageResource(gameBadge);
			holder.gameBadge.setVisibility(View.VISIBLE);
		} else {
			holder.gameBadge.setVisibility(View.GONE);
		}

		UnitValue value = game.getTargetUnitValue();
		// The target is converted to the user's chosen distance unit before formatting, so the
		// goal matches the app's unit setting.
		UnitValue powerTargetValue = new UnitValue(settings.getDistanceUnit(), value.convertTo(settings.getDistanceUnit()));
		String goal = valueUtil.format(powerTargetValue, true, 2, true);

		String place = context.getString(R.string.ordinal_position,
												PlayerUtil.getInstance().playerRankToString(rank),
												ordinalString);
		
		String statsText = goal + " / " + place;
		
		// The joined text is parsed with Html.fromHtml, so markup in the formatted goal or in the
		// ordinal_position string renders as styling.
		holder.gameSubtitle.setText(Html.fromHtml(statsText));
		
		if (game.getCreator() != null && game.getCreator().getUser().getIsMe()) {
			holder.rematchButton.setVisibility(View.VISIBLE);
			holder.rematchButton.setOnClickListener(this);
			// The game is stored in the button's tag so the shared onClick handler knows which
			// row's game to rematch.
			holder.rematchButton.setTag(game);
		} else {
			// Hidden when the game has no creator or another player created it.
			holder.rematchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the listener for handling rematches
	 * @param onRematchListener The listener
	 */
	public void setOnRematchListener(OnRematchListener onRematchListener) {
		this.onRematchListener = onRematchListener;
	}
	
	@Override
	public void onClick(View view) {
		Game game = (Game) view.getTag();

		// Each click is tracked, even when no listener is registered.
		trackManager.trackLink("challenges>complete>rematch", "r.challengerematch", "challenge rematch");
		
		// Without a listener, the click does nothing beyond the tracking call.
		if (onRematchListener != null) {
			onRematchListener.onRematch(game);
		}
	}
	
	/**
	 * Listener interface for handling rematches.
	 */
	public interface OnRematchListener {
		void onRematch(Game game);
	}
}
