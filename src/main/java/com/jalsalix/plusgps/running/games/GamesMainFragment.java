/*
 * Shows the user's challenges in two tabs, current and completed, or shows a privacy prompt
 * instead when the stored global privacy level is neither PUBLIC nor SOCIAL. onCreateView gets the
 * shared provider instances and wires the start-new-challenge button. onViewCreated builds the two
 * child fragments and the tabs over the view pager, and onResume chooses between the prompt and
 * the game list. Loading shows a blocking dialog, fetches games through the spice manager and
 * passes them to populateLists, which splits them by status into the child fragments and updates
 * the tab counts. A one-minute timer then re-reads games from the local database until onPause
 * cancels it.
 */
package com.jalsalix.plusgps.running.games;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.friends.SubmitPrivacyAsyncTask;
import com.jalsalix.plusgps.running.friends.SwitchPrivacyScreen;
import com.jalsalix.plusgps.running.games.completed.CompletedGamesFragment;
import com.jalsalix.plusgps.running.games.current.CurrentGamesFragment;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.setup.GamesSetupActivity;
import com.jalsalix.plusgps.running.gui.FixedTabsView;
import com.jalsalix.plusgps.running.gui.GamesTabsAdapter;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.running.gui.RunningViewPager;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamesMainFragment extends RoboSpiceBaseFragment {

    static final String TAG = GamesMainFragment.class.getSimpleName();
    protected static final int PREFERENCE_REQUEST = 1001;
    public static final String PARENT_ACTIVITY_EXTRA = "PARENT_ACTIVITY";
    /**
     * Used both as the first delay and as the period of the refresh timer, in milliseconds.
     */
    private static final int UPDATE_INTERVAL = 60000; // one minute
    // The fragments that make up the tab views.
    protected List<Fragment> fragments;
    protected CurrentGamesFragment currentGamesFragment;
    protected CompletedGamesFragment completedGamesFragment;

    protected FixedTabsView tabView;
    /**
     * Page index the pager opens on; 0 is the current-games page, given the order in which
     * setupFragments adds the fragments.
     */
    protected int defaultTabIndex = 0;
    protected RunningViewPager contentViewPager;

    protected GamesTabsAdapter tabsAdapter;
    /**
     * A cancelled Timer cannot be scheduled again, so startRefreshTimerTask builds a new one each
     * time.
     */
    private Timer refreshTimer;

    protected UserFriendsProvider friendsProvider;
    protected GamesProvider gamesProvider;
    protected ProfileDao profileDao;
    /**
     * Re-read on each onResume; fetched games are processed only when it and its friend id are
     * non-null.
     */
    protected UserContact myself;

    protected RelativeLayout createNewGameButton;
    private NotificationsProvider notificationsProvider;

    private ProgressDialog loadingDialog;

    protected SwitchPrivacyScreen switchPrivacyScreen;
    TrackManager trackManager;

    /**
     * Last tab reported by the tab view, -1 until the first selection; the create button tracks
     * nothing while it is -1.
     */
    int selectedTab = -1;
    /**
     * Guards setupFragments so the child fragments are created only once per instance, even if the
     * view is created again.
     */
    protected boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These lookups need getActivity(), which returns the host only once the fragment is
        // attached, so they are done here and not in a constructor.
        gamesProvider = GamesProvider.getInstance(getActivity());
        friendsProvider = UserFriendsProvider.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());

        View view = inflater.inflate(R.layout.games_home, container, false);

        createNewGameButton = (RelativeLayout)view.findViewById(R.id.games_list_start_new_game);
        createNewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the analytics label depends on the tab: 0 tracks the current-tab link and 1
                // the completed-tab link. Any other value, including the initial -1, tracks
                // nothing but still opens setup.
                switch(selectedTab){
                    case 0:
                        trackManager.trackLink("challenges>start a new challenge", "r.challengestart", "challenge start");
                        break;
                    case 1:
                        trackManager.trackLink("challenges>complete>start a new challenge", "r.challengestart", "challenge start");
                        break;
                    default:
                        break;
                }

                startActivity(new Intent(getActivity(), GamesSetupActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragments must exist before createTabs, because initViewPager hands the fragments
        // list to the pager adapter.
        setupFragments();
        createTabs();

        //initialize the center screen view for switching the privacy settings
        switchPrivacyScreen = (SwitchPrivacyScreen) getView().findViewById(R.id.games_switch_privacy_screen);
        setOnSwitchPrivacyListener(onSwitchPrivacyListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before the privacy check because hideSwitchPrivacyScreen starts a load whose
        // response needs this contact's friend id.
        myself = friendsProvider.getMyself();

        // Private users see only the prompt; the game load and the refresh timer start only on the
        // PUBLIC or SOCIAL branch.
        if (isPrivacySettingPrivate()) {
            showSwitchPrivacyScreen();
        } else {
            hideSwitchPrivacyScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh while paused; onResume restarts it only when the privacy
        // level is not private.
        stopRefreshTimerTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public User getUser() {
        return null;
    }

    /**
     * Check if the user's global privacy setting is set to PRIVATE
     * @return true if the user's global privacy setting is PRIVATE
     */
    protected boolean isPrivacySettingPrivate() {
        //Check if the user's global privacy setting is set to PUBLIC or SOCIAL
        return !(profileDao.getGlobalPrivacy().equals(PrivacyLevel.PUBLIC)  ||
                profileDao.getGlobalPrivacy().equals(PrivacyLevel.SOCIAL));
    }

    /**
     * Used to set the OnSwitchPrivacyListener to the SwitchPrivacyScreen
     * @param onSwitchPrivacyListener the listener to notify when the privacy setting is switched
     */
    protected void setOnSwitchPrivacyListener(SwitchPrivacyScreen.OnSwitchPrivacyListener onSwitchPrivacyListener){
        switchPrivacyScreen.setOnSwitchPrivacyListener(onSwitchPrivacyListener);
    }

    /**
     * Display the Switch Privacy Screen
     */
    protected void showSwitchPrivacyScreen(){
        switchPrivacyScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the Switch Privacy Screen and display the normal games screen
     */
    protected void hideSwitchPrivacyScreen(){
        switchPrivacyScreen.setVisibility(View.GONE);
        // Each hide reloads the list and restarts the timer, whether it is called from onResume or
        // after a successful privacy switch.
        showChallengesScreen();
    }

    /**
     * Populate the list of challenges
     */
    protected void showChallengesScreen() {
        getChallenges();
        // The first timed refresh runs one minute after this call; the immediate load comes from
        // getChallenges.
        startRefreshTimerTask();
    }

    /**
     * Create instances of the CurrentGamesFragment and the CompletedGamesFragment
     */
    protected void setupFragments() {
        if (!initialized) {
            initialized = true;

            fragments = new ArrayList<Fragment>();

            currentGamesFragment = new CurrentGamesFragment();
            completedGamesFragment = new CompletedGamesFragment();

            // List order sets the page order, index 0 current and 1 completed, which matches the
            // tab indices used by the trackers and setCounts.
            fragments.add(currentGamesFragment);
            fragments.add(completedGamesFragment);
        }
    }

    /**
     * Create the tabs for the tab view.
     */
    private void createTabs() {
        tabView = (FixedTabsView) getView().findViewById(R.id.fixed_icon_tabs);
        tabView.setOnTabSelectedListener(new FixedTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tab) {
                // A page view is tracked only when the tab changes, so selecting the same tab
                // again is not counted twice.
                if(tab != selectedTab) {
                    switch (tab) {
                        case 0:
                            trackManager.trackPage("challenges>home");
                            break;
                        case 1:
                            trackManager.trackPage("challenges>complete");
                            break;
                        default:
                            break;
                    }
                }
                selectedTab = tab;
            }
        });

        contentViewPager = (RunningViewPager) getView().findViewById(R.id.pager);
        // Paging starts unfixed; disableCompleteTabIfEmpty fixes it later when there are no
        // completed games.
        contentViewPager.setFixed(false);
        initViewPager(2, -1, 0xFF000000);

        // activity is inherited from the base class and is not declared here.
        tabsAdapter = new GamesTabsAdapter(activity);

        tabView.setAdapter(tabsAdapter);
        tabView.setViewPager(contentViewPager);
    }

    /**
     * Attach the fragments to the view pager and select the default tab.
     */
    private void initViewPager(int offscreenPageCount, int pageMarginDrawableId, int pageMarginColor) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        NikePlusFragmentPagerAdapter pagerAdapter = new NikePlusFragmentPagerAdapter(getChildFragmentManager(), fragments);
        contentViewPager.setAdapter(pagerAdapter);
        contentViewPager.setCurrentItem(defaultTabIndex);
    }

    /**
     * Fetches over the network through the inherited spiceManager. The dialog is shown first and
     * hidden on each outcome: success, missing friend id or failure.
     */
    private void getChallenges() {
        showLoadingDialog();
        gamesProvider.getGames(spiceManager, new ResultListener<List<Game>>() {
            @Override
            public void onResponse(List<Game> result, HitType hitType) {
                // Without a friend id the result is dropped, an error is logged and the loading
                // dialog is dismissed.
                if (myself != null && myself.getFriendId() != null) {
                    // Each game's status is recomputed against the current time for this user
                    // before the games are split into tabs.
                    GamesUtil.updateGameStatusForAllGames(gamesProvider, result, Calendar.getInstance().getTimeInMillis(), myself.getFriendId());
                    // Pending invites are taken from the same result list.
                    populateLists(result, getGameInvites(result));
                    hideLoadingDialog();
                } else {
                    Log.e(TAG, "Response returned, but 'myself' null.");
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Exception spiceException) {
                hideLoadingDialog();
            }
        });

    }

    final List<GameInvite> getGameInvites(final List<Game> result) {
        return GamesUtil.getPendingGameInvites(result);
    }

    /**
     * ACTIVE, INITIAL and GRACE_PERIOD games go to current and COMPLETED games go to completed.
     * Any other status, null entries and games failing isValidToShow are dropped. A null result
     * gives two empty lists, so both fragments are cleared and the counts become 0 and 0. For
     * example, two active games and one completed game give counts {2, 1} and leave the completed
     * tab enabled.
     */
    protected void populateLists(List<Game> result, List<GameInvite> gameInvites) {

        List<Game> currentGames = new ArrayList<Game>();
        List<Game> completedGames = new ArrayList<Game>();

        // populate remaining data structures
        if (result != null) {
            for (Game game : result) {
                if (game != null && game.isValidToShow()) {
                    switch (game.getStatus()) {
                        case ACTIVE:
                        case INITIAL:
                        case GRACE_PERIOD:
                            currentGames.add(game);
                            break;
                        case COMPLETED:
                            completedGames.add(game);
                            break;
                    }
                }
            }
        }

        currentGamesFragment.update(currentGames, gameInvites);
        completedGamesFragment.update(completedGames);

        // Counts are in tab order; the adapter is set on the tab view again after setCounts so the
        // tab view uses the new numbers.
        tabsAdapter.setCounts(new int[]{currentGames.size(), completedGames.size()});
        tabView.setAdapter(tabsAdapter);

        disableCompleteTabIfEmpty(completedGames);
    }

    private void disableCompleteTabIfEmpty(List<Game> completedGames) {
        // An empty list disables the completed tab and sets the pager fixed; any completed game
        // enables the tab again and unfixes the pager.
        boolean isCompletedGamesEmpty = (completedGames.size() == 0);

        tabsAdapter.getCompleteTab().setEnabled(!isCompletedGamesEmpty);
        contentViewPager.setFixed(isCompletedGamesEmpty);
    }

    private void startRefreshTimerTask() {
        // Cancelling the old timer first keeps at most one refresh task scheduled when this is
        // called again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTimerTask(), UPDATE_INTERVAL, UPDATE_INTERVAL);
    }

    private void stopRefreshTimerTask() {
        // The timer is cancelled but the field is kept; startRefreshTimerTask replaces it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's own thread, so the work is posted to the UI thread, because it touches
     * views and the dialog.
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a contact the refresh is skipped and any showing loading dialog is
                    // closed.
                    if (myself != null) {
                        refreshGames();
                    } else {
                        hideLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Reads the games from the local database, not the network. The lists are filled again only
     * when updateGameStatusForAllGames returns true; a false result leaves the screen as it is.
     */
    final void refreshGames() {
        List<Game> allGames = gamesProvider.getAllGamesFromDB();
        if (GamesUtil.updateGameStatusForAllGames(gamesProvider, allGames, Calendar.getInstance().getTimeInMillis(), myself.getFriendId())) {
            populateLists(allGames, getGameInvites(allGames));
        }
    }

    @Override
    public void showLoadingDialog() {
        // Indeterminate, non-cancelable and untitled; each call dismisses any showing dialog
        // before replacing the stored reference.
        hideLoadingDialog();
        loadingDialog = ProgressDialog.show(activity,
                "",
                activity.getString(R.string.loading),
                true, false, null);
    }

    @Override
    public void hideLoadingDialog() {
        // The reference is cleared only after a dismiss that succeeds; a dialog that is not
        // showing is left as it is.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {

            }
        }
    }

    protected SwitchPrivacyScreen.OnSwitchPrivacyListener onSwitchPrivacyListener = new SwitchPrivacyScreen.OnSwitchPrivacyListener() {

        @Override
        public void changeLocationSharing(boolean isLocationSharingOn) {

        }

        // Submits SOCIAL to the server. The local profile is updated and the list is shown only
        // when the task reports success, so on failure the prompt stays visible.
        @Override
        public void privacyButtonClicked() {
            //Make a call to submit the new privacy setting
            SubmitPrivacyAsyncTask submitPrivacyAsyncTask = new SubmitPrivacyAsyncTask(activity, PrivacyLevel.SOCIAL, getUser(), getResources().getString(R.string.friends_privacy_connectivity_error));
            submitPrivacyAsyncTask.setSubmitPrivacyTaskListener(new SubmitPrivacyAsyncTask.SubmitPrivacyTaskListener() {
                @Override
                public void onExecuted(boolean success) {
                    if (success) { //If the new privacy setting was successfully changed
                        // Storing it locally lets the next onResume check see SOCIAL and skip the
                        // prompt.
                        profileDao.setGlobalPrivacy(PrivacyLevel.SOCIAL);
                        hideSwitchPrivacyScreen(); //hide the switch privacy setting page
                    }
                }
            });
            submitPrivacyAsyncTask.execute();

        }
    };

    /**
     * These setters replace the collaborators that onCreateView, setupFragments and createTabs
     * would otherwise build or look up.
     */
    protected void setMyself(final UserContact myself) {
        this.myself = myself;
    }

    protected void setCurrentGamesFragment(CurrentGamesFragment currentGamesFragment) {
        this.currentGamesFragment = currentGamesFragment;
    }

    protected void setCompletedGamesFragment(CompletedGamesFragment completedGamesFragment) {
        this.completedGamesFragment = completedGamesFragment;
    }

    protected void setTabsAdapter(GamesTabsAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    protected void setTabView(FixedTabsView tabView) {
        this.tabView = tabView;
    }

    protected void setContentViewPager(RunningViewPager contentViewPager) {
        this.contentViewPager = contentViewPager;
    }
}
