/*
 * Base list screen for games. onCreate builds the shared helpers and then calls the subclass's
 * initAdapter. onViewCreated shows the progress indicator, hides the list and attaches the
 * adapter. Callers then push data through update, which switches between the list and an
 * empty-state splash and always hides the progress indicator while attached to an activity.
 * Tapping a row opens the rank-list activity for that game. Order matters: initAdapter must assign
 * adapter before onViewCreated, and update uses views looked up in onViewCreated.
 */
package com.jalsalix.plusgps.running.games;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.List;

public abstract class AbstractGamesListFragment extends ListFragment implements AdapterView.OnItemClickListener {


    protected RelativeLayout progressBar;
    protected RelativeLayout splash;

    protected AbstractGamesListAdapter adapter;

    protected ValueUtil valueUtil;
    protected UserFriendsProvider friendsProvider;
    protected GamesProvider gamesProvider;

    protected TrackManager trackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        valueUtil = new ValueUtil(getActivity());
        friendsProvider = UserFriendsProvider.getInstance(getActivity());
        gamesProvider = GamesProvider.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());

        // Runs after the providers are set, so a subclass can hand them to its adapter; it must
        // assign adapter before onViewCreated calls setListAdapter.
        initAdapter();

    }

    protected abstract void initAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.games_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = (RelativeLayout) view.findViewById(R.id.games_progress);
        progressBar.setVisibility(View.VISIBLE);

        splash = (RelativeLayout) view.findViewById(R.id.games_splash);
        // The list stays hidden until update has content, then it fades in.
        getListView().setVisibility(View.GONE);

        setListAdapter(adapter);

    }

    public void update(List<Game> games) {
        // A detached fragment has no activity for the providers, animation or views, so the update
        // is dropped.
        if (getActivity() != null) {
            List<GameInvite> invites = getInvites();


            // The list is shown when either games or invites exist; with both empty, the splash
            // replaces the list.
            if ((games.size() > 0) || (invites.size() > 0)) {
                games = sort(games);
                addAllGameInvites();
                adapter.setAllGameItems(games);
                getListView().setOnItemClickListener(this);
                splash.setVisibility(View.GONE);
                // Fades in only on the switch from hidden to visible, so repeated updates do not
                // replay the animation.
                if (getListView().getVisibility() != View.VISIBLE) {
                    getListView().setVisibility(View.VISIBLE);
                    getListView().startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                }
            } else {
                getListView().setVisibility(View.GONE);
                splash.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses; the default returns the list unchanged.
     */
    protected List<Game> sort(List<Game> games) {
        return games;
    }

    protected abstract void addAllGameInvites();

    protected abstract List<GameInvite> getInvites();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires every clickable row to hold a Game.
        Game game = (Game) getListAdapter().getItem(position);
        Class activity = GamesUtil.getUserRankListActivityClass(getActivity());
        // If GamesUtil returns no activity class, the tap does nothing.
        if (activity != null) {
            Intent intent = new Intent(getActivity(), activity);
            intent.putExtra("extra_game", game);
            startActivity(intent);
        }
    }

}
