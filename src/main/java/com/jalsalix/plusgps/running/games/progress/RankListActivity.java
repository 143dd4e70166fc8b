/*
 * Shows the standings of one game as a list of a header row, player rows and an optional bar
 * splitting finished from unfinished runners, beside a sliding chat drawer. onCreate resolves the
 * game, builds the filtered, sorted players list and hands it to RankListAdapter, which maps row
 * positions onto it. Comments and head-to-head opponents load on every start through listener
 * classes that write back into package-private fields such as adapter, chatBar, selectedPosition
 * and loadingOpponents. While the drawer is open a timer reloads comments every UPDATE_INTERVAL
 * milliseconds.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.plusgps.running.games.chat.ChatBar;
import com.jalsalix.plusgps.running.games.chat.GamesChatFragment;
import com.jalsalix.plusgps.running.games.headtohead.GameHeadToHeadActivity;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.rules.GamesRulesActivity;
import com.jalsalix.plusgps.running.gui.SlidingDrawer;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RankListActivity extends RoboSpiceFragmentActivity implements AdapterView.OnItemClickListener {
    static final String TAG = RankListActivity.class.getSimpleName();

    /**
     * Intent extra keys: a serialized Game is preferred over an id looked up in the database (see
     * getGame).
     */
    public static final String EXTRA_GAME_ID = "extra_game_id";

    public static final String EXTRA_GAME = "extra_game";

    /**
     * Tag under which the chat fragment is placed in its container.
     */
    private static final String EXPANDED_CHAT_FRAGMENT = "expanded_chat";

    /**
     * View type ids; Android requires them to lie between 0 and getViewTypeCount() - 1, here 0 to
     * 2.
     */
    private static final int HEADER = 0;

    private static final int PLAYER = 1;

    private static final int UNFINISH = 2;

    /**
     * Chat refresh period in milliseconds (30 seconds), also used as the delay before the first
     * refresh.
     */
    private static final int UPDATE_INTERVAL = 30000;

    protected Game game;

    /**
     * Replaced in onCreate, first by getGame and then by the filtered, sorted result of
     * getGamePlayers; the adapter reads this field directly.
     */
    private List<GameUser> players = new Vector<GameUser>();

    private ListView rankList;

    private Timer refreshTimer;

    private MenuItem refreshItem;

    SlidingDrawer slidingDrawer;

    ChatBar chatBar;

    GamesChatFragment chatFragment;

    /**
     * Null until a server response reaches HeadToHeadListener; onItemClick uses it to choose
     * between opening a comparison at once and queueing the tap.
     */
    protected List<GameUser> headToHeadOpponents;

    /**
     * Set by the refresh menu item so CommentsListener knows to stop the spinner; cleared by that
     * listener and in onPause.
     */
    boolean refreshRequested = false;

    /**
     * True while the head-to-head request is pending; both HeadToHeadListener callbacks set it
     * false.
     */
    boolean loadingOpponents = true;

    /**
     * Adapter row position of a tap queued while opponents load; -1 means none.
     */
    int selectedPosition = -1;

    GamesProvider gamesProvider;

    private UserFriendsProvider friendsProvider;

    RankListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rank_list_view);

        gamesProvider = GamesProvider.getInstance(this);
        friendsProvider = UserFriendsProvider.getInstance(this);

        rankList = (ListView)findViewById(R.id.rank_list_view);
        slidingDrawer = (SlidingDrawer)findViewById(R.id.chat_sliding_drawer);

        rankList.setOnItemClickListener(this);

        // getGame also fills players and getGamePlayers reads that field, so this order is
        // required; getUnfinishPos below needs both.
        game = getGame();

        // Runs before players are read, so getGamePlayers and getUnfinishPos see whatever this
        // call changes on the game.
        GamesUtil.updateGameStatus(gamesProvider, game, Calendar.getInstance().getTimeInMillis(),
                friendsProvider.getMyself().getFriendId());

        players = getGamePlayers(game);

        // The bar position is computed once here and is not recalculated when players are removed
        // later.
        adapter = new RankListAdapter(getUnfinishPos());
        rankList.setAdapter(adapter);

        loadingOpponents = true;

        chatBar = (ChatBar)findViewById(R.id.games_chat_bar);

        chatFragment = new GamesChatFragment();
        chatFragment.setOnSendChatMessage(new GamesChatFragment.OnSendChatMessage()
        {
            @Override
            public void onSend(String message)
            {
                sendMessage(message);
            }
        });

        attachExpandedChatFragment();

        // Opening and closing the drawer switch the action bar and start or stop the periodic
        // comment refresh.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                Log.d(TAG, "Opened");

                onChatOpened();
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                Log.d(TAG, "Closed");

                onChatClosed();
            }
        });

        createActionBar();
    }

    /**
     * Requests the opponent list; results arrive in HeadToHeadListener, which may replay a queued
     * tap.
     */
    private void getHeadToHeadData()
    {
        gamesProvider.getHeadToHead(game, spiceManager, new HeadToHeadListener(this));
    }

    /**
     * Prefers the Game passed as a serialized extra and falls back to a database lookup by id,
     * returning null if that lookup yields null. It also sets players as a side effect, which
     * getGamePlayers relies on.
     */
    private Game getGame()
    {
        Game returnedGame = (Game)getIntent().getSerializableExtra(EXTRA_GAME);

        if (returnedGame == null)
        {
            String gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
            returnedGame  = gamesProvider.getGameFromDB(gameId);
        }

        if (returnedGame != null)
        {
            /* If a games is adding players, keep the pending confirmation players on the list */
            if (returnedGame.getStatus() == GameStatus.INITIAL)
            {
                players = returnedGame.getPlayers();
            }
            else
            {
                /* This can return a game with both confirmed and pending confirmation users, must filter */
                players = gamesProvider.getPlayersPlaying(returnedGame);
            }
        }

        return returnedGame;
    }

    /**
     * Filters players by status and sorts them: an INITIAL game keeps confirmed and pending
     * players, otherwise only confirmed ones stay. Sorting is alphabetical for INITIAL games or
     * when nobody has run, else by RankComparator. A null game or list gives an empty list.
     */
    private List<GameUser> getGamePlayers(Game game)
    {
        List<GameUser> playing = new ArrayList<GameUser>();

        if (game != null && players != null)
        {
            for (GameUser player : players)
            {
                GameUserStatus status = player.getGameUserStatus();

                if (game.getStatus() == GameStatus.INITIAL)
                {
                    /* For initial games, allow confirmed and pending confirmation players */
                    if (status == GameUserStatus.CONFIRMED ||
                        status == GameUserStatus.CONFIRMATION_PENDING)
                    {
                        playing.add(player);
                    }
                }
                else
                {
                    /* For non-initial games, only allow confirmed */
                    if (status == GameUserStatus.CONFIRMED)
                    {
                        playing.add(player);
                    }
                }
            }

            /* For initial games never sort by rank */
            if (game.getStatus() == GameStatus.INITIAL || !game.didAtLeastOneUserRun())
            {
                Collections.sort(playing, new GameUser.AphabeticComparator());
            }
            else
            {
                Collections.sort(playing, new GameUser.RankComparator());
            }
        }

        return playing;
    }

    /**
     * Called by the progress header when it reports a status change. Any status other than INITIAL
     * drops pending players; this only matters when the game was INITIAL at load, because
     * otherwise getGamePlayers kept confirmed players only. The list redraws only if something was
     * removed.
     */
    final void onStateChange(GameStatus status)
    {
        if (status != GameStatus.INITIAL)
        {
            if (removeUnconfirmedPlayers())
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException, and
     * reports whether anything was removed.
     */
    private boolean removeUnconfirmedPlayers()
    {
        boolean removedAtLeastOne = false;

        Iterator<GameUser> playersIterator = players.iterator();
        while (playersIterator.hasNext())
        {
            GameUser player = playersIterator.next();

            if (player.getGameUserStatus() == GameUserStatus.CONFIRMATION_PENDING)
            {
                playersIterator.remove();
                removedAtLeastOne = true;
            }
        }

        return removedAtLeastOne;
    }

    /**
     * Returns the index in players of the first runner without a positive rank or who has not
     * finished, or -1 if there is none. Example: two finished runners ranked 1 and 2 followed by
     * an unfinished one give 2, so the bar sits between them. The bar is suppressed during the
     * grace period, and also while the game is unfinished and the very first player is unfinished.
     */
    private int getUnfinishPos()
    {
        int pos = -1;

        for (int i = 0; i < players.size(); ++i)
        {
            GameUser user = players.get(i);

            // Checking null first keeps the unboxing in getRank() < 1 from throwing.
            if (user.getRank() == null || user.getRank() < 1 || !user.hasFinished())
            {
                pos = i;
                break;
            }
        }

        if (game.getStatus() == GameStatus.GRACE_PERIOD || (!game.isFinished() && pos == 0))
        {
            /* If we are at grace period we don't show the unfinished bar */
            pos = -1;
        }

        return pos;
    }

    /**
     * Reloads comments and opponents every time the screen becomes visible.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        refreshComments();

        getHeadToHeadData();
    }

    /**
     * Drops any queued tap, stops the chat timer and the spinner, and forgets a pending refresh
     * request.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        clearSelection();
        stopRefreshTimerTask();
        stopLoadingProgress();

        refreshRequested = false;
    }

    /**
     * Forfeit is hidden once the game is completed. Share shows before the game starts, or after
     * completion when the current user has finished, but not when the default locale is simplified
     * Chinese and neither QQ nor Sina is connectable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean isPreGameIntroduction = false;
        boolean isCompleteWithWinner = false;

        getMenuInflater().inflate(R.menu.game_progress_menu, menu);

        // Kept so the refresh spinner can replace this item's view; until the menu exists, the
        // spinner calls do nothing.
        refreshItem = menu.findItem(R.id.refresh_menu);

        if (game.getStatus() == GameStatus.INITIAL)
        {
            isPreGameIntroduction = true;
        }
        else if (game.getStatus() == GameStatus.COMPLETED)
        {
            menu.findItem(R.id.forfeit_menu).setVisible(false);

            GameUser currentUser = GamesUtil.getMeFromPlayerList(players);
            isCompleteWithWinner = (currentUser != null && currentUser.hasFinished());
        }

        SocialProvider socialProvider = SocialProvider.getInstance(this);
        boolean isChineseWithoutInstalledSinaQQ = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)
                && (!socialProvider.isConnectable(SocialNetwork.QQ)
                && !socialProvider.isConnectable(SocialNetwork.SINA));

        menu.findItem(R.id.share_menu).setVisible((isPreGameIntroduction || isCompleteWithWinner)
                && !isChineseWithoutInstalledSinaQQ);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.refresh_menu) {

            // The flag must be set before the request so that CommentsListener stops the spinner
            // when the server answers.
            refreshRequested = true;
            startLoadingProgress();
            refreshComments();

        } else if (item.getItemId() == R.id.rules_menu) {

            startActivity(new Intent(this, GamesRulesActivity.class));

        } else if (item.getItemId() == R.id.forfeit_menu) {

            tryToForfeit();

        } else if (item.getItemId() == R.id.share_menu) {

            goToShareScreen();

        } else if (item.getItemId() == R.id.run_menu) {

            goToRunSetup();

        }

        // Returns true for every item, including ids not matched above.
        return true;
    }

    protected void goToRunSetup()
    {
        /* Stub to override */
    }

    protected void goToShareScreen()
    {
        /* Stub to override */
    }

    /**
     * Asks for confirmation; only the positive button leads to forfeit().
     */
    private void tryToForfeit()
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.games_forfeit_confirmation_title)
            .setMessage(R.string.games_forfeit_confirmation_description)
            .setPositiveButton(R.string.dialog_ok,
                    new ConfirmForfeitListener(this))
            .setNegativeButton(R.string.dialog_cancel,
                    new CancelForfeitListener(this))
            .show();
    }

    /**
     * Shows a loading dialog and asks the provider to quit the game for the current user;
     * ForfeitListener hides the dialog and closes the screen on success.
     */
    protected void forfeit() {

        showLoadingDialog();

        gamesProvider.quitGame(game, getCurrentUser(), spiceManager, new ForfeitListener(this));

    }

    /**
     * Looks up the signed-in user in the displayed players list by friend id.
     */
    private GameUser getCurrentUser()
    {
        String currentUserId = friendsProvider.getMyself().getFriendId();

        return GamesUtil.getGameUserById(players, currentUserId);
    }

    /**
     * Shows the comment at once with SENDING status, before the server answers; AddCommentListener
     * marks it SENT. The chat bar shows it with an unread count of 0.
     */
    protected void sendMessage(String message)
    {
        GameComment comment = new GameComment(friendsProvider.getMyself(), game, message, new Date());
        comment.setStatus(GameComment.ChatStatus.SENDING);

        chatFragment.addItem(comment);

        gamesProvider.addComment(comment, spiceManager, new AddCommentListener(this));

        chatBar.setLastComment(comment, 0);
    }

    /**
     * Each call starts a new request with a fresh CommentsListener; it is called from the refresh
     * item, onStart, onChatClosed and the timer.
     */
    final void refreshComments()
    {
        gamesProvider.getComments(game, spiceManager, new CommentsListener(this));
    }

    /**
     * Replaces whatever is in the chat container, tagging the fragment and sliding it in and out
     * vertically.
     */
    private void attachExpandedChatFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_up);

        transaction.replace(R.id.games_chat_main, chatFragment, EXPANDED_CHAT_FRAGMENT);
        transaction.commit();
    }

    /**
     * A cancelled Timer cannot take new tasks, so a new one is made each time; cancelling the
     * previous one first keeps only one schedule alive. The first refresh runs after one interval,
     * not immediately.
     */
    private void startRefreshTimerTask()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTimerTask(), UPDATE_INTERVAL, UPDATE_INTERVAL);
    }

    /**
     * Cancels but keeps the reference; a later second cancel has no further effect.
     */
    final void stopRefreshTimerTask()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
    }

    /**
     * Back first closes an open chat drawer and only leaves the screen once it is closed.
     */
    @Override
    public void onBackPressed()
    {
        if (slidingDrawer.isOpened())
        {
            slidingDrawer.animateToggle();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Marks comments read, starts the periodic refresh, and swaps in the action bar with the done
     * button.
     */
    protected void onChatOpened()
    {
        gamesProvider.markCommentsAsRead(game);

        startRefreshTimerTask();

        createChatActionBar();
    }

    /**
     * Refreshes once so the chat bar shows the latest comment, then stops the timer and restores
     * the standard action bar.
     */
    final void onChatClosed()
    {
        gamesProvider.markCommentsAsRead(game);

        refreshComments();

        stopRefreshTimerTask();

        createActionBar();
    }

    private void createActionBar()
    {
        ActionBar ab = getActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(game.getName());
        ab.setIcon(R.drawable.menu_games);

        // The second argument is the mask: home and title are turned on and the custom view is
        // turned off, which undoes createChatActionBar.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Shows only the custom done view and hides home and title; its button closes the drawer
     * through DoneClickListener.
     */
    private void createChatActionBar()
    {
        ActionBar ab = getActionBar();

        LayoutInflater inflater =
                (LayoutInflater)ab.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.actionbar_custom_view_done, null);

        FrameLayout doneButton = (FrameLayout)view.findViewById(R.id.actionbar_done);

        doneButton.setOnClickListener(new DoneClickListener(this));

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        ab.setCustomView(view);
    }

    /**
     * Swaps the refresh item for an endlessly rotating image; does nothing before the menu has
     * been created.
     */
    @SuppressLint("NewApi")
    private void startLoadingProgress()
    {
        if (refreshItem != null)
        {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ImageView iv = (ImageView)inflater.inflate(R.layout.refresh_action_view, null);

            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);

            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);

            refreshItem.setActionView(iv);
        }
    }

    /**
     * Clears the animation and restores the plain item; does nothing when no spinner is showing.
     */
    @SuppressLint("NewApi")
    final void stopLoadingProgress()
    {
        if (refreshItem != null && refreshItem.getActionView() != null)
        {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    /**
     * The header, the unfinished bar and the user's own row resolve to null or to self and are
     * ignored. With opponents loaded, the comparison opens at once; while they load, the tap is
     * remembered and a loading dialog is shown so HeadToHeadListener can replay it. After a failed
     * load both conditions are false and the tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        GameUser user = adapter.getPlayer(position);

        if (user == null || user.getUser() == null || user.getUser().getIsMe())
        {
            return;
        }

        if (headToHeadOpponents != null)
        {
            startHeadToHead(user);
        }
        else if (loadingOpponents)
        {
            selectedPosition = position;
            showLoadingDialog();
        }
    }

    /**
     * Both users are looked up in headToHeadOpponents, not in players, and both must be ready, or
     * no screen opens. The selection is cleared either way, so a queued tap is replayed at most
     * once.
     */
    final void startHeadToHead(GameUser user)
    {
        String currentUserId = friendsProvider.getMyself().getFriendId();
        GameUser currentUser = GamesUtil.getGameUserById(headToHeadOpponents, currentUserId);

        if (user != null)
        {
            String opponentId = user.getUser().getFriendId();
            GameUser opponent = GamesUtil.getGameUserById(headToHeadOpponents, opponentId);

            if (currentUser != null && opponent != null &&
                currentUser.isUserReadyForHeadToHead() &&
                opponent.isUserReadyForHeadToHead())
            {
                Intent nextActivity = new Intent(this, GameHeadToHeadActivity.class);

                // "extra_game" is the same string as EXTRA_GAME.
                nextActivity.putExtra("extra_game", game);
                nextActivity.putExtra("extra_me", currentUser);
                nextActivity.putExtra("extra_opponent", opponent);

                startActivity(nextActivity);
            }
        }

        clearSelection();
    }

    private void clearSelection()
    {
        selectedPosition = -1;
    }

    /**
     * Indeterminate and cancelable; cancelling it drops the queued tap through
     * LoadingCancelListener.
     */
    @Override
    protected void showLoadingDialog() {
        loadingDialog = ProgressDialog.show(this, "",
                getString(R.string.loading), true, true,
                new LoadingCancelListener(this));
    }

    /**
     * Lays out one header row and then the players, with the unfinished bar inserted before
     * players[unfinishPos] when unfinishPos >= 0.
     */
    class RankListAdapter extends BaseAdapter {

        private int unfinishPos = -1;

        public RankListAdapter(int unfinishPos) {
            this.unfinishPos = unfinishPos;
        }

        /**
         * Counts the players plus the header, plus one for the bar; an empty list has no rows, not
         * even the header. Example: three players with the bar give 5.
         */
        @Override
        public int getCount() {

            int count = 0;
            if(players != null && players.size() > 0){
                count = players.size() + 1;
            }
            if(unfinishPos >= 0){
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are resolved through getPlayer; getItem returns null for every row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // we have three types of views: header, player and unfinished bar
        @Override
        public int getViewTypeCount() {

            return 3;
        }

        // set the type (position + offset for header view)
        @Override
        public int getItemViewType(int position) {

            if(position == 0){
                return HEADER;
            }else{
                // Row positions are one past the player index, so the bar sits at row unfinishPos
                // + 1.
                if( position-1 == unfinishPos){
                    return UNFINISH;
                }else{
                    return PLAYER;
                }
            }
        }

        /**
         * Maps a row position to a player, or to null for the header, the bar and out-of-range
         * rows. Example with unfinishPos 2: row 3 is the bar, and row 4 becomes index 3, minus one
         * for the bar, giving players[2].
         */
        final GameUser getPlayer(int pos)
        {
            int position = pos - 1; /* offset header */

            if (unfinishPos >= 0)
            {
                if (position == unfinishPos)
                {
                    return null; /* unfinished bar */
                }
                if (position > unfinishPos)
                {
                    position--; /* offset unfinished bar */
                }
            }

            GameUser p = null;

            if (game != null && players != null)
            {
                if (position >= 0 && position < players.size())
                {
                    p =  players.get(position);
                }
            }

            return p;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View returnedView = null;

            // Recycled views are reused only when they have the expected class, since the header
            // row can hold either of two classes.
            switch (getItemViewType(position)) {

                case HEADER:

                    GamesProgressRankView rv;

                    // A finished game outside the grace period gets the completed view and leaves
                    // the switch here; otherwise it gets the progress view, which reports status
                    // changes back to onStateChange.
                    if(game.isFinished() && game.getStatus() != GameStatus.GRACE_PERIOD ){
                        if(view instanceof  GamesCompletedRankView){
                            returnedView = view;
                        }else{
                            returnedView = GamesCompletedRankView.inflate(getBaseContext(), R.layout.games_completed_rank_view, null);
                        }
                        ((GamesCompletedRankView) returnedView).setGame(game);
                        break;
                    }else{
                        if(view instanceof  GamesProgressRankView){
                            rv = (GamesProgressRankView) view;
                        }else{
                            rv = (GamesProgressRankView) GamesProgressRankView.inflate(getBaseContext(), R.layout.games_progress_rank_view, null);
                        }

                        rv.setGameStateChangeListener(new GamesProgressRankView.GameStateChangeListener(){

                            @Override
                            public void onGameStateChange(GameStatus status)
                            {
                                RankListActivity.this.onStateChange(status);
                            }
                        });
                    }

                    rv.setGame(game);

                    returnedView = rv;
                    break;

                case PLAYER:

                    GamesProgressRankItem ri;

                    if(view instanceof GamesProgressRankItem){
                        ri = (GamesProgressRankItem) view;
                    }else{
                        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                        ri = (GamesProgressRankItem) inflater.inflate(R.layout.games_progress_rank_item, parent, false);
                    }

                    GameUser p = getPlayer(position);

                    if (p != null)
                    {
                        boolean isWinner = p.hasWon();
                        // Passes the row position, which includes the header offset, not the
                        // player index.
                        ri.setPlayer(position, p, game, isWinner);
                    }

                    returnedView = ri;
                    break;

                case UNFINISH:

                    // The text is chosen only when the view is inflated: games complete by time
                    // get one message, the others the still-racing one.
                    if(!(view instanceof TextView)){
                        view = View.inflate(getBaseContext(), R.layout.unfinish_games_header, null);
                        ((TextView)view).setText(game.isCompleteBasedOnTime() ? R.string.games_complete_unfinish :
                            R.string.games_progress_still_racing);
                    }

                    returnedView = view;
                    break;
            }


            return returnedView;
        }

    }

    /**
     * Timer tasks run on the timer's own thread, so the refresh is posted to the UI thread.
     */
    private class RefreshTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            runOnUiThread(new RefreshRunnable(RankListActivity.this));
        }
    }
}
