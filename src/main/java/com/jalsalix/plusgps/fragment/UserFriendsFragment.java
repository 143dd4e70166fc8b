/*
 * Shows the friends screen: a three-page pager with monthly and weekly distance leaderboards and
 * an A–Z friend list, or a no-friends layout when the friend fetch returns nothing. The shared
 * LeaderboardFetchTask is started on resume and after privacy or invite changes, and while the
 * update listener is attached its completion restarts loader 1. That loader fetches friends and
 * both leaderboards in the background, and onLoadFinished pushes the results into the child
 * fragments. A privacy overlay covers the content while the global privacy level is neither PUBLIC
 * nor SOCIAL. onAttach picks the start tab, onCreate gathers singletons and onViewCreated builds
 * the fragments before the tabs.
 */
package com.jalsalix.plusgps.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.UserProfileActivity;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.FriendNotificationsProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.friends.UserFindFriendsActivity;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.friends.SwitchPrivacyScreen;
import com.jalsalix.plusgps.running.friends.az.FriendsAZFragment;
import com.jalsalix.plusgps.running.gui.FixedTabsView;
import com.jalsalix.plusgps.running.gui.FriendsTabsAdapter;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.plusgps.running.leaderboard.list.LeaderBoardRankListFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.util.ImageUtil;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsFragment
    extends RoboSpiceBaseFragment
    implements LoaderManager.LoaderCallbacks<UserFriendsFragment.LeaderboardData>, AdapterView.OnItemClickListener {

    /**
     * Package-visible because LeaderboardUpdateListener logs under this tag.
     */
    static final String TAG = UserFriendsFragment.class.getSimpleName();
    /**
     * Intent extra key on the host activity. Only its presence is checked; when set, unread friend
     * notifications are marked read once the view exists.
     */
    public static final String NOTIFICATIONS_READ_EXTRA = "NOTIFICATIONS_READ_EXTRA";

    /**
     * Key read in onAttach from the fragment arguments, or else from the activity's intent extras,
     * to pick the page shown first.
     */
    public static final String FRIEND_DEFAULT_TAB_INDEX = "FRIEND_DEFAULT_TAB_INDEX";
    /**
     * Page indexes follow the add order in setupFragments: 0 is the monthly leaderboard, 1 the
     * weekly one (no constant) and 2 the A–Z friend list.
     */
    public static int FRIEND_TAB_INDEX_MONTHLY = 0;
    public static int FRIEND_TAB_INDEX_FRIEND_LIST = 2;

    /**
     * Must match the literal 1 that LeaderboardUpdateListener passes to restartLoader, or a
     * finished fetch would restart a different loader than the one initialised in onResume.
     */
    private static final int LOADER_LEADERBOARD = 1;

    /**
     * Set by setupFragments so the child fragments and their list are built only once per fragment
     * instance, even if the view is created again.
     */
    private boolean initialized = false;

    private OnePlusNikePlusApplication onePlusApplication;
    /**
     * Shared instance from LeaderboardFetchTask.getInstance. It is package-visible so both
     * listener classes can attach to it, detach from it and execute it.
     */
    LeaderboardFetchTask leaderboardFetchTask;
    /**
     * Package-visible so SwitchPrivacyListener can store the new privacy level after a successful
     * submit.
     */
    ProfileDao profileDao;
    private NotificationsProvider notificationsProvider;
    private ProfileProvider profileProvider;
    private RunProvider runProvider;
    private ImageManager imageManager;
    private UserFriendsProvider friendsProvider;

    private LinearLayout friendsLayout;
    private RelativeLayout noFriendsLayout;

    private FriendNotificationsProvider friendNotificationsProvider;
    private TrackManager trackManager;

    protected SwitchPrivacyScreen switchPrivacyScreen;
    /**
     * Reacts to the privacy overlay's button. It holds this fragment to reach its activity, user,
     * profile store and fetch task.
     */
    private SwitchPrivacyScreen.OnSwitchPrivacyListener onSwitchPrivacyListener =
        new SwitchPrivacyListener(this);

    /**
     * Assigned in createTabs; the continue button uses it to jump to the friend list page.
     */
    ViewPager contentViewPager;
    /**
     * Page selected when the tabs are created; stays 0 (monthly) unless onAttach finds
     * FRIEND_DEFAULT_TAB_INDEX.
     */
    protected int defaultTabIndex = 0;

    /**
     * A single long-lived instance, so the reference removed in onLeaderboardUpdated is the same
     * one added before a forced fetch.
     */
    LeaderboardFetchTask.OnLeaderboardUpdateListener leaderboardUpdateListener =
        new LeaderboardUpdateListener(this);

    private static final String SCREEN_LEADERBOARD = "LEADERBOARD";
    private static final String SCREEN_FRIEND_LIST = "FRIEND_LIST";
    private static final String SCREEN_FIND_FRIENDS = "FIND_FRIENDS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every collaborator is a per-context singleton. Later callbacks read these fields, so
        // this must run before onViewCreated, whose no-friends setup counts pending requests.
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        onePlusApplication = OnePlusNikePlusApplication.getInstance(getActivity());
        imageManager = ImageManager.getInstance(getActivity());
        friendsProvider = UserFriendsProvider.getInstance(getActivity());
        friendNotificationsProvider = FriendNotificationsProvider.getInstance(getActivity());
        leaderboardFetchTask = LeaderboardFetchTask.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());

        trackManager.trackPage("friends");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must supply every id looked up in onViewCreated, setupNoFriendsLayout and
        // createTabs. attachToRoot is false because the framework adds the returned view itself.
        return inflater.inflate(R.layout.friends, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments must exist before createTabs hands the list to the pager adapter. On a
        // recreated view the initialized flag keeps the existing list.
        setupFragments();
        createTabs();
        // Both layouts and the overlay are cached because onLoadFinished and the privacy helpers
        // toggle their visibility later.
        noFriendsLayout = (RelativeLayout) getView().findViewById(R.id.no_friends_layout);

        friendsLayout = (LinearLayout) getView().findViewById(R.id.friends_layout);
        switchPrivacyScreen = (SwitchPrivacyScreen) getView().findViewById(R.id.friends_switch_privacy_screen);
        setupNoFriendsLayout();

        switchPrivacyScreen.setOnSwitchPrivacyListener(onSwitchPrivacyListener);

        if (isReadingNotifications()) {
            markNotificationsAsRead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this creates loader 1 through onCreateLoader, whose onStartLoading
        // forces a background load. Later resumes reuse the same loader.
        getLoaderManager().initLoader(LOADER_LEADERBOARD, null, this);
        Log.w(TAG, "CALLING ASYNC DATA - BY RESUME");
        // Passes false here, while invite acceptance and the privacy switch pass true to demand
        // fresh data.
        fetchLeaderBoard(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses a loading dialog left open by a fetch or load that had not finished when the
        // fragment left its activity.
        hideLoadingDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle fragmentArguments = getArguments();
        // Explicit arguments win. Only when there are none are the host activity's intent extras
        // used instead.
        if (fragmentArguments == null && activity != null) {
            if (activity.getIntent() != null && fragmentArguments == null) {
                fragmentArguments = activity.getIntent().getExtras();
            }
        }
        if (fragmentArguments != null) {
            if (fragmentArguments.containsKey(FRIEND_DEFAULT_TAB_INDEX)) {
                // containsKey guards the read, so the monthly default applies only when the stored
                // value is not an int. For example, an extra of 2 opens the friend list page.
                defaultTabIndex = fragmentArguments.getInt(FRIEND_DEFAULT_TAB_INDEX, FRIEND_TAB_INDEX_MONTHLY);
            }
        }
        Log.i(TAG, "Selected index: " + defaultTabIndex );
    }

    /******************************************************* Fragments *******************************************************/
    private ArrayList<Fragment> fragments;
    LeaderBoardRankListFragment mLeaderboardListMonthFragment;
    LeaderBoardRankListFragment mLeaderboardListWeekFragment;
    FriendsAZFragment mFriendsAZFragment;

    /**
     * Builds the three pager pages once. The add order fixes the tab indexes used by
     * FRIEND_TAB_INDEX_MONTHLY and FRIEND_TAB_INDEX_FRIEND_LIST.
     */
    protected void setupFragments() {
        Log.w(TAG, "SETUP FRAGMENTS " + initialized);
        if (!initialized) {
            initialized = true;
            fragments = new ArrayList<Fragment>();

            //pager
            mLeaderboardListMonthFragment = new LeaderBoardRankListFragment();
            // Both leaderboard pages rank friends by total distance and differ only in frequency:
            // month here, weekly below. onLoadFinished fills each with the matching results.
            mLeaderboardListMonthFragment.setIsLandscapeSupported(false);
            mLeaderboardListMonthFragment.setLeaderboardType(LeaderboardType.TOTAL_DISTANCE);
            mLeaderboardListMonthFragment.setLeaderboardFrequency(LeaderboardFrequency.MONTH);

            mLeaderboardListWeekFragment = new LeaderBoardRankListFragment();
            mLeaderboardListWeekFragment.setIsLandscapeSupported(false);
            mLeaderboardListWeekFragment.setLeaderboardType(LeaderboardType.TOTAL_DISTANCE);
            mLeaderboardListWeekFragment.setLeaderboardFrequency(LeaderboardFrequency.WEEKLY);

            mFriendsAZFragment = new FriendsAZFragment();
            // The A–Z page gets a reference back to this fragment and uses it as its item click
            // handler, so tapping a contact reaches onItemClick.
            mFriendsAZFragment.setFriendsFragment(this);
            mFriendsAZFragment.setOnItemClickListener(this);

            fragments.add(mLeaderboardListMonthFragment);
            fragments.add(mLeaderboardListWeekFragment);
            fragments.add(mFriendsAZFragment);
        }
    }

    /**
     * Chooses what the add-friends button does from locally stored request counts. With pending
     * received or sent requests it shows a description and leads to the friend list page;
     * otherwise it opens find-friends. Either way, a private user gets the privacy overlay first.
     */
    private void setupNoFriendsLayout() {

        TextView noFriendTitle = (TextView) getView().findViewById(R.id.no_friends_title);
        noFriendTitle.setTypeface(CustomFont.getTradegothic(activity));

        Button button = (Button) getView().findViewById(R.id.add_friends_button);

        final int numFriendRequests = getFriendRequestCount();
        final int numSentFriendRequests = getOutgoingFriendRequestCount();

        // For example, 2 received and 0 sent requests show the plural received line and relabel
        // the button to continue.
        if (numFriendRequests > 0 || numSentFriendRequests > 0) {
            TextView friendRequestText = (TextView) getView().findViewById(R.id.friend_requests_description);
            friendRequestText.setText(getFriendRequestText(numFriendRequests, numSentFriendRequests));
            friendRequestText.setVisibility(View.VISIBLE);
            button.setText(R.string.friends_continue);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    track("friends>find");
                    // Private users are sent to the privacy overlay; a successful switch there
                    // hides it and refetches.
                    if(isPrivacySettingPrivate()) {
                        showSwitchPrivacyScreen(SCREEN_FRIEND_LIST);
                    } else {
                        showFriendsLayout();
                        mFriendsAZFragment.updateData(new ArrayList<UserContact>());
                        contentViewPager.setCurrentItem(FRIEND_TAB_INDEX_FRIEND_LIST);
                    }
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isPrivacySettingPrivate()) {
                        showSwitchPrivacyScreen(SCREEN_FIND_FRIENDS);
                    } else {
                        startFindFriendsActivity();
                    }
                }
            });
        }
    }

    /**
     * Calculate string for number of friend requests received and sent.
     *
     * @return formatted string
     */
    private String getFriendRequestText(int numFriendRequests, int numOutgoingFriendRequests) {
        // Starts empty so a newline is inserted only between two parts. For example, 1 received
        // and 3 sent gives the singular received line, a newline, then the plural sent line.
        String description = "";

        // A count of zero adds nothing, so both at zero return an empty string;
        // setupNoFriendsLayout only calls this when one count is positive.
        if (numFriendRequests > 0) {
            if (numFriendRequests == 1) {
                description = getString(R.string.friends_friend_requests_description_singular, numFriendRequests);
            } else {
                description = getString(R.string.friends_friend_requests_description_plural, numFriendRequests);
            }
        }

        if (numOutgoingFriendRequests > 0) {
            if (description.length() > 0) {
                description += "\n";
            }
            if (numOutgoingFriendRequests == 1) {
                description += getString(R.string.friends_friend_requests_sent_description_singular, numOutgoingFriendRequests);
            } else {
                description += getString(R.string.friends_friend_requests_sent_description_plural, numOutgoingFriendRequests);
            }
        }

        return description;
    }


    /******************************************************* Menu items *******************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friends_menu, menu);

        // The badge shows the unread count as of menu creation; nothing here refreshes it
        // afterwards.
        final MenuItem item = menu.findItem(R.id.menu_notification);
        TextView unreadCount = (TextView) item.getActionView().findViewById(R.id.unread_notification_count);
        unreadCount.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
        // The notification item uses a custom action view, so taps on the badge are routed by hand
        // to the same handler as the menu item.
        unreadCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            this.homeButton();
        } else if (id == R.id.menu_run) {
            // The run template bundles profile stats, the last run and the user's distance unit,
            // with minutes as the time unit, for the run setup screen.
            Intent i = new Intent(activity, RunSetupActivity.class);
            ProfileRunTemplate template = new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min);
            i.putExtra("runTemplate", template);
            startActivity(i);
        } else if (id == R.id.settings_menu_button) {
            Intent i = new Intent(activity,PreferencesActivity.class);
            startActivity(i);
        } else if (id == R.id.menu_notification) {
            // Only a MainFragmentActivity host has its secondary panel toggled; other hosts ignore
            // the notification item.
            if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).toggleSecondary();
            }
        }

        // Every item falls through to super, so super's return value is reported even for items
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    /******************************************************* Helper methods *******************************************************/

    public void startFindFriendsActivity() {
        // Tracked under the same page name the continue button uses.
        track("friends>find");
        startActivity(new Intent(activity, UserFindFriendsActivity.class));
    }

    public User getUser() {
        return onePlusApplication.getUser();
    }

    /**
     * Sets image for a friend.
     */
    public void displayFriendImage(String friendId, ImageView imageView, boolean maskChallenge) {
        // The avatar URL is derived from the friend id, the challenge mask flag and the profile
        // store, then loaded into the view by the image manager.
        String userImageUrl = ImageUtil.getAvatarUrl(friendId, maskChallenge, profileDao);
        imageManager.displayImage(userImageUrl, imageView);
    }

    /**
     * Returns true unless the user has PUBLIC or SOCIAL privacy level.
     */
    protected boolean isPrivacySettingPrivate() {
        // Any level other than PUBLIC or SOCIAL counts as private and leads to the privacy
        // overlay.
        return !(profileDao.getGlobalPrivacy().equals(PrivacyLevel.PUBLIC)
            || profileDao.getGlobalPrivacy().equals(PrivacyLevel.SOCIAL));
    }

    /**
     * Accepts a friend invitation, then updates the friend list and refetches the leaderboard.
     */
    private class AcceptFriendInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
        private FriendInvitation friendInvite;

        public AcceptFriendInviteTask(Activity activity) {
            super(activity);
        }

        /**
         * FriendInvite object that will be accepted
         */
        public void setFriendInvite(FriendInvitation friendInvite) {
            this.friendInvite = friendInvite;
        }

        @Override
        public void execute() {
            // With no invitation nothing starts, so no loading state is shown and no callback
            // arrives to end one.
            if (friendInvite != null) {
                super.execute();
                // The response is delivered through a handler bound to the main looper, the thread
                // that owns the views.
                getFriendsProvider().acceptFriendInvite(friendInvite, this, new Handler(Looper.getMainLooper()));
            }
        }

        @Override
        public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
            Log.d(TAG, "is friend invite accepted: " + String.valueOf(requestResponse.result));

            // An OK response with a false result changes nothing. A true result adds the inviter
            // to the list and forces a leaderboard refetch so the new friend appears.
            if (requestResponse.isOk()) {
                if(requestResponse.result) {
                    mFriendsAZFragment.handleFriendInviteAccepted(friendInvite.getInviter());
                    fetchLeaderBoard(true);
                }
            } else {
                // Failures are split by connectivity so the toast says offline rather than showing
                // a generic invitation error.
                if (!Connectivity.isConnected(UserFriendsFragment.this.getActivity())) {
                    ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_offline);
                } else {
                    ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_friend_invitation);
                }
            }
            // Reached on every branch, so the loading state started in execute always ends.
            onPostExecute();
        }
    }

    /**
     * Rejects a friend invitation and removes the inviter from the friend list.
     */
    private class RejectFriendInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
        private FriendInvitation friendInvite;

        public RejectFriendInviteTask(Activity activity) {
            super(activity);
        }

        /**
         * FriendInvite object that will be rejected
         */
        public void setFriendInvite(FriendInvitation friendInvite) {
            this.friendInvite = friendInvite;
        }

        @Override
        public void execute() {
            if (friendInvite != null) {
                super.execute();
                getFriendsProvider().rejectFriendInvite(friendInvite, this, new Handler(Looper.getMainLooper()));
            }
        }

        @Override
        public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
            Log.d(TAG, "is friend invite rejected: " + String.valueOf(requestResponse.result));

            if (requestResponse.isOk()) {
                if(requestResponse.result) {
                    mFriendsAZFragment.handleFriendInviteRejected(friendInvite.getInviter().getContactId());
                }
            } else {
                if (!Connectivity.isConnected(UserFriendsFragment.this.getActivity())) {
                    ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_offline);
                } else {
                    ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_friend_invitation_rejected);
                }
            }
            onPostExecute();
        }
    }

    /**
     * Holds the three responses that one background load produces; onLoadFinished reads each
     * result.
     */
    protected class LeaderboardData {
        RequestResponse<List<UserContact>> friendsResponse;
        RequestResponse<List<UserLeaderboard>> monthLeaderBoardRequest;
        RequestResponse<List<UserLeaderboard>> weekLeaderBoardRequest;
    }

    public UserFriendsProvider getFriendsProvider() {
        return friendsProvider;
    }


    /**
     * Counts received invitations stored locally; a missing provider or list yields 0 rather than
     * failing.
     */
    public int getFriendRequestCount() {
        int friendRequests = 0;
        if (friendsProvider != null) {
            List<UserContact> friendInviters = friendsProvider.getFriendInvitersFromDB();
            if (friendInviters != null) {
                friendRequests = friendInviters.size();
            }
        }
        return friendRequests;
    }


    /**
     * Same as getFriendRequestCount, but for invitations this user has sent.
     */
    public int getOutgoingFriendRequestCount() {
        int friendRequestsSent = 0;
        if (friendsProvider != null) {
            List<UserContact> friendInvitees = friendsProvider.getFriendInvitedFromDB();
            if (friendInvitees != null) {
                friendRequestsSent = friendInvitees.size();
            }
        }
        return friendRequestsSent;
    }

    /**
     * Mark unread notifications as read.
     */
    private void markNotificationsAsRead() {
        // Submits all unread friend notifications from the local store. The callback cancels the
        // system notification without checking the response, and no handler is given.
        friendsProvider.markNotificationsAsRead(friendNotificationsProvider.getUnreadNotificationsFromDB(), new RequestExecutor.RequestExecutorListener<Boolean>() {
            @Override
            public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
                NotificationManager mNotificationManager = (NotificationManager) activity
                    .getSystemService(Activity.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(Constants.NOTIFICATION_ID_UNREAD_NOTIFICATIONS);
                Log.d(TAG, "Notifications successfully marked as read");
            }
        }, null);
    }

    /**
     * Starts fetching the leaderboard.
     */
    public void fetchLeaderBoard(boolean newDataNeeded) {
        // The fetch task is shared. Its completion restarts the leaderboard loader only while
        // leaderboardUpdateListener is attached to it.
        leaderboardFetchTask.execute(newDataNeeded);
    }

    /**
     * Indicates that the activity was started to read notifications; if so, they are marked as read
     * when the view is created.
     * @return True if the activity intent has the {@link #NOTIFICATIONS_READ_EXTRA} extra; false, otherwise.
     */
    private boolean isReadingNotifications() {
        // Only the presence of the extra matters; its value is ignored.
        return activity.getIntent().hasExtra(NOTIFICATIONS_READ_EXTRA);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object obj = adapterView.getItemAtPosition(position);
        // Only UserContact rows open a profile; any other item type is ignored.
        if (obj instanceof UserContact) {
            UserContact user = (UserContact) obj;
            Intent openPublicProfile = new Intent(activity, UserProfileActivity.class);
            openPublicProfile.putExtra("extra_friend", (Parcelable) user);
            openPublicProfile.putExtra("PARENT_ACTIVITY", UserFriendsFragment.class.getName());
            startActivity(openPublicProfile);
            trackManager.trackLink("friends>view_profile");
        }
    }

    public void track(String pageName) {
        trackManager.trackPage(pageName);
    }

    @Override
    public Loader<LeaderboardData> onCreateLoader(int id, Bundle args) {
        // An anonymous loader that runs the three fetches one after another on a background thread
        // and returns them together.
        return new AsyncTaskLoader<LeaderboardData>(getActivity()) {

            @Override
            public LeaderboardData loadInBackground() {
                showLoadingDialog();
                LeaderboardData leaderboardRequest = new LeaderboardData();
                UserFriendsProvider friendsProvider = getFriendsProvider();

                // Timings use integer division by 1000, so each log line shows whole seconds. For
                // example, 1999 ms logs 1.
                final long friendsFetchStart = System.currentTimeMillis();

                // Friends come first, then the monthly and weekly leaderboards, each for the
                // current period by total distance. Each call returns its response before the next
                // starts.
                leaderboardRequest.friendsResponse = friendsProvider.fetchNikeFriends(null, null);
                final long friendsFetchEnd = System.currentTimeMillis();
                Log.d(TAG, "Time to fetchNikeFriends: " + (friendsFetchEnd-friendsFetchStart)/1000);

                final long monthFetchStart = System.currentTimeMillis();
                leaderboardRequest.monthLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.MONTH,
                    LeaderboardType.TOTAL_DISTANCE,
                    LeaderboardTime.CURRENT,
                    null,
                    null);
                final long monthFetchEnd = System.currentTimeMillis();
                Log.d(TAG, "Time to fetchFriendLeaderboard: " + (monthFetchEnd-monthFetchStart)/1000);

                final long weekFetchStart = System.currentTimeMillis();
                leaderboardRequest.weekLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.WEEKLY,
                    LeaderboardType.TOTAL_DISTANCE,
                    LeaderboardTime.CURRENT,
                    null,
                    null);
                final long weekFetchEnd = System.currentTimeMillis();
                Log.d(TAG, "Time to fetchFriendLeaderboard 2: " + (weekFetchEnd-weekFetchStart)/1000);
                return leaderboardRequest;
            }

            @Override
            protected void onStartLoading() {
                // Forces a fresh load on every start instead of redelivering a previous result.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<LeaderboardData> loader, LeaderboardData data) {

        // Skip if the activity is gone or finishing
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A null or empty friend list shows the no-friends layout and leaves the leaderboard
            // data unused.
            if (data.friendsResponse.result != null && data.friendsResponse.result.size() > 0) {
                track("leaderboard>distance");

                // The friend count is passed to both rankings along with the user's distance unit.
                final int friendCount = data.friendsResponse.result.size();
                noFriendsLayout.setVisibility(View.GONE);
                friendsLayout.setVisibility(View.VISIBLE);
                Unit displayUnit = profileDao.getDistanceUnit();

                mLeaderboardListMonthFragment.setData(data.monthLeaderBoardRequest.result, displayUnit, friendCount);
                mLeaderboardListWeekFragment.setData(data.weekLeaderBoardRequest.result, displayUnit, friendCount);
                mFriendsAZFragment.updateData(data.friendsResponse.result);

                // Data is still filled in for private users; the overlay is drawn over it until
                // privacy is switched.
                if (isPrivacySettingPrivate()) {
                    showSwitchPrivacyScreen(SCREEN_LEADERBOARD);
                }

            } else {
                friendsLayout.setVisibility(View.GONE);
                noFriendsLayout.setVisibility(View.VISIBLE);
                track("friends>none");
            }

            // Hidden on both branches once the results are shown.
            hideLoadingDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<LeaderboardData> loader) {

    }

    /**
     * Requires setupFragments to have run, since the adapter takes its fragment list.
     * defaultTabIndex from onAttach selects the first page.
     */
    private void createTabs() {
        FixedTabsView mIndicator = (FixedTabsView) getView().findViewById(R.id.fixed_icon_tabs);

        contentViewPager = (ViewPager) getView().findViewById(R.id.pager);

        // The child fragment manager makes the pages children of this fragment.
        NikePlusFragmentPagerAdapter pagerAdapter = new NikePlusFragmentPagerAdapter(getChildFragmentManager(), fragments);
        contentViewPager.setAdapter(pagerAdapter);

        // Selected before the indicator is linked, so the tabs start on the same page.
        contentViewPager.setCurrentItem(defaultTabIndex);

        FriendsTabsAdapter tabsAdapter = new FriendsTabsAdapter(activity);
        mIndicator.setAdapter(tabsAdapter);
        mIndicator.setViewPager(contentViewPager);
    }

    /**
     * Shows the overlay on top of the friends content and tracks the view; the content underneath
     * stays visible.
     */
    protected void showSwitchPrivacyScreen(String screen) {
        track("friends>private_screen");
        switchPrivacyScreen.setVisibility(View.VISIBLE);
    }

    protected void hideSwitchPrivacyScreen() {
        // Hiding the overlay also forces the friends layout visible, replacing the no-friends
        // layout.
        switchPrivacyScreen.setVisibility(View.GONE);
        showFriendsLayout();
    }

    public void acceptFriendInvite(UserContact inviter) {
        AcceptFriendInviteTask acceptFriendInvite = new AcceptFriendInviteTask(activity);
        // The invitation is looked up for the contact; if none is found, the task does nothing.
        acceptFriendInvite.setFriendInvite(getFriendsProvider().getFriendInvitationFromUserContact(inviter));
        acceptFriendInvite.execute();
    }

    public void rejectFriendInvite(UserContact inviter) {
        RejectFriendInviteTask rejectFriendInvite = new RejectFriendInviteTask(activity);
        rejectFriendInvite.setFriendInvite(getFriendsProvider().getFriendInvitationFromUserContact(inviter));
        rejectFriendInvite.execute();
    }

    final void showFriendsLayout(){
        noFriendsLayout.setVisibility(View.GONE);
        friendsLayout.setVisibility(View.VISIBLE);
    }
}
