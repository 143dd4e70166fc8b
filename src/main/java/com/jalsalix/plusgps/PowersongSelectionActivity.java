/*
 * Lists device songs from PlaylistManager and lets the user pick one as a powersong; searches
 * arrive through onNewIntent and rebuild the list. When the starting intent has
 * MUSIC_SELECTION_EXTRA set, the pick goes back to the caller as extras. Otherwise it is saved
 * into the stored MusicOptions. In both cases, if SapRunServiceProvider is bound by then, its
 * userConfigChanged is called with the request id the starter passed, and the activity finishes.
 * Binding starts in onCreate and is released in onDestroy together with the cursor.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.music.PlaylistManager;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.service.SapRunServiceProvider;
import com.jalsalix.temp.Log;

public class PowersongSelectionActivity extends NikePlusActivity {

	static final String TAG = PowersongSelectionActivity.class.getSimpleName(); 
	
	public static final String POWERSONG_ID_EXTRA = "powersong_id";
	public static final String POWERSONG_NAME_EXTRA = "powersong_name";
	public static final String MUSIC_SELECTION_EXTRA = "music_selection";

	/**
	 * The cursor behind the current adapter, replaced on every search.
	 */
	Cursor cursor;
	SharedPreferencesWrapper settings;
	/**
	 * Non-null only between onServiceConnected and either onServiceDisconnected or onDestroy, and
	 * a null here makes taps skip the notification.
	 */
	SapRunServiceProvider runServiceProvider = null;
	/**
	 * -1 means the starter gave no id, and it is passed to userConfigChanged unchanged.
	 */
	int runServiceRequestId = -1;
	/**
	 * Holds the value bindService returned, so onDestroy unbinds only a connection that was
	 * actually made.
	 */
	private boolean runServiceBound = false;

	private ServiceConnection runServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			SapRunServiceProvider.LocalBinder binder = (SapRunServiceProvider.LocalBinder) service;
			runServiceProvider = binder.getService();
			Log.d(TAG, "++++++++ Run service bound.");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			runServiceProvider = null;
			Log.d(TAG, "-------- Run service unbound.");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powersong_selection);
		createSecondaryActionBar();

		trackManager.trackPage("settings>powersong");
		settings = SharedPreferencesWrapper.getInstance(this);
		// This is the first listing, and later queries come through onNewIntent.
		setUp("");
		
		// get the request ID
		Intent activityStartIntent = getIntent();
		// An explicit -1 from the starter cannot be told apart from a missing extra.
		int requestID = activityStartIntent.getIntExtra("RunServiceRequestId", -1);
		if(requestID != -1){
			Log.d(TAG, "RequestID is: " + requestID);
			runServiceRequestId = requestID;
		}
		
    // Bind to the run service so it can be notified of powersong changes.
    Intent intent = new Intent(this, SapRunServiceProvider.class);
    // Binding is asynchronous, so a tap made before onServiceConnected finishes without notifying
    // the service.
    runServiceBound = bindService(intent, runServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents that are not searches rebuild the list with the same empty query onCreate uses.
		String queryString = "";
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			queryString = intent.getStringExtra(SearchManager.QUERY);
		}

		setUp(queryString);
	}

	protected void setUp(String query) {

		PlaylistManager pm = new PlaylistManager(this);
		ListView listView = (ListView) findViewById(android.R.id.list);

		try {
			// Each search replaces the field and closes the cursor it held once the list shows the
			// new one; onDestroy closes the last.
			Cursor previousCursor = cursor;
			cursor = pm.getSongs(query);
			SimpleCursorAdapter adapter;
			adapter = new SimpleCursorAdapter(this, R.layout.powersong_selection_row, cursor, new String[] {
					"title", "artist", "DURATIONS" },
					new int[] { R.id.song_name_text, R.id.song_artist_text, R.id.song_duration_text });

			listView.setAdapter(adapter);
			// Closing waits until the new adapter is set, so the list never reads a closed cursor,
			// and the identity check keeps a reused cursor object open.
			if (previousCursor != null && previousCursor != cursor) {
				previousCursor.close();
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					trackManager.trackPage("powersong>add");
					// The listener reads the field at tap time, so it always uses the cursor from
					// the latest search.
					cursor.moveToPosition(position);
					long songId = cursor.getLong(0);
					String name = cursor.getString(cursor.getColumnIndex("title"));
				
					// onNewIntent never calls setIntent, so this flag comes from the intent that
					// started the activity.
					if (getIntent().getBooleanExtra(MUSIC_SELECTION_EXTRA, false)) {
						Intent result = new Intent();
						result.putExtra(POWERSONG_ID_EXTRA, songId);
						result.putExtra(POWERSONG_NAME_EXTRA, name);
						setResult(RESULT_OK, result);
					} else { // selection for general Powersong
						// The options are read, changed and written back, so the powersong fields
						// change while the other stored options keep their values.
						MusicOptions mo = settings.getMusicOptions();
						mo.setHasPowersong(true);
						mo.setPowersongId(songId);
						mo.setPowersongName(name);
						settings.setMusicOptions(mo);
					}
					
					// notify the run service
					if(runServiceProvider!=null) {
						runServiceProvider.userConfigChanged(runServiceRequestId);
					}

					finish();
				}
			});
		} catch (Exception ex) {
			// If getSongs throws, the field and the old cursor are left untouched, so the earlier
			// list stays on screen and the error is only logged.
			Log.e(TAG, "Error trying to get device songs. " + ex.getMessage());
		}

	}

	@Override
	protected void onDestroy() {
		if (cursor != null) 
			cursor.close();
		
		// Unbinding happens whenever the bind succeeded, and the field is cleared so later taps skip the
		// notification.
		if(runServiceBound){	
			unbindService(runServiceConnection);
			runServiceBound = false;
		} 
		runServiceProvider = null;
		
		super.onDestroy();
	}

	protected void createSecondaryActionBar() {
		final ActionBar ab = getActionBar();

		// set title and icon, what buttons will be visible
		ab.setTitle(getString(R.string.music_powersong));
		ab.setIcon(R.drawable.menu_home);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// The Up button just finishes, without setting a result.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
}
