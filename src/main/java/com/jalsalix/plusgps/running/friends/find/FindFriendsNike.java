/*
 * Searches for friends by name on the server and shows the results in the inherited find-friends
 * list. A search of at least three characters starts a SearchNikeFriendsTask. The task asks the
 * activity's FriendsProvider for matches; on reply it stores and sorts the two contact lists and
 * rebuilds the list through setAdapter and populateList. isSearching is set before each start and
 * cleared after the reply is handled, so only one search runs at a time. The search is run again
 * on resume from the text held in searchFriends.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.ContactsResult;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.Vector;

public class FindFriendsNike extends FindFriendsFragment
{
    private static final String LABEL = "friends>find_Nike";

    /**
     * While true, text changes and resumes start no new search.
     */
    private boolean isSearching = false;

    ////////// ViewPager Fragment Callbacks //////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.find_friends_nike, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);

        // Rebuilds the list at once when data was already loaded, for example after the view is
        // recreated.
        if (dataWasLoaded())
        {
            onFriendDataReady();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        refreshSearch();
    }

    @Override
    public void refreshSearch()
    {
        Activity activity = getActivity();
        // Skips the search when the fragment is detached, a search is already running, or
        // searchFriends is not set.
        if (activity != null && !isSearching && searchFriends != null)
        {
            String searchText = searchFriends.getSearchText();
            if (isSearchValid(searchText))
            {
                isSearching = true;
                SearchNikeFriendsTask task = new SearchNikeFriendsTask(activity);
                task.setSearchText(searchFriends.getSearchText());
                task.execute();
            }
        }
    }

    ////////// Base Fragment Callbacks //////////

    @Override
    public String getLabel()
    {
        return LABEL;
    }

    ////////// Base Find Friends Implementation //////////

    @Override
    protected void handleTextChange(String str) {}

    @Override
    protected void handleTextChangeComplete(String str)
    {
        // The offline check comes first, so being offline wins over too-short text. A valid search
        // typed while one is running is dropped without a message.
        if (Connectivity.isConnected(getActivity())) {
            if (isSearchValid(str)) {
                if (!isSearching) {
                    isSearching = true;
                    SearchNikeFriendsTask task = new SearchNikeFriendsTask(getActivity());
                    task.setSearchText(str);
                    task.execute();
                }
            } else {
                ExceptionManager.toastKnownError(getActivity(), R.string.find_friends_not_enough_characters);
            }
        } else {
            ExceptionManager.toastKnownError(getActivity(), R.string.error_offline);
        }
    }

    protected boolean isSearchValid(String searchText) {
        // For example, "ab" is rejected and "abc" is accepted.
        return searchText.length() >= 3;
    }

    @Override
    protected void onFriendDataReady()
    {
        // A reply can arrive after the fragment is detached, so the list is only rebuilt while it
        // is added.
        if (isAdded())
        {
            setAdapter();
            populateList(friendsNikeOnly, friendsNonNikeOnly);
        }
    }

    @Override
    protected void addNikeContactHeader()
    {
        // Do nothing
    }

    ////////// Search Request //////////

    @Override
    protected String getListType()
    {
        return "Nike";
    }

    private class SearchNikeFriendsTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<ContactsResult>
    {
        private String searchText;

        public SearchNikeFriendsTask(Activity context)
        {
            super(context);
        }

        public void setSearchText(String searchText)
        {
            this.searchText = searchText;
        }

        @Override
        public void execute()
        {
            FindFriendsNike.this.showProgress();
            Log.d(TAG, "executing nike friend search service");
            FriendsProvider friendsProvider = ((FindFriendsActivity) FindFriendsNike.this.getActivity()).getFriendsProvider();
            friendsProvider.fetchNikeFriendSearch(searchText, this, new Handler(Looper.myLooper()));
        }

        @Override
        public void handleRequestListener(RequestResponse<ContactsResult> response)
        {
            // Progress is hidden before branching, so it clears on both success and failure.
            FindFriendsNike.this.hideProgress();

            if (response.isOk())
            {
                ContactsResult contactsResult = response.result;
                friendsNikeOnly = contactsResult.getContactsOnNike();
                friendsNonNikeOnly = contactsResult.getContactsNotOnNike();
                alphabetizeTheLists();
                onFriendDataReady();
            }
            else
            {
                // On failure both lists are emptied, so a later onFriendDataReady shows no stale
                // results.
                friendsNikeOnly = new Vector<>();
                friendsNonNikeOnly = new Vector<>();
                Log.d(TAG, "handleRequestListener", response.exception);
                Activity activity = FindFriendsNike.this.getActivity();
                if (activity != null) {
                    ExceptionManager.toastKnownError(activity, R.string.error_searching_users);
                }
            }

            // Runs for both outcomes. isSearching is cleared last, so a new search can start only
            // after this reply is fully handled.
            onPostExecute();
            isSearching = false;
        }
    }
}
