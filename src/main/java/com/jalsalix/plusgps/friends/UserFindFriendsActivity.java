/*
 * Runs the user's find-friends screen on the shared find-friends base activity, supplying the
 * user, friends provider, images, profile navigation and tracking it asks for. Action-bar tabs and
 * the inherited view pager drive each other: TabChangeListener moves the pager when a tab is
 * chosen, and handleViewPagerPageSelected selects the tab when the pager moves. connectToFacebook
 * stores the caller's listener, then either starts a login that ShareStatusListener reports back
 * on, or answers at once; both paths end in handleLoggedIntoFacebook.
 */
package com.jalsalix.plusgps.friends;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.UserProfileActivity;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.friends.find.FindFriendsActivity;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;

public class UserFindFriendsActivity extends FindFriendsActivity {

    private FacebookProvider facebookProvider;

    private ImageManager imageManager;

    private UserFriendsProvider friendsProvider;

    /**
     * Set by connectToFacebook and read by handleLoggedIntoFacebook, so a connect request must
     * come before any login callback.
     */
    private ConnectedToFacebookListener connectedToFacebookListener;

    private ActionBar actionBar;

    private FacebookDao facebookDao;

    /**
     * Package-private so TabChangeListener can record page views through it.
     */
    TrackManager trackManager;

    private ProfileDao profileDao;

    private OnePlusNikePlusApplication onePlusApplication;

    private SocialProvider socialProvider;

    private String[] tabsArray;

    /**
     * Both listeners hold this activity and are built during field initialization, before onCreate
     * runs.
     */
    private ActionBar.TabListener tabListener = new TabChangeListener(this);

    private SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener = new ShareStatusListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helpers are fetched before super.onCreate so the overridden getters already return
        // them if the base class calls them while creating.
        onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
        socialProvider = SocialProvider.getInstance(this);
        facebookProvider = FacebookProvider.getInstance(this);
        facebookDao = FacebookDao.getInstance(this);
        imageManager = ImageManager.getInstance(this);
        friendsProvider = UserFriendsProvider.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        profileDao = ProfileDao.getInstance(this);

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because adding the first tab selects it, and TabChangeListener
        // then uses the inherited pager and adapter.
        createActionBar();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the connect dialog's request code paired with its error result shows the Facebook
        // friends error.
        // Every other result is left to the base class.
        if (requestCode == ConnectToExternalNetworksActivity.CONNECT_DIALOG_CODE
                && resultCode == ConnectToExternalNetworksActivity.RESULT_ERROR) {
            ExceptionManager.toastKnownError(this, R.string.error_facebook_friends);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackManager.stopActivity();
    }


    @SuppressWarnings("deprecation")
    private void createActionBar() {
        actionBar = getActionBar();

        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Drop the first tab when Facebook cannot be connected
        tabsArray = getResources().getStringArray(R.array.find_friends_values);
        // The trim applies only to exactly three entries: copying from index 1 keeps the last two,
        // so {a, b, c} becomes {b, c}; any other length is kept whole.
        if (!socialProvider.isConnectable(SocialNetwork.FACEBOOK) && tabsArray.length == 3) {
            String[] tempArray = new String[2];
            System.arraycopy(tabsArray, 1, tempArray, 0, 2);
            tabsArray = tempArray;
        }

        // Add a tab for each value, specifying the tab's icon and TabListener
        String packageName = getPackageName();
        for (String tabName : tabsArray) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setTabListener(tabListener);
            // Each array value needs a drawable named find_friends_tab_ plus that value.
            tab.setIcon(getResources().getIdentifier("find_friends_tab_" + tabName, "drawable", packageName));
            actionBar.addTab(tab);
        }

        actionBar.setTitle(getString(R.string.friends_find_friends));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public User getUser_2() {
        return onePlusApplication.getUser();
    }

    @Override
    protected void handleViewPagerPageSelected(int position) {
        // Selecting the tab fires TabChangeListener, which sets the pager to this same position
        // and records the page; the checks skip it before the action bar exists or when no tab
        // sits at that position.
        if (actionBar != null && actionBar.getTabAt(position) != null) {
            actionBar.getTabAt(position).select();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item; only the home button closes the screen.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void displayFriendImage(String url, ImageView view, boolean isCurrentUser) {
        // The current user's photo comes from the profile store and the passed url is ignored;
        // either way each "LRG" is swapped for "200", and an empty address passes null to the
        // image manager.
        if (isCurrentUser) {
            if (profileDao != null && !TextUtils.isEmpty(profileDao.getUserPhoto())) {
                imageManager.displayImage(profileDao.getUserPhoto().replace("LRG", "200"), view);
            } else {
                imageManager.displayImage(null, view);
            }

        } else {
            if (!TextUtils.isEmpty(url)) {
                imageManager.displayImage(url.replace("LRG", "200"), view);
            } else {
                imageManager.displayImage(null, view);
            }
        }
    }

    @Override
    protected void showUserProfile(UserContact contact) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("extra_friend", (Parcelable) contact);
        // The contact goes as a Parcelable extra, so every UserContact shown here must be
        // Parcelable.
        intent.putExtra("PARENT_ACTIVITY", UserFindFriendsActivity.class.getName());
        startActivity(intent);

        trackManager.trackLink("friends>view_profile");

    }

    @Override
    public UserFriendsProvider getFriendsProvider() {
        return this.friendsProvider;
    }

    @Override
    public boolean isConnectedToFacebook() {
        return socialProvider.isConnectedTo(SocialNetwork.FACEBOOK);
    }

    @Override
    public void connectToFacebook(ConnectedToFacebookListener connectedToFacebookListener) {
        this.connectedToFacebookListener = connectedToFacebookListener;
        // When not connected, a page view is recorded and the login starts with
        // ShareStatusListener, whose onLoggedIn later calls handleLoggedIntoFacebook; otherwise
        // the stored listener is told at once.
        if (!isConnectedToFacebook()) {
            trackManager.trackPage("friends>find>connect_facebook");
            socialProvider.connect(this, SocialNetwork.FACEBOOK, onShareStatusChangeListener);
        } else {
            handleLoggedIntoFacebook();
        }
    }

    @Override
    protected void track(String label) {
        trackManager.trackPage(label);
    }

    final void handleLoggedIntoFacebook() {
        // The state is read again, so the listener gets false if the login left no Facebook
        // connection.
        boolean connected = isConnectedToFacebook();
        connectedToFacebookListener.handleConnctedToFacebook(connected);
    }
}
