/*
 * Reads optional distance and duration extras from the launching intent and turns them into a run
 * template for the run setup screen. Users who are not logged in go to the splash screen instead.
 * startRun chooses a distance challenge, a timed challenge or the profile's default run, starts
 * RunSetupActivity with the template under "runTemplate", and records the link. onCreate finishes
 * this activity right after, so it does not stay on the back stack.
 */
package com.jalsalix.plusgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.challenge.DistanceChallenge;
import com.jalsalix.plusgps.model.challenge.TimedChallenge;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;

/**
 * Handles launches from deep links: opens the run setup for a logged-in
 * user and tracks the link, otherwise opens the splash screen.
 */
public class DeepLinkActivity extends Activity {

	private static final String EXTRA_DISTANCE = "distance";
	private static final String EXTRA_DURATION = "duration";

	private ProfileDao profileDao;
    private NslDao nslDao;
	private ProfileProvider profileProvider;
	private RunProvider runProvider;
	private TrackManager trackManager;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

        nslDao = NslDao.getInstance(this);
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
		profileDao = ProfileDao.getInstance(this);
		trackManager = TrackManager.getInstance(this);

		setContentView(R.layout.black);

		if ( nslDao.isLoggedIn() ) {
			Intent parentIntent = getIntent();

			final String distance = parentIntent.getStringExtra(EXTRA_DISTANCE);
			final String duration = parentIntent.getStringExtra(EXTRA_DURATION);

			// Integer.parseInt runs before any activity starts. A malformed number therefore
			// aborts the first call without starting or tracking anything, and the retry with
			// nulls opens the default run, so the link is tracked once either way.
			try {
				startRun(distance, duration);
			} catch (NumberFormatException e) {
				startRun(null, null);
			}
		} else {
			startActivity(new Intent(this, SplashActivity.class));
		}
        finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}



	/**
	 * Opens the run setup with a distance challenge, a timed challenge or
	 * the default profile run.
	 * @param distance - target distance in meters, or null/empty
	 * @param duration - target duration in minutes, or null/empty
	 */
	private void startRun(String distance, String duration) {

		// A distance extra takes precedence over a duration extra when both are present.
		if(distance!=null&&!distance.isEmpty()) {
			// Profiles in miles get a mile target; any other unit falls back to kilometers.
			Unit runUnit = (profileDao.getDistanceUnit() == Unit.mi) ? Unit.mi : Unit.km;
			// The extra is parsed as whole meters and passed with the chosen unit to
			// Utils.coachRounding to get the target in that unit.
			float coachTargetDistance = Utils.coachRounding(Integer.parseInt(distance), Unit.m, runUnit);

			DistanceChallenge challenge =
					new DistanceChallenge(
							runUnit,
							coachTargetDistance,
							RunDifficulty.SET_YOUR_OWN,
							"Unknown",
							true,
							false,
							0
					);

			ChallengeRunTemplate template = new ChallengeRunTemplate(
					profileProvider.getProfileStats(),
					runProvider.getLastRun(),
					challenge,
					runUnit,
					Unit.min,
					true);

			Intent startRun = new Intent(this, RunSetupActivity.class);
			startRun.putExtra("runTemplate", template);
			startActivity(startRun);

		} else if(duration!=null&&!duration.isEmpty()) {
			Unit runUnit = (profileDao.getDistanceUnit() == Unit.mi) ? Unit.mi : Unit.km;

			// The duration extra is parsed as whole minutes.
			TimedChallenge challenge = new TimedChallenge(
					Unit.min,
					Integer.parseInt(duration),
					RunDifficulty.SET_YOUR_OWN,
					"Unknown",
					true,
					false,
					0
			);

			ChallengeRunTemplate template = new ChallengeRunTemplate(
					profileProvider.getProfileStats(),
					runProvider.getLastRun(),
					challenge,
					runUnit,
					Unit.min,
					true);

			Intent startRun = new Intent(this, RunSetupActivity.class);
			startRun.putExtra("runTemplate", template);
			startActivity(startRun);
        } else {

			Intent startRun = new Intent(this, RunSetupActivity.class);
			// Without usable extras, the profile's own distance unit is passed as is rather than
			// narrowed to miles or kilometers.
			startRun.putExtra("runTemplate", new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min));
			startActivity(startRun);
		}

		// Recorded after whichever run screen was started.
		trackManager.trackLink("deeplink>run");

	}

}
