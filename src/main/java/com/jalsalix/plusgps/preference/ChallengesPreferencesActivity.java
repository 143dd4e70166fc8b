/*
 * Provides a settings screen with one entry that creates a fixed test challenge and closes the
 * screen when the server accepts it. The activity only hosts PrefFragment, which loads the
 * challenges preference XML and ties the create entry to a click handler. The handler shows a
 * progress dialog, builds a Game and passes it to GamesProvider.createGame with the fragment's
 * spice manager and a callback. The spice manager is started in onStart and stopped in onStop, and
 * clicks arrive while the fragment is visible, between those calls. On success the callback shows
 * a toast and finishes the activity; on failure it shows an error toast and the screen stays open.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameType;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;

import java.util.Date;

public class ChallengesPreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefFragment prefs = new PrefFragment();
        prefs.setArguments(getIntent().getExtras());

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, prefs).commit();
        }
    }


    public static class PrefFragment extends PreferenceFragment {

        GamesProvider gamesProvider;
        private UserFriendsProvider friendsProvider;

        private ProgressDialog loadingDialog;

        /**
         * Created with the fragment and passed to every createGame call, so requests run on this
         * manager and follow its onStart/onStop lifecycle.
         */
        protected RunningSpiceManager spiceManager = new RunningSpiceManager();

        @Override
        public void onStart() {
            super.onStart();
            spiceManager.start(getActivity());
        }

        @Override
        public void onStop() {
            // The stop is requested only if start actually ran.
            if(spiceManager.isStarted()) {
                spiceManager.shouldStop();
            }
            super.onStop();
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            gamesProvider = GamesProvider.getInstance(getActivity());
            friendsProvider = UserFriendsProvider.getInstance(getActivity());

            addPreferencesFromResource(R.xml.challenges_preferences);

            // The key must match an entry in challenges_preferences; if it is missing,
            // findPreference returns null and the next line throws.
            Preference challenge1 = getPreferenceScreen().findPreference("settings_create_test_challenge_1");
            challenge1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showLoadingDialog();
                    Game game = buildTestGame1();
                    // The callback can arrive after the fragment has been detached, so both
                    // branches check getActivity() before touching the activity.
                    gamesProvider.createGame(game, spiceManager, new ResultListener<Game>() {
                        @Override
                        public void onResponse(Game response, HitType origin) {
                            hideLoadingDialog();
                            Activity activity = getActivity();
                            if (activity != null) {

                                Toast.makeText(activity, "Challenge Created", Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error creating challenge", Toast.LENGTH_SHORT).show();
                            }
                            hideLoadingDialog();
                        }
                    });

                    // Returning false reports the click as not consumed, so the preference's
                    // default click handling still runs.
                    return false;
                }
            });
        }

        final Game buildTestGame1() {

            Game game = new Game();
            // Start is 3 minutes ahead (3 * 60 * 1000 = 180,000 ms) and end is 2 hours ahead
            // (7,200,000 ms), so the race window is about 1 h 57 min.
            game.setStartTime(new Date(System.currentTimeMillis() + 3 * 60 * 1000));
            game.setEndTime(new Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000));
            game.setName("TEST CHALLENGE 1");
            game.setStatus(GameStatus.INITIAL);
            game.setType(GameType.RUNNING_RACE);
            // The race target is 0.1 km.
            game.setTargetUnitValue(new UnitValue(Unit.km, 0.1f));

            // Opponent is a fixed test contact
            game.addPlayer(new GameUser(friendsProvider.getContactFromDB("8652478353")));

            // Only the creator is set to CONFIRMED; the opponent keeps whatever status GameUser
            // starts with. The same object is both a player and the creator.
            GameUser creator = new GameUser(friendsProvider.getMyself());
            creator.setGameUserStatus(GameUserStatus.CONFIRMED);
            game.addPlayer(creator);
            game.setCreator(creator);

            return game;
        }

        final void showLoadingDialog() {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Empty title, indeterminate, not cancelable, so the user cannot dismiss it and
                // only hideLoadingDialog closes it.
                loadingDialog = ProgressDialog.show(activity, "",
                        getString(R.string.login_loading), true, false);
            }
        }

        final void hideLoadingDialog() {
            Activity activity = getActivity();
            // Dismisses when the fragment is detached or the activity is not finishing;
            // loadingDialog can still be null if showLoadingDialog skipped showing it.
            if (activity == null || !activity.isFinishing()) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }
}
