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
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;

import java.util.Locale;

/**
 * Displays the latest comment and the number of unread comments
 */
public class ChatBar extends RelativeLayout {
	private LinearLayout friendPhotoHolder;
	private ImageView friendPhoto;
	private TextView chatText;
	private TextView noComments;
	private TextView unreadComments;

	private ImageManager imageManager;

	public ChatBar(Context context) {
		super(context);
		init(context);
	}

	public ChatBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
  }

	public ChatBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View view = inflate(context, R.layout.games_chat_bar, this);

        // Clickable so the whole bar takes taps, but not focusable, so it never holds focus.
        setClickable(true);
        setFocusable(false);

        friendPhotoHolder = (LinearLayout) view.findViewById(R.id.chat_bar_photo_holder);
		friendPhoto = (ImageView) view.findViewById(R.id.chat_bar_friend_photo);
		chatText = (TextView) view.findViewById(R.id.chat_bar_text);
		noComments = (TextView) view.findViewById(R.id.chat_bar_no_comments);
		unreadComments = (TextView) view.findViewById(R.id.chat_bar_unread_messages);

		imageManager = ImageManager.getInstance(context);
	}

	/**
	 * Sets the last comment and number of unread comments into the view
	 * @param comment The comment
	 * @param unreadComments The unread number of comments
	 */
	public void setLastComment(GameComment comment, int unreadComments) {
		// A null comment leaves the bar unchanged; use setNoComments to show the empty state.
		if (comment != null) {
			// Set comment
			friendPhotoHolder.setVisibility(View.VISIBLE);
			this.chatText.setVisibility(View.VISIBLE);
			this.noComments.setVisibility(View.GONE);
			chatText.setText(getText(comment));
			// Requires comment.getFrom() to be non-null; this path does not check it.
			imageManager.displayImage(comment.getFrom().getAvatarUrl(), friendPhoto,  R.drawable.avatar);

			// Set unread comments
			setUnreadMessages(unreadComments, getTimeString(comment.getElapsedTime()));

		}
	}


	/**
	 * Sets the view to indicate no comments yet
	 */
	public void setNoComments() {
		// Set comment
		friendPhotoHolder.setVisibility(View.GONE);
		chatText.setVisibility(View.GONE);
		noComments.setVisibility(View.VISIBLE);

		// Set unread comments
		unreadComments.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_add_message));
		// Clearing the text leaves only the add-message drawable in the badge.
		unreadComments.setText("");
	}

	/**
	 * Sets the unread comments count into the view, or the elapsed time if there are none
	 * @param unreadComments The unread number of comments
	 * @param timeElapsed The elapsed time text shown when nothing is unread
	 */
	public void setUnreadMessages(int unreadComments, String timeElapsed) {
		// Zero or negative counts show the elapsed time instead, so the badge never reads "0".
		if (unreadComments > 0) {
			this.unreadComments.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_unread_messages));
			this.unreadComments.setText(String.valueOf(unreadComments));
		} else {
			// Removes the unread background an earlier call may have set.
			this.unreadComments.setBackgroundDrawable(null);
			this.unreadComments.setText(timeElapsed);
		}
	}

	/**
	 * Returns the comment as a spannable string with the user name in bold black and the rest in the default font color
	 */
	private Spanned getText(GameComment comment) {
		String firstName = getUserName(comment);
		// The name already ends with a space, so the comment text follows it directly, e.g. "Jane
		// D. " + "Go!" gives "Jane D. Go!".
		SpannableStringBuilder message = new SpannableStringBuilder(firstName + comment.getText());

		CharacterStyle style = new ForegroundColorSpan(Color.rgb(0, 0, 0));
		CharacterStyle style2 = new StyleSpan(Typeface.BOLD);

		// Both spans cover only the name prefix, trailing space included: "Jane D. " has length 8,
		// so characters 0 to 7 are bold black. The inclusive flags only matter if the builder is
		// edited later, and it is not.
		message.setSpan(style, 0, firstName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		message.setSpan(style2, 0, firstName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return message;
	}

	/**
	 * Returns the first name and last initial of the comment's author, followed by a space
	 */
	private String getUserName(GameComment comment) {
		StringBuilder sb = new StringBuilder();
		sb.append(Utils.getFirstLetterUpperCase(comment.getFrom().getFirstName()));
		String lastInitial = "";
		if (!TextUtils.isEmpty(comment.getFrom().getLastName())) {
			// Locale.US keeps the uppercased initial independent of the device locale.
			lastInitial = " " + comment.getFrom().getLastName().substring(0, 1).toUpperCase(Locale.US) + ".";
		}
		sb.append(lastInitial);
		sb.append(" ");
		return sb.toString();
	}

	public String getTimeString(long timeInMillis) {
		return Utils.getShortElapsedTime(getContext(), timeInMillis);
	}

}
