/*
 * Shows the device's playlists from PlaylistManager in a list, and a tap returns the chosen
 * playlist to the caller. The result intent carries the row's id from column 0, its "name" column
 * and the shuffle checkbox state, and then the activity finishes. The cursor stays open in a field
 * while the adapter reads from it and is closed in onDestroy. When the manager reports Google
 * Music playlists, a bar is shown that opens an explanatory dialog. The custom done button in the
 * action bar finishes without setting a result.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.jalsalix.plusgps.music.PlaylistManager;

/**
 * Activity to select Playlist
 */
public class PlaylistSelectionActivity extends NikePlusActivity {

	/**
	 * Result extra keys: the id is stored as a long, the name as a String and shuffle as a
	 * boolean.
	 */
	public static final String EXTRA_PLAYLIST_ID = "extra_playlist_id";
	public static final String EXTRA_PLAYLIST_NAME = "extra_playlist_name";
	public static final String EXTRA_PLAYLIST_SHUFFLE = "extra_shuffle";

	/**
	 * Backs the list adapter, so it has to stay open until onDestroy; it is null when the manager
	 * returned no cursor.
	 */
	Cursor cursor;
	CheckBox shuffleCheckBox;
	private RelativeLayout playlistNotSupportedBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_selection);
		shuffleCheckBox = (CheckBox) findViewById(R.id.playlist_shuffle_check_box);
		playlistNotSupportedBar = (RelativeLayout) findViewById(R.id.playlist_not_supported_bar);
		createSecondaryActionBar();
		// Runs after the view lookups because the listeners it installs use shuffleCheckBox and
		// playlistNotSupportedBar.
		setUp();
	}

	protected void setUp() {
		PlaylistManager pm = new PlaylistManager(this);
		cursor = pm.getPlaylists();
		// With a null cursor the list gets no adapter and nothing can be picked, but the
		// unsupported-playlist check below still runs.
		if (cursor != null) {
			ListView listView = (ListView)findViewById(android.R.id.list);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.playlist_selection_row, cursor, new String[] {
					"name" }, new int[] { R.id.playlist_name_text });

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapter positions match cursor rows, so moving the shared cursor selects the
					// tapped playlist before its columns are read.
					cursor.moveToPosition(position);
					String name = cursor.getString(cursor.getColumnIndex("name"));
					long playlistId = cursor.getLong(0);

					Intent result = new Intent();
					result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
					result.putExtra(EXTRA_PLAYLIST_NAME, name);
					// The checkbox is read at tap time, so a toggle made before tapping is what
					// the caller receives.
					result.putExtra(EXTRA_PLAYLIST_SHUFFLE, shuffleCheckBox.isChecked());

					setResult(RESULT_OK, result);
					finish();
				}
			});
		}
		
		if (pm.hasGoogleMusicPlaylists()) {
			playlistNotSupportedBar.setVisibility(View.VISIBLE);
			playlistNotSupportedBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPlaylistNotSupportedAlert();				
				}
			});
		}
	}

	protected void showPlaylistNotSupportedAlert() {
		new AlertDialog.Builder(this).setTitle(R.string.music_playlist_not_supported_title)
				.setMessage(R.string.music_playlist_not_supported_info)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy, and only here, because the adapter may read the cursor
		// for as long as the activity lives.
		if (cursor != null) 
			cursor.close();

		super.onDestroy();
	}

	protected void createSecondaryActionBar() {

		final ActionBar ab = getActionBar();
		LayoutInflater inflater = (LayoutInflater) ab.getThemedContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View actionBarCustomView = inflater.inflate(R.layout.actionbar_custom_view_done, null);

		((FrameLayout) actionBarCustomView.findViewById(R.id.actionbar_done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called, so the caller receives RESULT_CANCELED.
				finish();
			}
		});

		// The mask covers custom, title and home, but only custom is set, so the custom view shows
		// while the title and home are turned off and other flags stay as they were.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

		ab.setCustomView(actionBarCustomView);

	}
}
