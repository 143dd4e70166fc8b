package com.jalsalix.plusgps.running.games.chat;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.Utils;

import java.util.List;

/**
 * Holds the games chat list and editor for sending a new chat
 */
public class GamesChatFragment extends ListFragment {
	public static final String GAME_EXTRA = "GAME";
	
	private ImageView sendButton;
	private EditText chatEditText;

	private OnSendChatMessage onSendChatMessage;
	
	/**
	 * Kept so that items set before the list view exists can be applied once it is created.
	 */
	private List<GameComment> comments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.games_chat_list, container, false);
		
        chatEditText = (EditText) view.findViewById(R.id.games_chat_edit);
		sendButton = (ImageView) view.findViewById(R.id.games_chat_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
				sendMessage();
			}
		});

        return view;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupListView();
	}

	private void setupListView() {
		// A new adapter is made each time the view is created, so it starts empty and is refilled
		// from comments below.
		getListView().setAdapter(new GamesChatListAdapter(getActivity()));
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                // Returning false leaves scrolling and other touch handling to the list; the touch
                // only hides the keyboard.
                return false;
            }
		});

		// Fill in from previous state
		if (comments != null) {
			((GamesChatListAdapter)getListView().getAdapter()).setItems(comments);
		}
	}

	/**
	 * Set all the items and refresh the list
	 * @param items The chat comments
	 */
	public void setItems(final List<GameComment> items) {
		// Stored even when not added, so setupListView can restore the items later.
		comments = items;
		if (this.isAdded()) {
			((GamesChatListAdapter)getListView().getAdapter()).setItems(items);
		}
	}

	/**
	 * Add an additional item and refresh the list
	 * @param item The chat comment
	 */
	public void addItem(GameComment item) {
		// Items added while detached are dropped and not stored in comments, so they reappear only
		// through a later setItems.
		if (this.isAdded()) {
			((GamesChatListAdapter)getListView().getAdapter()).addItem(item);
		}
	}

	/**
     * Sets a listener of sending a chat.
     * @param onSendChatMessage The listener
     */
    public void setOnSendChatMessage (OnSendChatMessage onSendChatMessage) {
            this.onSendChatMessage = onSendChatMessage;
    }

    
    /**
     * Interface to send chat
     */
    public interface OnSendChatMessage {
            void onSend(String text);
    }

    /**
	 * Sends the entered message when the user hits send, or shows an offline error.
	 */
	protected void sendMessage() {
		if (getActivity() != null && Connectivity.isConnected(getActivity())) {
			String text = chatEditText.getText().toString();
			// Empty text is ignored silently, while whitespace-only text is still sent. A listener
			// must be set before any send.
			if (text.length() > 0) {
				onSendChatMessage.onSend(chatEditText.getText().toString());
				// Cleared only after the text has been handed to the listener.
				chatEditText.setText("");
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_offline), Toast.LENGTH_LONG).show();
		}
	}
}
