/*
 * Shows the friends who can be invited to a game, lets the user pick some, and returns the picks
 * to the caller. Each time the activity starts while online, the list is fetched through
 * GamesProvider, sorted by display name and handed to the adapter with any contacts the caller
 * preselected. Search text filters the adapter, and every selection change goes through
 * updateSelection. That method opens or closes a contextual action mode whose title shows the
 * selected count. When that mode is destroyed while friends are still selected, the selection is
 * returned as a UserContact array and the activity finishes.
 */
package com.jalsalix.plusgps.running.games.setup.friends;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.activity.RoboSpiceListActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.friends.SearchFriends;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Configure the activity
 */
public class GamesSelectFriendsActivity extends RoboSpiceListActivity implements AdapterView.OnItemClickListener {
    /** Static information about the class */
    public static final String TAG = GamesSelectFriendsActivity.class.getSimpleName();

    /**
     * The key used to fill out the friend information.
     */
    public static final String FRIENDS_LIST = "friends_list";

    /**
     * Non-null only while the contextual bar is shown, so updateSelection can retitle it instead
     * of starting a second one.
     */
    private ActionMode actionMode;
    private GamesProvider gamesProvider;
    /**
     * Holds both the list items and the selection state; every selected count shown here is read
     * back from it.
     */
    protected GamesSelectFriendsListAdapter adapter;
    protected SearchFriends searchFriends;
    ProgressBar progressBar;
    private TrackManager trackManager;
    private ListView friendsListView;

    /**
     * Adds search box and configures the list view
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gamesProvider = GamesProvider.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        setContentView(R.layout.games_select_friends);

        progressBar = (ProgressBar) findViewById(R.id.games_select_friends_spinner);

        // The search view may be absent from the layout, so the listener is only wired when it
        // exists, and onDestroy checks the same field for null.
        if ((searchFriends = (SearchFriends) findViewById(R.id.search_friends_layout)) != null) {
            // Clears any listener already registered so only the one below forwards text changes.
            searchFriends.removeOnSearchTextListener();
            searchFriends.setOnSearchTextListener(new SearchFriends.OnSearchTextListener() {

                @Override
                public void onChangeText(String s) {
                    // Filtering runs on every keystroke; the completion callback below
                    // deliberately ignores its text.
                    handleTextChange(s);
                }

                @Override
                public void onChangeTextComplete(String s) {
                    // do nothing
                }
            });
        }
        // Built in onCreate because onStart sets its loading state and may call setItems on it.
        adapter = new GamesSelectFriendsListAdapter(this);
        friendsListView = getListView();
        friendsListView.setAdapter(adapter);
        friendsListView.setOnItemClickListener(this);
        createActionbar();
    }

    /**
     * Initializes the request to retrieve the friends list.
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // When offline no request is sent: the toast explains why, and loading is switched off so
        // the list does not wait on a response.
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(getApplicationContext(), R.string.error_offline, Toast.LENGTH_LONG).show();
            Log.d(TAG, "friends failure");
            adapter.setLoading(false);
            addLookingForFriendsItem();
        } else {
            adapter.setLoading(true);
            progressBar.setVisibility(View.VISIBLE);
            // spiceManager is inherited from RoboSpiceListActivity; the callbacks below hide the
            // spinner on both success and failure.
            gamesProvider.getAdmisibleFriends(spiceManager, new ResultListener<List<UserContact>>() {

                @Override
                public void onResponse(List<UserContact> listFriends, HitType tipo) {
                    List<UserContact> preselections = null;
                    Intent intent = getIntent();
                    // Contacts the caller already chose arrive under FRIENDS_LIST; without that
                    // extra, preselections stays null when passed to setItems.
                    final Parcelable[] friends = intent.getParcelableArrayExtra(FRIENDS_LIST);

                    if (friends != null) {
                        preselections = new ArrayList<UserContact>();
                        for (int i = 0; i < friends.length; i++) {
                            preselections.add((UserContact) friends[i]);
                        }
                    }

                    // Sorts the fetched list in place, ignoring case, so "anna" comes before
                    // "Bob".
                    Collections.sort(listFriends, new Comparator<UserContact>() {
                        @Override
                        public int compare(UserContact o1, UserContact o2) {
                            return o1.getAppDisplayName(false).compareToIgnoreCase(o2.getAppDisplayName(false));
                        }
                    });

                    adapter.setLoading(false);
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(listFriends, preselections);
                    // Called right after setItems so preselected friends open the action mode with
                    // their count at once.
                    updateSelection();
                    addLookingForFriendsItem();
                }

                @Override
                public void onFailure(Exception arg0) {
                    Log.d(TAG, "friends failure");
                    adapter.setLoading(false);
                    progressBar.setVisibility(View.GONE);
                    addLookingForFriendsItem();
                }
            });
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the text listeners registered in onCreate when the activity is destroyed.
        if (searchFriends != null) {
            searchFriends.removeTextChangedListener();
            searchFriends.removeTextChangedCompleteListener();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.games_select_friends_menu, menu);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as up and finishes without calling setResult.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_select_all) {
            // Only select-all is tracked; deselect-all sends no tracking link.
            trackManager.trackLink("challenges>setup>select all");
            adapter.selectAll();
            updateSelection();
        } else if (item.getItemId() == R.id.menu_deselect_all) {
            adapter.unselectAll();
            updateSelection();
        }

        // Reports every item as handled, including ids not matched above.
        return true;
    }

    /**
     * Hides the list dividers when there are no friends to show.
     */
    protected void addLookingForFriendsItem() {
        // With no friends to show, divider height is set to zero.
        if (adapter.getCount() == 0) {
            getListView().setDividerHeight(0);
        }
    }

    /**
     * Updates the adapter to show only items whose name contains the specified search string
     *
     * @param s
     *            the search string
     */
    protected void handleTextChange(String s) {
        adapter.filterFriends(s);
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        updateSelection();
    }

    /**
     * Starts or finishes the action mode and updates the number of friends selected
     */
    final void updateSelection() {
        // Zero selected closes the mode; otherwise the mode is started once and retitled, e.g.
        // three selected formats games_select_friends_number with 3.
        int numItemsChecked = adapter.getSelectedCount();
        if (numItemsChecked == 0) {
            cancelActionMode();
        } else {
            if (actionMode == null) {
                actionMode = startActionMode(new MultiSelectionActionMode());
            }

            actionMode.setTitle(getResources().getString(R.string.games_select_friends_number,
                    Integer.valueOf(numItemsChecked)));
        }
    }

    /**
     * Finishes the action mode
     */
    public void cancelActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Cleared so the next selection starts a new action mode rather than reusing the
            // finished one.
            actionMode = null;
        }
    }

    /**
     * Shows the title and icon, and enables home-as-up, which onOptionsItemSelected handles by
     * finishing.
     */
    private void createActionbar() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setIcon(R.drawable.menu_games);
        actionbar.setTitle(R.string.games_select_friends_title);
    }

    /**
     * Handles MultiSelectionActionMode
     */
    private final class MultiSelectionActionMode implements ActionMode.Callback {

        /** {@inheritDoc} */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The contextual bar reuses the options menu, so select-all and deselect-all stay
            // available while it is shown.
            MenuInflater inflater = new MenuInflater(GamesSelectFriendsActivity.this);

            // add select all
            inflater.inflate(R.menu.games_select_friends_menu, menu);
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change after creation.
            return false;
        }

        /**
         * Handles select an deselect all
         * {@inheritDoc}
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_select_all) {
                trackManager.trackLink("challenges>setup>select all");
                adapter.selectAll();
                // Retitles directly because the mode is already open, instead of going through
                // updateSelection.
                showSelectedFriendCount();
            } else if (item.getItemId() == R.id.menu_deselect_all) {
                adapter.unselectAll();
                // The count is read again after unselectAll; at zero the mode is closed rather
                // than titled with 0.
                if (adapter.getSelectedCount() == 0) {
                    cancelActionMode();
                } else {
                    showSelectedFriendCount();
                }
            }

            return false;
        }

        private void showSelectedFriendCount() {
            actionMode.setTitle(getResources()
                    .getString(R.string.games_select_friends_number, Integer.valueOf(adapter.getSelectedCount())));
        }

        /** {@inheritDoc} */
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Destroyed with friends still selected: the selection is returned under the same key
            // read in onStart and the activity finishes. With nothing selected the activity stays
            // open.
            if (adapter.getSelectedCount() > 0) {
                List<UserContact> selections = adapter.getSelectedFriends();
                if (selections != null) {
                    Intent intent = new Intent();
                    intent.putExtra("friends_list", selections.toArray(new UserContact[selections.size()]));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        }
    }
}
