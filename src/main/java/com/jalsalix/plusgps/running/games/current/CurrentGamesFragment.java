/*
 * Shows the user's current games in a list, with invites pending for the user placed above the
 * games. update stores the invites and hands the games to the base class. The adapter built in
 * initAdapter receives the invites through addAllGameInvites, and sort decides which games appear
 * and in what order. Taps on invite rows open the invite screen with the game and its inviter,
 * while taps on game rows fall through to the base class handling.
 */
package com.jalsalix.plusgps.running.games.current;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.AbstractGamesListFragment;
import com.jalsalix.plusgps.running.games.invite.GamesInviteActivity;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.util.GamesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment showing the current games, with pending game invites listed first.
 */
public class CurrentGamesFragment extends AbstractGamesListFragment
{
    /**
     * Null until update is first called; each update replaces the reference rather than merging
     * lists.
     */
    private List<GameInvite> gameInvites;

    public void update(List<Game> games, List<GameInvite> invites)
    {
        // Stored before super.update, so anything the base class calls back during that update
        // reads the new invites rather than the previous ones.
        this.gameInvites = invites;
        super.update(games);
    }
    
    @Override
    protected void initAdapter()
    {
        adapter = new CurrentGamesListAdapter(getActivity(), (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                                R.layout.current_games_list_item, valueUtil, friendsProvider, gamesProvider);
    }

    @Override
    protected List<Game> sort(List<Game> toSort)
    {
        // The call's return value is not used, so the start-time order below depends on toSort
        // itself being reordered.
        GamesUtil.sortGamesByStartTime(toSort);

        List<Game> initialGames = new ArrayList<>();
        List<Game> activeGames = new ArrayList<>();
        List<Game> graceGames = new ArrayList<>();

        // Each bucket keeps the start-time order, so the result is grouped by status and
        // time-ordered within each group. Statuses other than the three below are dropped.
        // Example: C active 8:00, A grace 9:00, B initial 10:00 and D completed give B, C, A.
        for (Game game : toSort)
        {
            GameStatus status = game.getStatus();
            
            switch (status)
            {
                case INITIAL:
                    initialGames.add(game);
                    break;

                case ACTIVE:
                    activeGames.add(game);
                    break;

                case GRACE_PERIOD:
                    graceGames.add(game);
                    break;

                default:
                    break;
            }
        }

        List<Game> sorted = new ArrayList<>();
        sorted.addAll(initialGames);
        sorted.addAll(activeGames);
        sorted.addAll(graceGames);
        return sorted;
    }

    @Override
    protected void addAllGameInvites()
    {
        // Skipped while initAdapter has not run yet. gameInvites must be non-null by now, because
        // the adapter copies it with addAll.
        if (adapter != null)
        {
            ((CurrentGamesListAdapter) adapter).addAllGameInviteItems(gameInvites);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // View type 1 marks a game invite row
        if (adapter.getItemViewType(position) == 1)
        {
            // Type 1 rows occupy the top of the adapter's item list, so the item at this position
            // is a GameInvite.
            GameInvite invite = (GameInvite) getListAdapter().getItem(position);

            Intent intent = new Intent(getActivity(), GamesInviteActivity.class);
            intent.putExtra("extra_game", invite.getGame());
            // The cast selects the Parcelable overload of putExtra for the inviter.
            intent.putExtra("extra_inviter", (Parcelable) invite.getInviter());
            trackManager.trackLink("challenges>invite");

            startActivity(intent);
        }
        else
        {
            super.onItemClick(parent, view, position, id);
        }
    }
    
    @Override
    protected List<GameInvite> getInvites()
    {
        // Null before the first update.
        return gameInvites;
    }
}
