package com.jalsalix.plusgps.running.games.setup.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The friends that can be invited to a game, each with a check mark. The list can be narrowed by a
 * search text; the selection is kept by friend id, so it survives a new search.
 */
public class GamesSelectFriendsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageManager imageManager;

    /** Every friend that can be invited. */
    private List<UserContact> friends = new ArrayList<UserContact>();

    /** The friends that match the search text, in the order of friends. */
    private List<UserContact> shownFriends = new ArrayList<UserContact>();

    /** Friend ids of the selected friends. */
    private Set<String> selectedIds = new HashSet<String>();

    private String searchText = "";

    /** While the friends are loading the list shows no rows. */
    private boolean loading;

    public GamesSelectFriendsListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageManager = ImageManager.getInstance(context);
    }

    /**
     * @param friends the friends to show
     * @param preselections friends to show selected, may be null
     */
    public void setItems(List<UserContact> friends, List<UserContact> preselections) {
        this.friends = friends != null ? friends : new ArrayList<UserContact>();
        selectedIds.clear();
        if (preselections != null) {
            for (UserContact friend : preselections) {
                selectedIds.add(friend.getFriendId());
            }
        }
        filterFriends(searchText);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Shows only the friends whose name contains the text, ignoring case; an empty text shows all.
     */
    public void filterFriends(String text) {
        searchText = text != null ? text.trim().toLowerCase(Locale.getDefault()) : "";
        shownFriends = new ArrayList<UserContact>();
        for (UserContact friend : friends) {
            String name = friend.getAppDisplayName(false);
            if (searchText.length() == 0
                    || (name != null && name.toLowerCase(Locale.getDefault()).contains(searchText))) {
                shownFriends.add(friend);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Selects every friend shown.
     */
    public void selectAll() {
        for (UserContact friend : shownFriends) {
            selectedIds.add(friend.getFriendId());
        }
        notifyDataSetChanged();
    }

    public void unselectAll() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects the friend at the position, or unselects it when it was selected.
     */
    public void setSelectedPosition(int position) {
        String friendId = getItem(position).getFriendId();
        if (!selectedIds.remove(friendId)) {
            selectedIds.add(friendId);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return getSelectedFriends().size();
    }

    /**
     * @return the selected friends, in list order, shown or not
     */
    public List<UserContact> getSelectedFriends() {
        List<UserContact> selected = new ArrayList<UserContact>();
        for (UserContact friend : friends) {
            if (selectedIds.contains(friend.getFriendId())) {
                selected.add(friend);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return loading ? 0 : shownFriends.size();
    }

    @Override
    public UserContact getItem(int position) {
        return shownFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_friends_list_item, parent, false);
            holder = new ViewHolder();
            holder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
            holder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
            holder.friendCheck = (CheckBox) convertView.findViewById(R.id.friend_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserContact friend = getItem(position);
        holder.friendName.setText(friend.getAppDisplayName(false));
        imageManager.displayImage(friend.getAvatarUrl(), holder.friendPhoto, R.drawable.avatar);
        holder.friendCheck.setChecked(selectedIds.contains(friend.getFriendId()));
        return convertView;
    }

    static class ViewHolder {
        ImageView friendPhoto;
        TextView friendName;
        CheckBox friendCheck;
    }
}
