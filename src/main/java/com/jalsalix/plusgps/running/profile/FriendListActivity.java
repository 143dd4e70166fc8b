/*
 * Abstract activity that lists a user's friends in a ListView, sorted by display name within each
 * loaded batch. onCreate picks the source. Without an UPMID extra, friends are read once from the
 * database and no load-more row is shown. With one, a FetchFriendsTask pages through the friends
 * service: each page is turned into contacts by a RequestExecutor action and handed to a listener
 * that appends it to the adapter. While more pages may exist, the adapter shows a trailing loading
 * row, and drawing that row starts the next page once the previous fetch is done. Subclasses
 * supply the user, the friends provider and the click handling.
 */
package com.jalsalix.plusgps.running.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.running.profile.model.NikeActivityType;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class FriendListActivity extends Activity implements AdapterView.OnItemClickListener
{

    /**
     * Intent extra key; when it is absent, the list is filled from the database instead of the
     * friends service.
     */
    public static final String EXTRA_UPMID = "EXTRA_UPMID";

    protected ListView listView;

    private ImageManager imageManager;

    /**
     * Set only when an UPMID is given, so for database-backed lists it stays null and getView
     * never triggers a further load.
     */
    private FetchFriendsTask fetchFriendsTask;

    protected FriendsListAdapter friendsAdapter;

    /**
     * The logic for obtaining the user: either through the DB, or via UPMID.
     *
     * @return
     */
    protected abstract User getUser_2();

    /**
     * A clickListener for a friend.
     *
     * @param inUserContact
     *            The contact we interact with.
     */
    protected abstract void onFriendClick(UserContact inUserContact);

    /**
     * This method will retrieve the friendProvider.
     *
     */
    protected abstract UserFriendsProvider getFriendsProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The image manager is obtained before anything else so the adapter can load avatars as
        // soon as rows are drawn.
        imageManager = ImageManager.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_list_view);

        listView = (ListView) findViewById(R.id.friends_list);

        friendsAdapter = new FriendsListAdapter(this);
        listView.setAdapter(friendsAdapter);
        listView.setOnItemClickListener(this);

        String upmId = getIntent().getStringExtra(EXTRA_UPMID);
        if (upmId == null)
        {
            // Nope no upmId given. This means 'me'. Load from the DB
            loadFriendsFromDatabase();
        }
        else
        {
            // We can get the friends via upmId
            fetchFriendsTask = new FetchFriendsTask(this, upmId);
            fetchFriendsTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    {
        List<UserContact> friends = friendsAdapter.getFriends();
        // The range check excludes the trailing loading row, whose position equals friends.size()
        // while hasMore is true, so tapping it does nothing.
        if ((position >= 0) && (position < friends.size()))
        {
            UserContact contact = friends.get(position);
            onFriendClick(contact);
        }
    }

    public void setupActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.profile_friends));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Falls back to the app display name only when both names are empty. When only one part is
     * set, it is used alone. Otherwise the two parts are joined with a space.
     */
    protected String getFriendName(UserContact inContact)
    {
        String firstNm = inContact.getFirstName();
        String lastNm = inContact.getLastName();

        if (TextUtils.isEmpty(firstNm) && TextUtils.isEmpty(lastNm))
        {
            return inContact.getAppDisplayName(false);
        }
        if (TextUtils.isEmpty(firstNm))
        {
            return lastNm;
        }
        if (TextUtils.isEmpty(lastNm))
        {
            return firstNm;
        }

        // Reached only when both parts are non-empty, e.g. first "Ann" and last "Lee" give "Ann
        // Lee".
        return inContact.getFirstName() + " " + inContact.getLastName();
    };

    /**
     * Load the friends list from the UserContact DB table.
     */
    private void loadFriendsFromDatabase()
    {
        friendsAdapter.addFriends(getFriendsProvider().getNikeFriendsFromDB());
        friendsAdapter.setHasMore(false);
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Raw comparator that casts both sides to UserContact, so it must only sort contact lists;
     * names compare ignoring case, e.g. "ann" sorts before "Bob".
     */
    private Comparator alphabeticalComparator = new Comparator()
    {

        @Override
        public int compare(Object lhs, Object rhs)
        {
            UserContact left = (UserContact) lhs;
            UserContact right = (UserContact) rhs;
            return getFriendName(left).compareToIgnoreCase(getFriendName(right));
        }
    };

    public class FriendsListAdapter extends BaseAdapter
    {
        private List<UserContact> friends;

        private LayoutInflater inflater;

        /**
         * Starts true, but getCount returns 0 while friends is null, so no loading row appears
         * until the first batch has been added.
         */
        private boolean hasMore = true;

        private View loadingView;

        /**
         * The loading view is inflated once with a fixed row height from resources and reused
         * whenever the last row is drawn.
         */
        public FriendsListAdapter(Context ctx)
        {
            inflater = LayoutInflater.from(ctx);

            // set up loading view
            loadingView = inflater.inflate(R.layout.loading_view, null);
            loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ctx
                    .getResources().getDimensionPixelSize(R.dimen.loading_row_height)));
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            UserContact contact = getItem(position);
            if (contact != null)
            {
                ViewHolder vnh = null;
                // When there is no recycled view, a new row is inflated and its child views are
                // cached in a ViewHolder tag; otherwise the tag set here is read back.
                if (convertView == null || getItemViewType(position) != 0)
                {
                    convertView = inflater.inflate(R.layout.friends_az_list_item, null);
                    vnh = new ViewHolder();
                    vnh.avatar = (ImageView)convertView.findViewById(R.id.friend_photo);
                    vnh.name = (TextView) convertView.findViewById(R.id.friend_name);
                    vnh.location = (TextView) convertView.findViewById(R.id.friend_location);
                    vnh.iconOne = (ImageView) convertView.findViewById(R.id.friend_fuel_icon);
                    vnh.iconTwo = (ImageView) convertView.findViewById(R.id.friend_running_icon);
                    vnh.iconThree = (ImageView) convertView.findViewById(R.id.friend_basketball_icon);
                    vnh.iconFour = (ImageView) convertView.findViewById(R.id.friend_training_icon);
                    convertView.setTag(vnh);
                }
                else
                {
                    vnh = (ViewHolder)convertView.getTag();
                }

                // setActivities hides all icons before showing matches, so a recycled row never
                // keeps the previous contact's icons.
                setActivities(contact.getActivities(),vnh);
                String avatarUrl = contact.getAvatarUrl();
                if (avatarUrl != null)
                {
                    // Replaces every "LRG" in the avatar URL with "200", e.g. ".../LRG.jpg"
                    // becomes ".../200.jpg"; a null URL is passed on unchanged.
                    avatarUrl = avatarUrl.replace("LRG","200");
                }
                imageManager.displayImage(avatarUrl, vnh.avatar);

                vnh.name.setText(getFriendName(contact));
                // The location view is hidden in every row even though it is looked up in the
                // holder.
                vnh.location.setVisibility(View.GONE);
            }
            else if (position == getCount() - 1)
            {
                // Last row: this is a Load More row
                convertView = loadingView;

                // Try load-more
                if ((fetchFriendsTask != null && fetchFriendsTask.isDone()))
                {
                    fetchFriendsTask.execute();
                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 1 marks only the trailing loading row, e.g. 5 friends with hasMore gives a
            // count of 6 and position 5 as type 1.
            return (hasMore && (position == getCount() - 1)) ? 1 : 0;
        }

        /**
         * Set the activity icons for this row. If the set contains an entry for one of the
         * activities, then the respective icon is visible.
         *
         * @param inActivities
         * @param inVnh
         */
        private void setActivities(Set<String> inActivities, ViewHolder inVnh)
        {
            // All four icons are hidden first, so a null set leaves none visible; then fuelband,
            // running, basketball and training codes each reveal their own icon.
            inVnh.iconOne.setVisibility(View.GONE);
            inVnh.iconTwo.setVisibility(View.GONE);
            inVnh.iconThree.setVisibility(View.GONE);
            inVnh.iconFour.setVisibility(View.GONE);

            if (inActivities != null)
            {
                boolean hasFuelband = inActivities.contains(NikeActivityType.FUELBAND.code);
                inVnh.iconOne.setVisibility(hasFuelband ? View.VISIBLE : View.GONE);

                boolean hasRunning = inActivities.contains(NikeActivityType.RUNNING.code);
                inVnh.iconTwo.setVisibility(hasRunning ? View.VISIBLE : View.GONE);

                boolean hasBasketball = inActivities.contains(NikeActivityType.BASKETBALL.code);
                inVnh.iconThree.setVisibility(hasBasketball ? View.VISIBLE : View.GONE);

                boolean hasTraining = inActivities.contains(NikeActivityType.TRAINING.code);
                inVnh.iconFour.setVisibility(hasTraining ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getCount()
        {
            // Adds one row for loading while hasMore is true, e.g. 20 friends give 21 rows; a null
            // list gives 0.
            if (friends != null)
            {
                int count = friends.size();
                if (hasMore)
                {
                    count++;
                }
                return count;
            }
            return 0;
        }

        @Override
        public UserContact getItem(int position)
        {
            // Returns null for the loading row and any out-of-range position, which is how getView
            // tells the loading row apart.
            return (friends != null && position >= 0 && position < friends.size()) ? friends
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Sorts the incoming list in place, so it must be non-null and modifiable; order holds
         * only within a batch, e.g. [Ann, Zoe] then [Bob] gives Ann, Zoe, Bob.
         */
        public void addFriends(List<UserContact> col)
        {
            if (friends == null)
            {
                friends = new ArrayList<UserContact>();
            }

            // Sort alphabetically before adding to the already loaded batch.
            Collections.sort(col, alphabeticalComparator);

            friends.addAll(col);
        }

        /**
         * Same sort-and-append as addFriends; this one is used for pages coming from the friends
         * service.
         */
        public void addContacts(List<UserContact> userContacts)
        {
            if (friends == null)
            {
                friends = new ArrayList<UserContact>();
            }

            // Sort alphabetically before adding to the already loaded batch.
            Collections.sort(userContacts, alphabeticalComparator);

            friends.addAll(userContacts);
        }

        /**
         * Returns the adapter's own list rather than a copy, and null before any batch is added.
         */
        public List<UserContact> getFriends()
        {
            return friends;
        }

        /**
         * Takes effect on screen only after notifyDataSetChanged, since getCount reads this flag.
         */
        public void setHasMore(boolean hasMore)
        {
            this.hasMore = hasMore;
        }

    }

    static class ViewHolder
    {
        ImageView avatar;
        TextView name;
        TextView location;
        ImageView iconOne;
        ImageView iconTwo;
        ImageView iconThree;
        ImageView iconFour;
    }

    /**
     * One task serves the whole activity; each execute asks the same Results object for more, so
     * pages advance across calls.
     */
    private class FetchFriendsTask extends LoadingTask
    {
        Results<Friend> friendsResults;
        private Handler handler;
        private FriendsService friendsService;

        RequestExecutor.RequestExecutorAction<List<UserContact>> action = new RequestExecutor.RequestExecutorAction<List<UserContact>>()
        {
            @Override
            public List<UserContact> execute()
            {
                // Every friend in the page becomes a UserContact marked NOT_FRIEND, built from the
                // friend's id, names, location, avatar URL and activity set.
                List<Friend> friends = friendsResults.loadMore();
                List<UserContact> userContacts = new Vector<UserContact>();
                for (Friend friend : friends)
                {
                    final UserContact userContact = new UserContact(friend.getFriendId(), null,
                            friend.getDisplayName(), friend.getFirstName(), friend.getLastName(),
                            friend.getLocation(), friend.getAvatarUrl(), friend.getActivities(), null);
                    userContact.setFriendState(UserContact.FriendState.NOT_FRIEND);
                    userContacts.add(userContact);
                }
                return userContacts;
            }
        };
        
        private RequestExecutor.RequestExecutorListener<List<UserContact>> fetchFriendsOfUser = new RequestExecutor.RequestExecutorListener<List<UserContact>>()
        {
            @Override
            public void handleRequestListener(
                    RequestResponse<List<UserContact>> inRequestResponse)
            {
                // The result list is appended before the status is checked, and onPostExecute runs
                // whether or not the response was OK; a failure also shows an error toast.
                setContactList(inRequestResponse.result);

                if (!inRequestResponse.isOk())
                {
                    ExceptionManager.toastKnownError(FriendListActivity.this.getBaseContext(), R.string.error_friend_list);
                }
                onPostExecute();

            }
        };

        public FetchFriendsTask(Activity activity, String upmId)
        {
            super(activity);
            handler = new Handler();
            // getUser_2 is called from this constructor during onCreate, so subclasses must be
            // able to supply the user by then.
            friendsService = getUser_2().getFriendsService();

            // Retrieve friends
            friendsResults = friendsService.getFriendsOfUser(upmId);
        }

        @Override
        public void execute()
        {
            // The base execute runs first, then a fresh RequestExecutor wraps the shared action
            // and listener with this task's Handler on every call.
            super.execute();
            RequestExecutor<List<UserContact>> requestExecutor;
            requestExecutor = new RequestExecutor<List<UserContact>>(action, fetchFriendsOfUser, handler);
            requestExecutor.execute();
        }

        final void setContactList(List<UserContact> contactList)
        {
            if(null !=  contactList)
            {
                friendsAdapter.addContacts(contactList);
                // More pages are assumed only when the returned batch fills the service
                // page size.
                friendsAdapter.setHasMore(contactList.size() >= friendsService.getPageSize());

            }else
            {
                // A null result ends paging, so the loading row disappears and no further fetch is
                // triggered.
                friendsAdapter.setHasMore(false);
            }

            // Refreshes the list so the new rows and the presence or absence of the loading row
            // show on screen.
            friendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Start and stop are reported to the analytics helper in matching lifecycle callbacks.
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }

}
