/*
 * Screen where the user types a new shoe name and confirms it with a custom Done view in the
 * action bar. A non-empty name goes back to the caller with RESULT_OK, stored under
 * EXTRA_SHOE_NAME in the result Intent.
 */
package com.jalsalix.plusgps.summary;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.gui.NumericTextView;

import java.util.Locale;

public class AddShoeActivity extends NikePlusActivity {
	public static final String EXTRA_SHOE_NAME = "extra_shoe_name";
	EditText nameTextView;
	private NumericTextView shoeAddTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shoe_layout);
		nameTextView = (EditText) findViewById(R.id.add_shoe_name_textview);
		shoeAddTitle = (NumericTextView) findViewById(R.id.summary_shoe_add_title);
		trackManager.trackPage("summary>tag_run>add_shoe");
		
		// Only a default locale equal to Locale.JAPAN switches the title to another text style.
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			shoeAddTitle.setTextAppearance(this, R.style.TextBasic_8_Black);
		}
		createSecondaryActionBar();
		
	}

	protected void createSecondaryActionBar() {
		ActionBar actionBar = getActionBar();
		// Inflating from the action bar's themed context gives the custom view the action bar's
		// theme rather than the activity's.
		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext()
				.getSystemService("layout_inflater");
		View customNav = inflater.inflate(R.layout.actionbar_custom_view_done, null);
		
		FrameLayout done = (FrameLayout) customNav.findViewById(R.id.actionbar_done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shoeName = nameTextView.getText().toString();
				// An empty name is ignored and the screen stays open; text made only of spaces
				// still counts as a name.
				if (!shoeName.isEmpty()){
					Intent result = new Intent();
					result.putExtra(EXTRA_SHOE_NAME, shoeName);
					setResult(RESULT_OK,result);
					AddShoeActivity.this.finish();
				}
			}
		});

		// The mask covers custom, home and title, but only custom is set, so the home icon and
		// title are hidden while the Done view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customNav);
		
		
	}

	
}
