/*
 * Base list screen for finding friends: it holds two contact lists, members and non-members,
 * strips private contacts, sorts both by display name, and fills a FindFriendsListAdapter with a
 * header and rows for each non-empty list. Subclasses supply the label, list type and
 * refreshSearch. On the first onActivityCreated after each attach it calls refreshSearch; on later
 * creations it rebuilds the list from the data it already holds through onFriendDataReady. Text
 * typed into the SearchFriends view narrows both lists by a case-insensitive name prefix, working
 * on copies so the full lists stay intact for the next query. Row clicks and image loading are
 * handed to the host FindFriendsActivity.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.running.friends.SearchFriends;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class FindFriendsFragment extends ListFragment implements FriendsProvider.DisplayFriendImageListener {

    static final String TAG = FindFriendsFragment.class.getSimpleName();

    protected SearchFriends searchFriends;
    protected ProgressBar progressSpinner;
    /**
     * Contacts shown under the member header; null until loaded, then filtered and sorted in place
     * by onFriendDataReady.
     */
    protected List<UserContact> friendsNikeOnly;
    /**
     * Contacts shown under the invite header; follows the same lifecycle as the member list.
     */
    protected List<UserContact> friendsNonNikeOnly;

    /**
     * Reset to true on every attach, so the next onActivityCreated starts a fresh search instead
     * of reusing the held lists.
     */
    protected boolean firstLoad = true;

    protected FindFriendsListAdapter adapter;

    /**
     * Orders contacts by display name ignoring case, so "anna" sorts before "Bob".
     */
    protected Comparator<UserContact> alphabeticalComparator = new Comparator<UserContact>() {
        // sorts the names from a..z regardless of upper or lower case
        @Override
        public int compare(UserContact e1, UserContact e2) {
            return e1.getAppDisplayName(false).compareToIgnoreCase(e2.getAppDisplayName(false));
        }
    };

    public abstract String getLabel(); // get human readable name of the fragment
    public abstract void refreshSearch();
    protected abstract String getListType(); // list type string passed to the adapter

    /**
     * Posting to the spinner's queue lets callers that are not on the UI thread show it; the
     * change applies when the UI thread runs the message.
     */
    protected void showProgress() {
        if (progressSpinner != null) {
            progressSpinner.post(new Runnable() {
                @Override
                public void run() {
                    progressSpinner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the spinner's layout space, so hiding it does not shift the list.
     */
    protected void hideProgress() {
        if (progressSpinner != null) {
            progressSpinner.post(new Runnable() {
                @Override
                public void run() {
                    progressSpinner.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search view is optional in the layout; without it no text listener is set and
        // filtering never runs.
        searchFriends = (SearchFriends) view.findViewById(R.id.search_friends_layout);
        if (searchFriends != null) {
            //clear old subscriptions
            searchFriends.removeOnSearchTextListener();
            //reset the new subscriptions
            searchFriends.setOnSearchTextListener(new SearchFriends.OnSearchTextListener() {
                @Override
                public void onChangeText(String text) {
                    handleTextChange(text);
                }

                @Override
                public void onChangeTextComplete(String text) {
                    handleTextChangeComplete(text);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        firstLoad = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (searchFriends != null) {
            searchFriends.removeTextChangedListener();
            searchFriends.removeTextChangedCompleteListener();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*
         * If this is the first time we are displaying the list, then initiate a search so
         * we get the most up to date data. Otherwise, just populate the list with the
         * data we have, which might be in the process of being retrieved, or has been
         * retrieved and about to be displayed.
         */
        if (firstLoad) {
            firstLoad = false;
            refreshSearch();
        } else {
            onFriendDataReady();
        }
    }

    /**
     * True only once both lists exist; a single loaded list alone counts as not loaded.
     */
    protected boolean dataWasLoaded() {
        return friendsNikeOnly != null && friendsNonNikeOnly != null;
    }

    protected void handleTextChange(String text) {
        // Filtering runs only when both lists are loaded; before that, typing leaves the list as
        // it is.
        if (friendsNikeOnly != null && friendsNonNikeOnly != null) {
            // Working on copies keeps the full lists for later queries; removing from the held
            // lists would lose contacts as the user deletes characters.
            List<UserContact> friendsNikeOnlyTemp = new ArrayList<>();
            List<UserContact> friendsNonNikeOnlyTemp = new ArrayList<>();
            friendsNikeOnlyTemp.addAll(friendsNikeOnly);
            friendsNonNikeOnlyTemp.addAll(friendsNonNikeOnly);

            String query = text;
            int queryLength = query.length();
            String current, queryResult;

            for (Iterator<UserContact> iterator = friendsNikeOnlyTemp.iterator(); iterator.hasNext(); ) {
                UserContact contact = iterator.next();
                current = contact.getAppDisplayName(false);

                // A name is kept when its first queryLength characters match the query, ignoring
                // case. For example, with query "Jo", "jonas" gives "jo" and stays, while "J"
                // gives "j" and is removed. An empty query keeps every contact.
                queryResult = current.toLowerCase();
                if (queryResult.length() > queryLength) { // don't run the substring if it's not going to hurt
                    queryResult = current.substring(0, query.length()).toLowerCase();
                }

                if (!queryResult.equals(query.toLowerCase())) {
                    iterator.remove();
                }
            }

            for (Iterator<UserContact> iterator = friendsNonNikeOnlyTemp.iterator(); iterator.hasNext(); ) {
                UserContact contact = iterator.next();
                current = contact.getAppDisplayName(false);

                // Same prefix rule as above, applied to the invite list.
                queryResult = current.toLowerCase();
                if (queryResult.length() > queryLength) { // don't run the substring if it's not going to hurt
                    queryResult = current.substring(0, queryLength).toLowerCase();
                }

                if (!queryResult.equals(query.toLowerCase())) {
                    iterator.remove();
                }
            }

            printOutNikeAndNonNikeFriends(friendsNikeOnlyTemp, friendsNonNikeOnlyTemp);
            // The copies keep the order of the held lists, which onFriendDataReady sorts.
            populateList(friendsNikeOnlyTemp, friendsNonNikeOnlyTemp);
        }
    }

    protected void handleTextChangeComplete(String text) {
        // do nothing unless your fragment needs to override this
    }

    /**
     * Order matters here: private contacts are dropped and both lists are sorted in place before a
     * fresh adapter is built and filled. Later text filtering therefore works on cleaned, ordered
     * data.
     */
    protected void onFriendDataReady() {
        filterPrivateUsers();

        alphabetizeTheLists();
        setAdapter();
        populateList(friendsNikeOnly, friendsNonNikeOnly);
    }

    /**
     * Skipped when the fragment is not added, since getListView needs its view. The adapter is
     * rebuilt empty and shows one message: the offline error when Connectivity reports no
     * connection, otherwise a general friend-list error.
     */
    protected void onFriendDataError() {
        if (isAdded()) {
            setAdapter();
            if (adapter != null) {
                adapter.removeAllItems();
                getListView().setDividerHeight(0);
                if (!Connectivity.isConnected(getActivity())) {
                    adapter.addErrorsFound(R.string.error_offline);
                } else {
                    adapter.addErrorsFound(R.string.error_friend_list);
                }
            }
        }
    }

    /**
     * Removes PRIVATE contacts from each held list in place; a null list is left null.
     */
    protected void filterPrivateUsers() {
        IPredicate<UserContact> publicOnly = new IPredicate<UserContact>() {
            @Override
            public boolean apply(UserContact contact) {
                return contact.getPrivacyLevel() != PrivacyLevel.PRIVATE;
            }
        };

        if (friendsNikeOnly != null) {
            filter(friendsNikeOnly, publicOnly);
        }

        if (friendsNonNikeOnly != null) {
            filter(friendsNonNikeOnly, publicOnly);
        }
    }

    /**
     * Copies the matching elements out, then clears and refills target. The caller's collection is
     * changed in place, keeps its order, and must support clear and addAll. For example, [public
     * A, private B, public C] becomes [A, C].
     */
    public static <T> void filter(Collection<T> target, IPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        target.clear();
        target.addAll(result);
    }
    public interface IPredicate<T> { boolean apply(T element); }

    /**
     * Sorts in place; Collections.sort is stable, so contacts with equal names keep their relative
     * order.
     */
    protected void alphabetizeTheLists() {
        if (friendsNikeOnly != null) {
            Collections.sort(friendsNikeOnly, alphabeticalComparator);
        }
        if (friendsNonNikeOnly != null) {
            Collections.sort(friendsNonNikeOnly, alphabeticalComparator);
        }
    }

    /**
     * Writes each shown name to the debug log, one line per contact, tagged member or non-member.
     */
    protected void printOutNikeAndNonNikeFriends(List<UserContact> nikeFriends, List<UserContact> nonNikeFriends) {
        for (UserContact f : nikeFriends) {
            Log.d(TAG, "member: " + f.getAppDisplayName(false));
        }
        for (UserContact f : nonNikeFriends) {
            Log.d(TAG, "non-member: " + f.getAppDisplayName(false));
        }
    }

    /**
     * Rebuilds the adapter's rows from scratch and does nothing if no adapter exists yet. A header
     * is added only above a non-empty list, so an empty member list and three non-members give the
     * invite header and three rows.
     */
    protected void populateList(List<UserContact> nikeFriends, List<UserContact> nonNikeFriends) {
        if (adapter != null) {
            adapter.removeAllItems();
            if (nikeFriends != null && nikeFriends.size() > 0) {
                addNikeContactHeader();
                for (UserContact f : nikeFriends) {
                    adapter.addNikeContactItem(f);
                }
            }
            if (nonNikeFriends != null && nonNikeFriends.size() > 0) {
                adapter.addContactInviteHeader();
                adapter.addAllContactInviteItems(nonNikeFriends);
            }
            // Only when both lists are null or empty are the dividers hidden and a single
            // no-friends row shown.
            if ((nonNikeFriends == null || nonNikeFriends != null && nonNikeFriends.size() == 0)
                    && (nikeFriends == null || nikeFriends != null && nikeFriends.size() == 0)) {
                getListView().setDividerHeight(0);
                adapter.addNoFriendsFoundItem();
            }
        }
    }

    /**
     * A subclass can override this to change or drop the header added before the member rows.
     */
    protected void addNikeContactHeader() {
        adapter.addNikeContactHeader();
    }

    /**
     * The old adapter is invalidated and detached before a new one replaces it, so each call
     * starts with no rows. With no activity attached, no new adapter is made.
     */
    protected void setAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            setListAdapter(null);
        }

        if (getActivity() != null) {
            adapter = new FindFriendsListAdapter(
                    getActivity(),
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    getListType(),
                    this
            );

            // Clicks on member rows open that contact's profile through the host activity.
            adapter.setOnNikeContactClickedListener(new FindFriendsListAdapter.OnNikeContactClickedListener() {
                @Override
                public void onClick(UserContact value) {
                    Log.d(TAG, "Member Contact Clicked");
                    showUserProfile(value);
                }
            });

            setListAdapter(adapter);
        }
    }

    /**
     * Casts the host, so the fragment must live inside a FindFriendsActivity.
     */
    protected void showUserProfile(UserContact contact) {
        ((FindFriendsActivity) getActivity()).showUserProfile(contact);
    }

    /**
     * Image loading for rows is passed to the host activity; this fragment is given to the adapter
     * as its image listener.
     */
    @Override
    public void displayFriendImage(String profileUrl, ImageView imageView, boolean forceRefresh) {
        ((FindFriendsActivity) getActivity()).displayFriendImage(profileUrl, imageView, forceRefresh);
    }

    public void handleFriendInviteRejected(String id) {
        ((FindFriendsActivity) getActivity()).getFriendsProvider();
        // Removes the row for the rejected invite, matched by id, from the current adapter.
        adapter.removeInviteItem(id);
    }
}
