/*
 * Decides what the games card on the home screen shows and where a tap on it should go. refresh()
 * works through a fixed priority list using GamesProvider: first a completed game already recorded
 * as shown, then the latest ongoing game with syncs, then one without syncs, then pending invites,
 * and otherwise a default message. Each show* method fills the inherited title and description,
 * lays out up to five avatars through setPlayers, and sets tapDestination. The caller reads
 * getDestination() together with getGame() or getGameInvite() to act on a tap, and showError swaps
 * in the network-down message.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.nextmoves.GamesProfileImage;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GameNextMove extends NextMoveItem {
    /**
     * These values are returned by getDestination(). Landing is the initial value and is used
     * whenever no specific game or invite backs the card.
     */
    public static final int GO_TO_GAME_LANDING = 3;
    public static final int GO_TO_GAME_DETAIL  = 1;
    public static final int GO_TO_GAME_INVITE  = 2;

    private ImageManager imageManager;

    private ProgressBar progressSpinner;
    /**
     * Holds one slot per avatar view in the layout, indexed 0 to MAX_PLAYERS - 1; setPlayers fills
     * them in list order.
     */
    private GamesProfileImage[] profilesImages;
    private RelativeLayout avatars;

    private int tapDestination = GO_TO_GAME_LANDING;
    /**
     * Must match the five avatar views bound in the constructor, because setPlayers uses this
     * bound both to size the visible slots and to pick the overflow slot.
     */
    private static final int MAX_PLAYERS = 5;

    private Game game;
    private GameInvite gameInvite;
    private GamesProvider gamesProvider;

    public GameNextMove(Context context, String id, GamesProvider gamesProvider){
        super(context, id, R.layout.game_next_move);
        this.gamesProvider = gamesProvider;

        imageManager = ImageManager.getInstance(context);
        profilesImages = new GamesProfileImage[MAX_PLAYERS];
        profilesImages[0] = (GamesProfileImage) findViewById(R.id.game_player_avatar_1);
        profilesImages[1] = (GamesProfileImage) findViewById(R.id.game_player_avatar_2);
        profilesImages[2] = (GamesProfileImage) findViewById(R.id.game_player_avatar_3);
        profilesImages[3] = (GamesProfileImage) findViewById(R.id.game_player_avatar_4);
        profilesImages[4] = (GamesProfileImage) findViewById(R.id.game_player_avatar_5);

        avatars = (RelativeLayout) findViewById(R.id.game_player_avatars);

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
    }

    @Override
    public void showError(Exception ex){
        showCouldNotLoadNextMove();
    }

    @Override
    public void refresh(Bundle bundle) {
        refresh();
    }

    @Override    
    public void refresh(){        
        // Cleared first so a game from an earlier refresh never survives when every lookup below
        // comes back empty.
        game = null;
        progressSpinner.setVisibility(View.INVISIBLE);
        //try to get the last completed game already shown in the next move
        String lastCompleteGameIdShown = gamesProvider.getLastCompleteShownGame();
        // A null or empty id skips the database lookup, so game stays null and the ongoing-game
        // checks run.
        if(!TextUtils.isEmpty(lastCompleteGameIdShown))
            game = gamesProvider.getGameFromDB(lastCompleteGameIdShown);

        if(game != null) {
            showCompleteGameNextMove();
        }else {
            //no completed game has been retrieved, check if there's any ongoing game with
            //incomplete states
            game = gamesProvider.getLastOnGoingGameWithSyncs();
            // Ongoing games must also pass isValidToShow(); a game that fails falls through to the
            // next source instead of being shown.
            if(game!=null && game.isValidToShow()) {
                showGamesWithSyncNextMove();
            }else {
                game = gamesProvider.getLastOnGoingGameWithoutSyncs();
                if(game!=null && game.isValidToShow()) {
                    showGamesWithoutSyncNextMove();
                }else {
                    //we couldnt get any game to show, probably the user does not have any on going games
                    //or they are just invites, now fetch if there're pending invites to show
                    List<GameInvite> gameInviteList = GamesUtil.getPendingGameInvites(gamesProvider.getAllGamesFromDB());
                    // The invite list is derived from every game stored in the database, not from
                    // the ongoing-game queries above.
                    if(gameInviteList.size()>0) {
                        showInvitesNextMove(gameInviteList);
                    }else {
                        //only in this case, we dont have any game to show, so show default next move cell
                        showNoActiveGamesNextMove();
                    }
                }
            }
        }
    }

    private void showNoActiveGamesNextMove() {
        hidePlayers();
        tapDestination = GO_TO_GAME_LANDING;
        titleText.setText(getResources().getString(R.string.games_not_in_a_challenge_next_move_title));
        descriptionText.setText(getResources().getString(R.string.games_not_in_a_challenge_next_move_subtitle));
    }

    private void showCouldNotLoadNextMove() {
        progressSpinner.setVisibility(View.INVISIBLE);
        hidePlayers();
        tapDestination = GO_TO_GAME_LANDING;
        titleText.setText(getResources().getString(R.string.games_network_down_next_move_title));
        descriptionText.setText(getResources().getString(R.string.games_network_down_next_move_subtitle));
    }

    private void showInvitesNextMove(List<GameInvite> gameInvites) {
        // Only the first invite drives the avatars and the start time; with several invites the
        // text shows the count but still uses this game's name and time.
        gameInvite = gameInvites.get(0);
        game = gameInvite.getGame();

        // Counts whole days to the start, truncated. For example, 200000 seconds gives 2.31, so 2,
        // and the relative-time string is used. 50000 seconds gives 0, and anything over 7 days
        // also gives false, so the numeric start date is used instead.
        boolean showWeekValue = ((int) (game.getSecondsToStart() / 86400.0F)) <= 7
                && ((int) (game.getSecondsToStart() / 86400.0F)) > 0;

        String timeValue = showWeekValue ? Utils.getLongElapsedTime(getContext(), game.getSecondsToStart()) : CalendarHelper.getFormattedNumericDate(getContext(), game.getStartTime().getTime());

        tapDestination = GO_TO_GAME_INVITE;
        // The two branches differ only in their strings and format arguments: a single invite
        // names its creator and game, while several invites pass their count.
        if (gameInvites.size() == 1) {
            setPlayers(game.getPlayers());
            titleText.setText(getResources().getString(R.string.games_invite_next_move_title, game.getName()));
            descriptionText.setText(getResources().getString(showWeekValue ? R.string.games_invite_next_move_subtitle : R.string.games_invite_7_days_next_move_subtitle,
                    game.getCreator().getUser().getAppDisplayName(true),
                    game.getName(),
                    timeValue));
        }else if(gameInvites.size() > 1) {
            setPlayers(game.getPlayers());
            titleText.setText(getResources().getString(R.string.games_multiple_invites_next_move_title, game.getName()));
            descriptionText.setText(getResources().getString(showWeekValue ? R.string.games_multiple_invites_next_move_subtitle : R.string.games_multiple_invites_7_days_next_move_subtitle,
                    gameInvites.size(),
                    timeValue));
        }
    }

    private void showGamesWithoutSyncNextMove() {
        // Moves the current user to the end of the shown players. With more than five players this
        // can push the user out of the visible slots: seven players with the user first leave
        // indices 0 to 3 on screen and the user at index 6 in the overflow count.
        moveUserToTheEnd(game.getPlayers());
        setPlayers(game.getPlayers());
        titleText.setText(getResources().getString(R.string.games_not_activity_next_move_title, game.getName()));
        descriptionText.setText(getResources().getString(R.string.games_not_activity_next_move_subtitle));
        tapDestination = GO_TO_GAME_DETAIL;
    }

    private void showGamesWithSyncNextMove() {
        moveUserToTheEnd(game.getPlayers());
        setPlayers(game.getPlayers());
        titleText.setText(getResources().getString(R.string.games_in_a_challenge_next_move_title));
        descriptionText.setText(getResources().getString(R.string.games_in_a_challenge_next_move_subtitle));
        tapDestination = GO_TO_GAME_DETAIL;
    }

    private void showCompleteGameNextMove() {
        // Sorts the game's player list in place with GameUser.RankComparator, so completed games
        // show avatars in that order and the current user is not moved.
        Collections.sort(game.getPlayers(), new GameUser.RankComparator());
        setPlayers(game.getPlayers());
        titleText.setText(getResources().getString(R.string.games_completed_next_move_title, game.getName()));
        descriptionText.setText(getResources().getString(R.string.games_completed_next_move_subtitle));
        tapDestination = GO_TO_GAME_DETAIL;
    }

    public Game getGame() {
        return game;
    }

    public GameInvite getGameInvite() {
        return gameInvite;
    }

    public int getDestination() {
        return tapDestination;
    }

    /**
     * Removes the first player whose user is the current one and appends it, changing the given
     * list in place. The loop stops after that single move, so the index shift caused by remove()
     * never matters. Callers pass game.getPlayers() and then read it again, so the move is visible
     * only if that getter returns the same list.
     */
    private void moveUserToTheEnd(List<GameUser> players) {
        for (int i = 0; i < players.size(); i++) {
            GameUser p = players.get(i);
            if (p.getUser().getIsMe()) {
                players.remove(i);
                players.add(p);
                break;
            }
        }
    }

    private void hidePlayers() {
        // Passes an empty list, which setPlayers turns into a hidden avatar row.
        setPlayers(new Vector<>());
    }

    /**
     * Fills avatar slots from the front of the list. A null list hides the row, and an empty list
     * also hides it through the size check.
     */
    private void setPlayers(List<GameUser> players) {

        if (players != null) {
            avatars.setVisibility(players.size() > 0 ? View.VISIBLE : View.GONE);

            //min value between adapted size of the user array and profile images vector
            int adaptedSize = Math.min(players.size(), profilesImages.length);
            // When there are more players than slots, the last slot is kept for the overflow
            // count. Eight players give min(8,5)=5, reduced to 4, so slots 0 to 3 show avatars and
            // slot 4 gets 8-4=4 more players. Exactly five players fill all five slots.
            adaptedSize = players.size() > MAX_PLAYERS ? (adaptedSize - 1) : adaptedSize;
            int startIndex = 0;
            for (int i = startIndex; i < adaptedSize; i++) {
                GameUser player = players.get(i);
                profilesImages[i].setVisibility(View.VISIBLE);
                if (player.getUser() != null && player.getUser() != null) {
                    // Marks the slot active only for the current user and passes the default
                    // avatar drawable along with the URL.
                    profilesImages[i].setActive(player.getUser().getIsMe());
                    imageManager.displayImage(player.getUser().getAvatarUrl(), profilesImages[i], R.drawable.avatar);
                } else {
                    profilesImages[i].setImageResource(R.drawable.avatar);
                }
            }

            //set more players texts
            if (players.size() > MAX_PLAYERS) {
                profilesImages[MAX_PLAYERS - 1].setMorePlayers(players.size() - adaptedSize);
            } else if (players.size() < MAX_PLAYERS) {
                // With fewer than five players the unused trailing slots are hidden; for example,
                // three players hide slots 3 and 4. Without this, a previous larger list would
                // leave its avatars visible.
                for (int i = adaptedSize; i < profilesImages.length; i++) {
                    profilesImages[i].setVisibility(View.GONE);
                }
            }
        } else {
            avatars.setVisibility(View.GONE);
        }
    }
}
