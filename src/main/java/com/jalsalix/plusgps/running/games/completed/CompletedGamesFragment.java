/*
 * Specializes the shared games list for finished games. It installs a CompletedGamesListAdapter
 * built from the base fragment's valueUtil, friendsProvider and gamesProvider, orders games by end
 * time through GamesUtil, and supplies no invites. The rematch listener it registers opens
 * GamesSetupActivity with the chosen game's id under the "REMATCH_EXTRA" key.
 */
package com.jalsalix.plusgps.running.games.completed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.AbstractGamesListFragment;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.setup.GamesSetupActivity;
import com.jalsalix.plusgps.running.util.GamesUtil;

import java.util.List;
import java.util.Vector;

/**
 * Fragment that shows the completed games in a list
 */
public class CompletedGamesFragment extends AbstractGamesListFragment {
	
	@Override
	protected void initAdapter() {
		this.adapter = new CompletedGamesListAdapter(getActivity(),
                (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE ),
                R.layout.completed_games_list_item,
                valueUtil,
                friendsProvider,
                gamesProvider);
		
		// setupRematch casts adapter to CompletedGamesListAdapter, so it must run after the
		// assignment above.
		setupRematch();
	}

    private void setupRematch() {
    	((CompletedGamesListAdapter) adapter).setOnRematchListener(new CompletedGamesListAdapter.OnRematchListener() {
			@Override
			public void onRematch(Game game) {
				Intent intent = new Intent(getActivity(), GamesSetupActivity.class);
				intent.putExtra("REMATCH_EXTRA", game.getGameId());
				startActivity(intent);
			}
		});
    }

	@Override
	protected List<Game> sort(List<Game> games) {
		// The result of GamesUtil.sortGamesByEndTime is not used; the same list object it was
		// given is returned.
		GamesUtil.sortGamesByEndTime(games);
		return games;
	}

	@Override
	protected void addAllGameInvites() {
		// nothing in this case
	}

    /**
     * Return empty list
     */
	@Override
	protected List<GameInvite> getInvites() {
		// A new empty Vector on each call, so this list never has invites.
		return new Vector<>();
	}
}
