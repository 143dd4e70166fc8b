/*
 * Search bar view wrapping one EditText. It blocks a few punctuation characters on input, reports
 * every text change and each search submit to an OnSearchTextListener, and hides the keyboard on
 * submit. The constructor inflates the layout, then wires the text watcher, the editor action
 * listener and the input filter to the field. The listener itself is optional, and every callback
 * checks it for null before use.
 */
package com.jalsalix.plusgps.running.friends;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

@SuppressWarnings("unused")
public class SearchFriends extends LinearLayout {
	OnSearchTextListener onSearchTextListener;
	
	private EditText searchField;
	Context context;

	public SearchFriends(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.search_friends, this);
		
		searchField = (EditText) findViewById(R.id.search_friends_edittext);
		removeTextChangedListener();
		// The watcher and action listener fields are already set here, because Java runs field
		// initializers before the rest of the constructor body.
		searchField.addTextChangedListener(textWatcher);
		removeTextChangedCompleteListener();
		searchField.setOnEditorActionListener(editorActionListener);
		
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new NikeSearchInputFilter();
		// setFilters replaces any filters already on the field.
		searchField.setFilters(fArray);
	}

	public void removeTextChangedListener() {
		if (searchField != null) {
			searchField.removeTextChangedListener(textWatcher);
		}
	}
	
	public void removeTextChangedCompleteListener() {
		if (searchField != null) {
			searchField.setOnEditorActionListener(null);
		}
	}

	public void setOnSearchTextListener(OnSearchTextListener listener) {
		onSearchTextListener = listener;
	}

	public void removeOnSearchTextListener() {
		onSearchTextListener = null;
	}

	public String getSearchText() {
		return searchField.getText().toString();
	}

	private class NikeSearchInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// A deletion inserts nothing, so end equals start and the edit is accepted. For a
			// paste of a;b, the loop hits the semicolon at index 1 and returns an empty string, so
			// none of the three characters is inserted. Returning null keeps the input unchanged.
			if (end > start) {
				char[] invalidIntput;

				invalidIntput = new char[] { '\'', '"', ':', ';', '&' };
				for (int i = start; i < end; i++) {
					String inputText = new String(invalidIntput);
					String sourceString = String.valueOf(source.charAt(i));
					if (inputText.contains(sourceString)) {
						return "";
					}
				}
			}
			return null;
		}

	}

	@SuppressWarnings("unused")
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Fires for the keyboard's search action or a hardware Enter press. Matching only
			// ACTION_DOWN stops one Enter key from submitting twice, once on down and once on up.
			// Returning false leaves the event unconsumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (onSearchTextListener != null) {
					onSearchTextListener.onChangeTextComplete(v.getText()
							.toString());
				}
				
				InputMethodManager imm = (InputMethodManager)context.getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return false;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (onSearchTextListener != null) {
				onSearchTextListener.onChangeText(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public static interface OnSearchTextListener {
		public void onChangeText(String searchText);

		public void onChangeTextComplete(String searchText);
	}
}
