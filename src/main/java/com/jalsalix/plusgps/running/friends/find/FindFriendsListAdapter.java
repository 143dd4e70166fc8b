/*
 * Backs a find-friends ListView with one flat list of rows. The list can hold an optional
 * friend-invite header and invite rows at the top, then a header and the rows recorded in
 * nikeContactSet, then contact-invite rows, or it can show a single no-friends or error row.
 * Callers build the list in display order through the add methods. Headers are stored as bare
 * Object placeholders, so getItemViewType works out each row's kind from the positions in
 * nikeContactSet and the size of inviteSet, not from the items. The removal methods keep those
 * recorded positions in step with the list, and getView inflates a layout for each row kind, binds
 * names and avatars, and sends button taps to the hosting FindFriendsActivity.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.util.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for displaying the Nike Friends, Contact Invites, and No Friends Found items on Find Friends.
 */
public class FindFriendsListAdapter extends BaseAdapter
{
    private static final String TAG = FindFriendsListAdapter.class.getSimpleName();

    /**
     * Headers and the no-friends or error row are plain Object placeholders, so only UserContact
     * entries carry data.
     */
    private ArrayList<Object> items = new ArrayList<Object>(); // Nike and non-Nike contacts; displayable objects
    /**
     * While true, getItemViewType reports TYPE_NO_FRIENDS_FOUND for every position, and it takes
     * precedence over errorsFound.
     */
    private Boolean noFriendsFound = false;
    private Boolean errorsFound = false;
    /**
     * String resource shown by the TYPE_ERROR row; it is read only when that row's view is first
     * inflated.
     */
    private int errorResid;
    /**
     * Passed unchanged to displayFriendImage with each remote avatar url.
     */
    private boolean isFriendMe = false;
    /**
     * Positions in items of the rows rendered as TYPE_NIKE_CONTACT. The first entry minus one
     * locates their header, and the last entry plus one locates the contact-invite header, so the
     * set must be shifted whenever rows before them are inserted or removed.
     */
    private TreeSet<Integer> nikeContactSet = new TreeSet<Integer>();
    /**
     * Friend ids of the invite rows, which are expected at positions 1..size(). Its size lays out
     * the top of the list, and its ids let removeInviteItem drop an entry.
     */
    private TreeSet inviteSet = new TreeSet();
    private LayoutInflater inflater;
    Context context;
    /**
     * Embedded in the tracking labels sent when the add and invite buttons are tapped.
     */
    String listType;

    private FriendsProvider.DisplayFriendImageListener displayFriendImageListener;

    /**
     * Called with the row's UserContact when a TYPE_NIKE_CONTACT row is tapped; set through
     * setOnNikeContactClickedListener.
     */
    OnNikeContactClickedListener onNikeContactClickedListener;

    /**
     * View-type ids must stay within 0..TOTAL_TYPE_COUNT-1, because ListView uses them to index
     * its per-type recycled views.
     */
    private static final int TYPE_CONTACT_INVITE = 0;
    private static final int TYPE_NIKE_CONTACT = 1;
    private static final int TYPE_NIKE_CONTACT_HEADER = 2;
    private static final int TYPE_CONTACT_INVITE_HEADER = 3;
    private static final int TYPE_NO_FRIENDS_FOUND = 4;
    private static final int TYPE_ERROR = 5;
    private static final int TYPE_FRIEND_INVITE = 6;
    private static final int TYPE_FRIEND_INVITE_HEADER = 7;
    private static final int TOTAL_TYPE_COUNT = 8;

    /**
     * The context must be a FindFriendsActivity, since getView casts it to call the tracking,
     * database and invite methods.
     */
    public FindFriendsListAdapter(Context ctx, LayoutInflater inflater,
                                  String listType,
                                  FriendsProvider.DisplayFriendImageListener displayFriendImageListener)
    {
        this.context = ctx;
        this.inflater = inflater;
        this.displayFriendImageListener = displayFriendImageListener;
        this.listType = listType;
    }

    /**
     * The placeholder renders as the header only if it sits directly before the first position
     * later recorded in nikeContactSet.
     */
    public void addNikeContactHeader()
    {
        items.add(new Object());
        notifyDataSetChanged();
    }

    /**
     * Records the new row's index so getItemViewType treats it as a contact row. For example, with
     * no invites and the header at 0, the first item lands at index 1 and 1 is recorded.
     */
    public void addNikeContactItem(UserContact item)
    {
        items.add(item);
        nikeContactSet.add((items.size() - 1));
        notifyDataSetChanged();
    }

    /**
     * The placeholder renders as TYPE_CONTACT_INVITE_HEADER when it lands right after the last
     * recorded contact row, or at position 0 when none are recorded.
     */
    public void addContactInviteHeader()
    {
        items.add(new Object());
        notifyDataSetChanged();
    }

    /**
     * These contacts are not recorded by position, so getItemViewType reaches TYPE_CONTACT_INVITE
     * for them by elimination.
     */
    public void addAllContactInviteItems(List<UserContact> contacts)
    {
        items.addAll(contacts);
        notifyDataSetChanged();
    }

    public void addNoFriendsFoundItem()
    {
        // This flag overrides every other row type, so the placeholder added here and any rows
        // already present all render with the no-friends layout.
        noFriendsFound = true;

        // Inflate the "No Friends Found" view
        items.add(new Object());
        notifyDataSetChanged();
    }

    /**
     * Add an error string to display
     */
    public void addErrorsFound(int errorResid)
    {
        // While set, every position reports TYPE_ERROR. removeAllItems resets this flag.
        errorsFound = true;
        this.errorResid = errorResid;

        // Inflate the "No Friends Found" view
        items.add(new Object());
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and resets both flags. It does not notify, so the list redraws only when
     * a later add method or notify call runs.
     */
    public void removeAllItems()
    {
        items = new ArrayList<Object>();
        nikeContactSet.clear();
        inviteSet.clear();
        noFriendsFound = false;
        errorsFound = false;
    }

    /**
     * Call this before any addInviteItem, because invite rows are assumed to occupy positions
     * 1..inviteSet.size() with this header at 0.
     */
    public void addInviteHeaderItem()
    {
        items.add(new Object());
        notifyDataSetChanged();
    }

    /**
     * The id goes into inviteSet, whose size decides how many rows after position 0 render as
     * invites.
     */
    public void addInviteItem(UserContact item)
    {
        items.add(item);
        inviteSet.add(item.getFriendId());
        notifyDataSetChanged();
    }

    /**
     * Removes nikeContactSet.size() rows starting at the first recorded position and treats them
     * as contiguous; their header placeholder stays in items. nikeContactSet must not be empty,
     * because TreeSet.first throws NoSuchElementException on an empty set.
     */
    public void removeAllNikeFriendItems()
    {
        int firstNikeFriendItemIndex = nikeContactSet.first().intValue();

        int sizeOfNikeFriendsSet = nikeContactSet.size();

        // Each pass removes whatever row has shifted into the first index. For example, contact
        // rows at 4, 5 and 6 are all removed as index 4.
        for (int i = 0; i < sizeOfNikeFriendsSet; i++)
        {
            items.remove(items.get(firstNikeFriendItemIndex));
        }

        nikeContactSet.clear();

        notifyDataSetChanged();
    }

    /**
     * The invite header is assumed to sit at index 0.
     */
    public void removeInviteHeaderItem()
    {
        items.remove(0);
        notifyDataSetChanged();
    }

    /**
     * The id must match an invite row. getInviteItemPositionById returns -1 otherwise, and the
     * remove then throws an IndexOutOfBoundsException.
     */
    public void removeInviteItem(String id)
    {
        int positionOfItemToRemove = getInviteItemPositionById(id);

        items.remove(positionOfItemToRemove);
        // Contact rows after the removed invite move up by one. For example, with invites at 1-2,
        // the header at 3 and contacts at 4-5, removing invite 2 shifts the recorded contacts to
        // 3-4.
        shiftNikeContactPositions(positionOfItemToRemove);
        inviteSet.remove(id);

        // When no invites remain, their header at index 0 is removed too, and every recorded
        // position above 0 moves down once more.
        if (inviteSet.size() <= 0)
        {
            removeInviteHeaderItem();
            shiftNikeContactPositions(0);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds a new set because TreeSet elements cannot be changed in place; positions at or below
     * removedPosition keep their value.
     */
    private void shiftNikeContactPositions(int removedPosition)
    {
        TreeSet<Integer> shifted = new TreeSet<Integer>();
        for (Integer position : nikeContactSet)
        {
            shifted.add(position.intValue() > removedPosition ? position.intValue() - 1 : position.intValue());
        }
        nikeContactSet = shifted;
    }

    /**
     * Scans only indexes 1..inviteSet.size(), where invite rows are expected, and returns -1 when
     * none has the id. Each scanned entry must be a UserContact, or the cast fails.
     */
    public int getInviteItemPositionById(String id)
    {
        int positionOfItem = -1;

        for (int i = 1; i <= inviteSet.size(); i++)
        {
            UserContact invite = (UserContact) items.get(i);
            if (invite.getFriendId().equals(id))
            {
                positionOfItem = i;
                break;
            }
        }

        return positionOfItem;
    }

    /**
     * Copies the matching invite into a new UserContact marked FRIEND and places it after the
     * contact rows. The invite row itself is not removed here, and the id must match an invite
     * row, as in removeInviteItem.
     */
    public void addNikeFriendItemFromFriendInvite(String id)
    {
        int positionOfItemToAdd = getInviteItemPositionById(id);

        UserContact invite = (UserContact) items.get(positionOfItemToAdd);

        UserContact addRequest = new UserContact(
                invite.getFriendId(),
                null,
                invite.getDisplayName(),
                invite.getFirstName(),
                invite.getLastName(),
                null,
                invite.getAvatarUrl(),
                null,
                null
        );

        addRequest.setFriendState(UserContact.FriendState.FRIEND);
        addRequest.setIsNike(true);

        // The new friend joins the end of the Nike contact rows, which follow the invites; when
        // there are none yet, their header goes in first.
        int position = nikeContactSet.isEmpty() ? inviteSet.size() + 1 : nikeContactSet.last().intValue() + 1;
        // For example, with two invites and no recorded contacts, the header goes in at 3 and the
        // friend at 4, which is then recorded.
        if (nikeContactSet.isEmpty())
        {
            items.add(position++, new Object());
        }
        // Inserting pushes any contact-invite rows below down by one. They are not recorded by
        // position, so only the new index is added to nikeContactSet.
        items.add(position, addRequest);
        nikeContactSet.add(position);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever rows move.
        return i;
    }

    /**
     * Provide all of the potential view types so that the recycler does not re-use views
     * that are not of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return TOTAL_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Default for positions recorded in nikeContactSet.
        int viewType = TYPE_NIKE_CONTACT;

        if (noFriendsFound) // Handle the no friends found case before everything else
        {
            viewType = TYPE_NO_FRIENDS_FOUND;
        }
        else if (errorsFound)
        {
            viewType = TYPE_ERROR;
        }
        else
        {
            // AZ invites (if any)
            if (inviteSet.size() > 0)
            {
                if (position == 0) // The first view item in the overall find friend ListView contains the header item for the AZ List Adapter
                {
                    return TYPE_FRIEND_INVITE_HEADER;
                }

                // Invite rows are assumed to sit directly under their header, at
                // 1..inviteSet.size().
                for (int i = 1; i <= inviteSet.size(); i++)
                {
                    if (i == position) // An item in the AZ portion of the find friend listview was found
                    {
                        return TYPE_FRIEND_INVITE;
                    }
                }
            }

            // position of the Contact Invite header
            int totalSize = 0;
            // totalSize is the index just after the last contact row, or 0 when none are recorded.
            // For example, contacts at 1..3 put the contact-invite header at 4.
            if (nikeContactSet.size() > 0)
                totalSize = nikeContactSet.last().intValue() + 1;

            // Nike contacts header
            if (nikeContactSet.size() > 0 && position == nikeContactSet.first().intValue() - 1)
            {
                viewType = TYPE_NIKE_CONTACT_HEADER;
            }
            else if (position == totalSize)
            {
                viewType = TYPE_CONTACT_INVITE_HEADER;
            }
            // Contact Invites; everything else is a Nike contact
            else if (!nikeContactSet.contains(Integer.valueOf(position)))
            {
                viewType = TYPE_CONTACT_INVITE;
            }
        }

        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        // A position past the list returns a null view instead of throwing.
        if (position >= items.size()) {
            view = null;
        } else {
            final int type = getItemViewType(position);

            // Only freshly inflated views look up their type-specific children. ListView hands
            // back a recycled view only for the same view type, so the stored holder matches the
            // row's layout.
            if (convertView == null) {

                holder = new ViewHolder();

                // inflate the correct layout for the type of view
                switch (type) {
                    case TYPE_FRIEND_INVITE_HEADER:
                        view = inflater.inflate(R.layout.friends_az_invite_list_header, parent, false);

                        holder.numOfFriendRequests = (TextView) view.findViewById(R.id.num_of_requests);

                        break;

                    case TYPE_FRIEND_INVITE:
                        view = inflater.inflate(R.layout.friends_az_invite_list_item, parent, false);

                        holder.friendPhoto = (ImageView) view.findViewById(R.id.friend_photo);
                        holder.friendName = (TextView) view.findViewById(R.id.friend_name);
                        holder.friendLocation = (TextView) view.findViewById(R.id.friend_location);
                        holder.acceptInviteBtn = (ImageButton) view.findViewById(R.id.accept_invite_btn);
                        holder.declineInviteBtn = (ImageButton) view.findViewById(R.id.decline_invite_btn);

                        break;

                    case TYPE_CONTACT_INVITE:
                        view = inflater.inflate(R.layout.find_friends_invite_list_item, parent, false);

                        holder.friendName = (TextView) view.findViewById(R.id.friend_name);
                        holder.friendPhoto = (ImageView) view.findViewById(R.id.friend_photo);
                        holder.friendInvite = (ToggleButton) view.findViewById(R.id.friend_invite_button);

                        break;

                    case TYPE_NIKE_CONTACT:
                        view = inflater.inflate(R.layout.find_friends_nike_contact_list_item, parent, false);

                        holder.friendName = (TextView) view.findViewById(R.id.friend_name);
                        holder.friendPhoto = (ImageView) view.findViewById(R.id.friend_photo);
                        holder.friendAdd = (ToggleButton) view.findViewById(R.id.friend_add_button);

                        break;

                    case TYPE_NIKE_CONTACT_HEADER:
                        view = inflater.inflate(R.layout.find_friends_nike_contact_list_header, parent, false);
                        holder.header = (TextView) view.findViewById(R.id.num_of_requests);
                        break;

                    case TYPE_CONTACT_INVITE_HEADER:
                        view = inflater.inflate(R.layout.find_friends_invite_list_header, parent, false);
                        holder.header = (TextView) view.findViewById(R.id.num_of_requests);
                        break;

                    case TYPE_NO_FRIENDS_FOUND:
                        view = inflater.inflate(R.layout.find_friends_no_friends_found, parent, false);
                        break;

                    case TYPE_ERROR:
                        view = inflater.inflate(R.layout.find_friends_no_friends_found, parent, false);
                        // The error text is set only at inflation, so a recycled error view keeps
                        // the text it was first given.
                        TextView tv = (TextView) view.findViewById(R.id.no_friends_error);
                        tv.setText(errorResid);
                        tv.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                // For TYPE_NO_FRIENDS_FOUND and TYPE_ERROR every holder field stays null, so all
                // the binding below is skipped.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows with no contact leave these empty, so they show the default avatar and keep
            // their existing name text.
            String displayName = "";
            String url = "";
            // only contact invite and Nike contact rows carry a contact for the shared code below
            final UserContact contact = (type == TYPE_CONTACT_INVITE || type == TYPE_NIKE_CONTACT)
                    ? (UserContact) items.get(position) : null;

            switch (type)
            {
                case TYPE_FRIEND_INVITE_HEADER:

                    int numInvites = inviteSet.size();
                    // Picks the singular or plural string by count and passes the count as text.
                    // For example, one invite uses the singular string with "1".
                    int stringResourceID = numInvites == 1 ? R.string.friends_az_num_of_invites_singular : R.string.friends_az_num_of_invites_plural;
                    String msg = context.getString(stringResourceID, numInvites + "");

                    holder.numOfFriendRequests.setText(msg);

                    break;

                case TYPE_FRIEND_INVITE:

                    UserContact inviter = (UserContact) items.get(position);

                    url = inviter.getAvatarUrl();
                    displayName = inviter.getAppDisplayName(false);

                    ImageButton acceptInviteBtn = holder.acceptInviteBtn;
                    acceptInviteBtn.setClickable(true);
                    acceptInviteBtn.setFocusable(false);
                    acceptInviteBtn.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // The button disables itself on tap; binding the row again
                                    // makes it clickable.
                                    acceptInviteBtn.setClickable(false);
                                }
                            }
                    );

                    ImageButton declineInviteBtn = holder.declineInviteBtn;
                    declineInviteBtn.setClickable(true);
                    declineInviteBtn.setFocusable(false);
                    declineInviteBtn.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // The button is disabled before the inviter goes to
                                    // rejectFriendInvite, so a second tap cannot reject twice.
                                    declineInviteBtn.setClickable(false);

                                    ((FindFriendsActivity) context).rejectFriendInvite(inviter);
                                }
                            }
                    );

                    break;

                case TYPE_CONTACT_INVITE:
                    displayName = contact.getAppDisplayName(false);
                    url = contact.getAvatarUrl();
                    break;

                case TYPE_NIKE_CONTACT:
                    displayName = contact.getAppDisplayName(false);
                    url = contact.getAvatarUrl();
                    break;

                case TYPE_NIKE_CONTACT_HEADER:
                    // The count comes from the recorded contact rows, not from the size of items.
                    holder.header.setText(context.getString(R.string.find_friends_nike_contacts_header, nikeContactSet.size()));
                    break;

                case TYPE_CONTACT_INVITE_HEADER:
                    // Rows minus nikeContactSet rows minus their header and this one, minus any AZ
                    // invite rows and their header. For example, 10 rows with 3 recorded and no
                    // invites gives 5; 4 rows with none recorded gives 3.
                    holder.header.setText(context.getString(R.string.find_friends_invite_to_nike_header, (items.size() - nikeContactSet.size() - (nikeContactSet.size() > 0 ? 2 : 1) - (inviteSet.size() > 0 ? inviteSet.size() + 1 : 0))));
                    break;
                default:
                    break;
            }

            // if there is a friend photo view
            if (holder.friendPhoto != null)
            {
                ImageView iv = holder.friendPhoto;

                // The placeholder avatar is set first so a recycled view never keeps another
                // contact's image.
                iv.setImageResource(R.drawable.avatar);

                if (!TextUtils.isEmpty(url))
                {
                    if (url.contains("content://"))
                    {
                        Uri photoUri = Uri.parse(url);
                        iv.setImageURI(photoUri);
                    }
                    else
                    {
                        displayFriendImageListener.displayFriendImage(url, iv, isFriendMe);
                    }
                }
            }

            // if there is a friend name view
            if (holder.friendName != null && !TextUtils.isEmpty(displayName))
            {
                holder.friendName.setText(displayName);
            }

            // if there is a friend add checkbox
            if (holder.friendAdd != null)
            {
                // Visibility is reset before the check because the view may be recycled from a row
                // that hid the button.
                holder.friendAdd.setVisibility(View.VISIBLE);

                // Contacts already in the FRIEND or INVITER state get no add button.
                if (contact.getFriendState() == UserContact.FriendState.FRIEND || contact.getFriendState() == UserContact.FriendState.INVITER)
                {
                    holder.friendAdd.setVisibility(View.GONE);
                }

                setToggleButtonState(holder.friendAdd, contact);

                holder.friendAdd.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ((FindFriendsActivity) context).track("friends>find_" + listType + ">add");

                        // An offline tap undoes the toggle the button has already applied and
                        // shows the offline error. An online tap locks the button checked, marks
                        // the contact ADDED, then saves the contact and sends the request.
                        if (Connectivity.isConnected(context)) {
                            setToggleButtonCheckedState((ToggleButton)view, true);

                            // The state is stored on the shared UserContact, so a later rebind
                            // through setToggleButtonState keeps the button locked.
                            contact.setFriendState(UserContact.FriendState.ADDED);

                            ((FindFriendsActivity) context).addOrUpdateFriendWhenInvitedToDB(contact);
                            ((FindFriendsActivity) context).sendNikeInvite(contact);
                        } else {
                            ((ToggleButton)view).toggle(); //set the UI back to original disabled state
                            ExceptionManager.toastKnownError(context, R.string.error_offline);
                        }

                    }

                });
            }

            // if there is a friend location view
            if (holder.friendLocation != null)
            {
                String location = null;

                if (location != null && url != "")
                {
                    holder.friendLocation.setText(null);
                    holder.friendLocation.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.friendLocation.setVisibility(View.GONE);
                }
            }

            // if there is a friend invite checkbox
            if (holder.friendInvite != null)
            {
                // Follows the same pattern as friendAdd, but it marks the contact INVITED and
                // sends an external invite with the invitation message string.
                setToggleButtonState(holder.friendInvite, contact);

                holder.friendInvite.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // if connected, track & send the action out, else display a toast to notify user
                        if (Connectivity.isConnected(context)) {
                            ((FindFriendsActivity) context).track("friends>find_" + listType + ">invite");
                            setToggleButtonCheckedState((ToggleButton)view, true);

                            contact.setFriendState(UserContact.FriendState.INVITED);

                            ((FindFriendsActivity) context).addOrUpdateFriendWhenInvitedToDB(contact);
                            ((FindFriendsActivity) context).sendExternalInvite(contact,
                                    context.getString(R.string.find_friends_invitation_message));
                        } else {
                            ExceptionManager.toastKnownError(context, R.string.error_offline);
                            ((ToggleButton)view).toggle(); //set the UI back to original disabled state
                        }
                    }

                });
            }

            // Only contact rows respond to taps; other rows clear any listener left over from
            // recycling.
            if (type == TYPE_NIKE_CONTACT) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is looked up when the tap happens, using the position captured
                        // when the view was bound.
                        onNikeContactClickedListener.onClick((UserContact)getItem(position));
                    }
                });
            } else {
                view.setOnClickListener(null);
            }
        }

        return view;
    }

    /**
     * Go over all of the possible state combinations associated with the friend states of a toggle
     * button and set it appropriately
     */
    private void setToggleButtonState(ToggleButton button, UserContact contact) {

        // The button starts unlocked and is locked only for ADDED or INVITED, so a recycled button
        // never keeps a previous contact's state.
        setToggleButtonCheckedState(button, false);

        if (contact.getFriendState() == UserContact.FriendState.ADDED || contact.getFriendState() == UserContact.FriendState.INVITED) {
            //disable the UI
            setToggleButtonCheckedState(button, true);
        }

    }

    /**
     * A checked button is also made unclickable and disabled, so a sent add or invite cannot be
     * repeated from the list.
     */
    final void setToggleButtonCheckedState(ToggleButton button, boolean checked) {
        button.setChecked(checked);
        button.setClickable(!checked);
        button.setEnabled(!checked);
    }

    /**
     * Holds the child views found at inflation. Only the fields for the row's layout are filled;
     * the rest stay null, and getView skips the binding for them.
     */
    static class ViewHolder
    {
        public TextView header;
        public TextView friendName;
        public ImageView friendPhoto;
        public ToggleButton friendInvite;
        public ToggleButton friendAdd;
        public ImageButton acceptInviteBtn;
        public ImageButton declineInviteBtn;
        public TextView friendLocation;
        public TextView numOfFriendRequests;
    }

    /**
     * Get the avatar url of the contact. If it's empty, read the url from the thumbnail JSON.
     */
    private String getAvatarUrl(Contact friend) {
        String urlString = friend.getAvatarUrl();
        String thumbnailJson = null;

        // When the avatar url is null or empty, falls back to the data.url field of the thumbnail
        // JSON. If that JSON is malformed, the stack trace is printed and the original null or
        // empty url is returned.
        if (urlString == null || urlString.equals("")) {
            thumbnailJson = friend.getThumbnailUrl();

            if (thumbnailJson != null) {
                try {
                    JSONObject json = new JSONObject(thumbnailJson);
                    JSONObject data = json.getJSONObject("data");
                    urlString = data.getString("url");

                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        }

        return urlString;
    }

    public void setOnNikeContactClickedListener(OnNikeContactClickedListener onNikeContactClickedListener) {
        this.onNikeContactClickedListener = onNikeContactClickedListener;
    }

    /**
     * Callback for taps on TYPE_NIKE_CONTACT rows, given the row's UserContact.
     */
    public interface OnNikeContactClickedListener {
        void onClick(UserContact contact);
    }

}
