/*
 * Adds the signed-in user's actions to the games screen. onCreate fetches app-wide singletons. The
 * options menu shows an unread-notification count, and item taps open run setup or preferences, or
 * toggle the host's secondary panel. getUser and the menu code read fields set in onCreate, so
 * they must run after it.
 */
package com.jalsalix.plusgps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.games.GamesMainFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.TrackManager;

public class UserGamesMainFragment extends GamesMainFragment {

	private OnePlusNikePlusApplication onePlusApplication;
	private ProfileProvider profileProvider;	
	private RunProvider runProvider;
	private TrackManager trackManager;
	private NotificationsProvider notificationsProvider;
	
	@Override
	public User getUser() {
			return onePlusApplication.getUser();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		profileProvider = ProfileProvider.getInstance(getActivity());
		runProvider = ((RunProvider.getInstance(getActivity())));
		trackManager = TrackManager.getInstance(getActivity());
		onePlusApplication = OnePlusNikePlusApplication.getInstance(getActivity());
		notificationsProvider = NotificationsProvider.getInstance(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.games_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_notification);
		// The count sits in the item's action view. Its click listener passes the same item to
		// onOptionsItemSelected, so tapping the badge behaves like choosing the menu entry.
		TextView unread = (TextView) item.getActionView().findViewById(R.id.unread_notification_count);
		unread.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
		unread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(item);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			homeButton();

		} else if (itemId == R.id.menu_run) {
			Intent intent = new Intent(activity, RunSetupActivity.class);
			// The template combines profile stats, the latest run and the inherited profileDao's
			// distance unit, with minutes as the time unit, and RunSetupActivity receives it as
			// the "runTemplate" extra.
			ProfileRunTemplate template = new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min);
			intent.putExtra("runTemplate", template);
			trackManager.trackLink("challenges>run");
			startActivity(intent);

		} else if (itemId == R.id.settings_menu_button) {
			Intent prefsIntent = new Intent(activity, PreferencesActivity.class);
			startActivity(prefsIntent);
			  
		} else if (itemId == R.id.menu_notification) {
			//the fragment is not attach to activity, ignore.
			if (getActivity() == null) return super.onOptionsItemSelected(item);
			// Only a MainFragmentActivity host gets its secondary panel toggled; any other host is
			// left alone.
			if (getActivity() instanceof MainFragmentActivity) {
				MainFragmentActivity fca = (MainFragmentActivity) getActivity();
				fca.toggleSecondary();
			}
		}

		// Every branch, handled or not, ends here, so the returned flag always comes from the
		// superclass.
		return super.onOptionsItemSelected(item);
	}
}
