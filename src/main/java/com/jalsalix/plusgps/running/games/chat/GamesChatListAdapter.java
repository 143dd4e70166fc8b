/*
 * Backs a chat list that holds at most 50 comments, with the newest at the end. setItems replaces
 * the contents with the tail of a given list, and addItem appends one comment; both trim from the
 * front and call notifyDataSetChanged so the list redraws. getView reuses row views through a
 * ViewHolder stored as the row tag. It fills each row with the author's avatar, a bold black name
 * prefix followed by the comment text, and either an elapsed-time string or "..." while the
 * comment is still sending.
 */
package com.jalsalix.plusgps.running.games.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The games chat list that displays chats between game members
 */
public class GamesChatListAdapter extends BaseAdapter {
    private final static String TAG = GamesChatListAdapter.class.getSimpleName();
    /**
     * Upper bound on rows kept in items; setItems and addItem both drop the oldest entries beyond
     * it.
     */
    private static final int MAX_COMMENTS = 50;

	/**
	 * Typed as Object but filled only with GameComment values by setItems and addItem, which is
	 * why getView can cast each entry back to GameComment.
	 */
	protected List<Object> items = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context context;
    private ImageManager imageManager;

    public GamesChatListAdapter(Context context) {
        this.imageManager = ImageManager.getInstance(context);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are just positions, so a given comment's id shifts by one each time addItem drops the
     * front entry.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Sets the chat entries, keeping only the most recent ones.
     * @param chats The chat entries
     */
    public void setItems(List<GameComment> chats) {
        items.clear();
        // Keeps only the entries at the end of the input; for 70 chats, subList(20, 70) yields the
        // last 50.
        if (chats.size() > MAX_COMMENTS) {
        	int totalComments = chats.size();
        	List<GameComment> comments = chats.subList(totalComments - MAX_COMMENTS, totalComments);
        	// subList is only a view of the caller's list, and addAll places its elements into
        	// items, so items does not depend on the caller's list afterwards.
        	items.addAll(comments);
        } else {
        	items.addAll(chats);	
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Adds a chat entry, dropping the oldest one past the limit, and refreshes the view.
     * @param chat The chat entry
     */
    public void addItem(GameComment chat) {
            items.add(chat);
            // The list grows first, so with 50 rows a new chat makes 51 and index 0, the oldest
            // kept entry, is removed to return to 50.
            if (items.size() > MAX_COMMENTS) {
            	items.remove(0);
            }
            notifyDataSetChanged();
    }

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so the list treats none of them as selectable or clickable.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        // Exit early if the position is outside the current data
        if (position >= items.size()) {
			return null;
		}
        
        ViewHolder holder;
        // No recycled row is available, so a new one is inflated and its child views are cached in
        // a ViewHolder tag; reused rows then skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.games_chat_list_item, parent, false);

            holder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
            holder.chatText = (TextView) convertView.findViewById(R.id.chat_text);
            holder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameComment comment = (GameComment) items.get(position);
        holder.chatText.setText(getText(comment));
        
        // A comment marked SENDING shows "..." instead of a time; a null status falls through to
        // the elapsed time.
        if (comment.getStatus() != null && comment.getStatus() == GameComment.ChatStatus.SENDING) {
            holder.chatTime.setText("...");
        } else {
        	holder.chatTime.setText(getTimeString(comment.getElapsedTime()));
        }

        imageManager.displayImage(comment.getFrom().getAvatarUrl(), holder.friendPhoto, R.drawable.avatar);

        return convertView;
    }

	/**
	 * Caches one row's child views; it is attached to the row as its tag.
	 */
	static class ViewHolder {
        public ImageView friendPhoto;
        public TextView chatText;
        public TextView chatTime;
    }

	/**
	 * Returns the comment as a spannable string with the user name in bold black and the rest in the default font color
	 */
	private Spanned getText(GameComment comment) {
		String firstName = getUserName(comment);
		// The name prefix comes first, so the span range 0 to firstName.length() covers exactly
		// the name plus its trailing space; for the prefix "Ana B. " that range is 0 to 7.
		SpannableStringBuilder message = new SpannableStringBuilder(firstName + comment.getText());

		CharacterStyle style = new ForegroundColorSpan(Color.rgb(0, 0, 0));
		CharacterStyle style2 = new StyleSpan(Typeface.BOLD);

		message.setSpan(style, 0, firstName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		message.setSpan(style2, 0, firstName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return message;
	}

	/**
	 * Returns the first name and last initial of the comment's author, followed by a space
	 */
	private String getUserName(GameComment comment) {
		UserContact user = null;
		StringBuilder sb = new StringBuilder();

		// A null comment or author leaves both name parts empty, so the method returns a single
		// space.
		if (comment != null) {
			user = comment.getFrom();
		}

		String firstName = "";
		String lastInitial = "";
		if (user != null) {
			firstName = Utils.getFirstLetterUpperCase(user.getFirstName());

			if (!TextUtils.isEmpty(user.getLastName())) {
				// Only the first letter of the last name is kept, upper-cased with Locale.US so
				// the result does not vary with the device locale; a last name of "brown" gives "
				// B.".
				lastInitial = " " + user.getLastName().substring(0, 1).toUpperCase(Locale.US) + ".";
			}
		}

		sb.append(firstName);
		sb.append(lastInitial);
		sb.append(" ");

		return sb.toString();
	}

	public String getTimeString(long timeInMillis) {
		return Utils.getShortElapsedTime(context, timeInMillis);
	}
}
