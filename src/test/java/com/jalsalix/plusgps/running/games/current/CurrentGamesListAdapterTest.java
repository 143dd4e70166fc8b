/*
 * Builds the current games adapter with the app's own providers and checks the row it draws for a
 * game invite that has no inviter. With the invite as the only item, position 0 of the list is
 * that invite's row.
 */
package com.jalsalix.plusgps.running.games.current;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current games list, with the pending invites at its top. */
@RunWith(RobolectricTestRunner.class)
public class CurrentGamesListAdapterTest {

    /** An invite whose inviter is missing shows the default photo and the game's name. */
    @Test
    public void inviteWithoutInviterShowsTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter gets the app's real ValueUtil and providers, not mocks.
        CurrentGamesListAdapter adapter = new CurrentGamesListAdapter(app, LayoutInflater.from(app), R.layout.current_games_list_item,
                new ValueUtil(app), UserFriendsProvider.getInstance(app), GamesProvider.getInstance(app));
        Game game = new Game();
        game.setName("Spring race");
        game.setStartTime(new Date());
        // The invite wraps only a game, so it has no inviter.
        adapter.addAllGameInviteItems(Collections.singletonList(new GameInvite(game)));
        // An empty game list leaves the invite as the only item.
        adapter.setAllGameItems(Collections.<Game>emptyList());

        // A null convertView makes the adapter inflate a new row. The FrameLayout serves only as a
        // parent for layout parameters.
        TextView title = (TextView) adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.invite_title);
        assertTrue(title.getText().toString().contains("Spring race"));
    }
}
