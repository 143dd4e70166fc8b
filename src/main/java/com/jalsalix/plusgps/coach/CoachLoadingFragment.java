/*
 * Shows a loading layout while a single background thread checks a shared-preferences flag every
 * two seconds. When the "coach_programs_restoring" flag reads false, the check asks the hosting
 * MainFragmentActivity to switch to coach content, then cancels its own schedule and shuts the
 * executor down. onCreate starts the polling and onDestroy stops it if the fragment goes away
 * first. The options menu offers run setup, settings and a notification panel toggle, with the
 * unread count shown on the notification item.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.running.fragment.BaseFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.TrackManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoachLoadingFragment extends BaseFragment
{
	private ProfileProvider profileProvider;
	private RunProvider runProvider;
	private TrackManager trackManager;
	private ProfileDao profileDao;
	private NotificationsProvider notificationsProvider;
	ScheduledThreadPoolExecutor executor;

	ScheduledFuture scheduledFuture;
	SharedPreferencesWrapper sharedPreferences;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.coach_loading, container, false);
		
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		profileProvider = ProfileProvider.getInstance(getActivity());
		runProvider = RunProvider.getInstance(getActivity());
		trackManager = TrackManager.getInstance(getActivity());
		profileDao = ProfileDao.getInstance(getActivity());
		sharedPreferences =  SharedPreferencesWrapper.getInstance(getActivity());
		notificationsProvider = NotificationsProvider.getInstance(getActivity());

	

		// The executor is created once per fragment instance, so a second onCreate on the same
		// instance does not start a second poll.
		if(executor == null)
		{
			executor = new ScheduledThreadPoolExecutor(1);
			// Both shutdown policies drop pending delayed and periodic runs, so a later shutdown()
			// ends the polling without one more check.
			executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
			// An initial delay of 0 runs the first check at once, then every 2 seconds until it is
			// cancelled.
			scheduledFuture = executor.scheduleAtFixedRate(checkForCompletion, 0, 2, TimeUnit.SECONDS);
		}
		
			

	}
	
	// polls until the coach programs have been restored, then switches content
	private Runnable checkForCompletion = new Runnable()
	{
		@Override
		public void run()
		{
			// The default of true treats a missing key as still restoring, so polling goes on
			// until something stores false.
			if(!sharedPreferences.get().getBoolean("coach_programs_restoring", true))
			{
				((MainFragmentActivity) getActivity()).doCoachContentSwitch();
				if(scheduledFuture != null)
				{
					// cancel(false) does not interrupt the run in progress, which is this one, so
					// the shutdown below still executes.
					scheduledFuture.cancel(false);
				}
				executor.shutdown();
			}
		}
	};

	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Both are non-null only after onCreate has scheduled the poll.
		if ((scheduledFuture != null) && (executor != null))
		{
			scheduledFuture.cancel(false);
			executor.shutdown();
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuInflater inflater = activity.getMenuInflater();

		// Clear the menu before inflating it
		menu.clear();
		inflater.inflate(R.menu.activities_menu, menu);
		
		final MenuItem item = menu.findItem(R.id.menu_notification);
		
		// The count sits inside the item's custom action view, which needs its own click listener
		// to reach the menu handler.
		TextView countText = (TextView)item.getActionView().findViewById(R.id.unread_notification_count);
		
		countText.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
		
		countText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				onOptionsItemSelected(item);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home)
		{
			homeButton();
		}
		else if(id == R.id.menu_run)
		{
			Intent intent = new Intent(activity, RunSetupActivity.class);
			intent.putExtra("runTemplate", new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min));
			trackManager.trackLink("coach>run");
			startActivity(intent);
		}
		else if(id == R.id.settings_menu_button)
		{
			Intent intent = new Intent(activity, PreferencesActivity.class);
			startActivity(intent);
		}
		else if(id == R.id.menu_notification)
		{
			// The notification panel is toggled only when the host is a MainFragmentActivity;
			// otherwise the click does nothing here.
			if((getActivity() != null) && (getActivity() instanceof MainFragmentActivity))
			{
				((MainFragmentActivity)getActivity()).toggleSecondary();
			}
		}
		// Every branch falls through to the superclass, so handled items still return its result.
		return super.onOptionsItemSelected(item);
	}

	
}
