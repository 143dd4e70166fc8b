/*
 * Adds page and link tracking to the shared challenge rank-list screen and supplies its two exits:
 * starting a run setup and opening the share screen for this challenge. Tracking names depend on
 * the status of the inherited game field.
 */
package com.jalsalix.plusgps.games;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.progress.RankListActivity;
import com.jalsalix.plusgps.share.ShareActivity;
import com.jalsalix.plusgps.util.TrackManager;

public class UserRankListActivity extends RankListActivity {

    private ProfileProvider profileProvider;

    private RunProvider runProvider;

    private ProfileDao profileDao;

    private TrackManager trackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; game is read only after it.
        super.onCreate(savedInstanceState);

        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        // INITIAL and ACTIVE record the same view page; any other status records nothing.
        switch (game.getStatus()) {
            case INITIAL:
            case ACTIVE:
                trackManager.trackPage("challenges>view");
                break;
            case COMPLETED:
                trackManager.trackPage("challenges>complete>view");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each branch only records a link; the base handler below still acts on every item,
        // including ones not listed here.
        if (id == R.id.share_menu) {
            if (game.getStatus() == GameStatus.COMPLETED) {
                trackManager.trackLink("challenges>complete>view>share");
            } else {
                trackManager.trackLink("challenges>view>settings>share");
            }
        } else if (id == R.id.run_menu) {
            trackManager.trackLink("challenges>view>run");
        } else if (id == R.id.rules_menu) {
            trackManager.trackLink("challenges>view>settings>view rules");
        } else if (id == R.id.forfeit_menu) {
            trackManager.trackLink("challenges>view>settings>drop out", "r.challengedropout", "challenge dropout");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onChatOpened() {
        super.onChatOpened();
        // Unlike the view page, chat on an INITIAL game records nothing.
        switch (game.getStatus()) {
            case ACTIVE:
                trackManager.trackPage("challenges>view>chat");
                break;
            case COMPLETED:
                trackManager.trackPage("challenges>complete>view>chat");
                break;
            default:
                break;
        }
    }

    @Override
    protected void goToRunSetup() {
        Intent intent = new Intent(UserRankListActivity.this, RunSetupActivity.class);

        // The template combines the profile's stats, the last run and the user's distance unit,
        // with Unit.min as the fixed second unit.
        ProfileRunTemplate template = new ProfileRunTemplate(
                profileProvider.getProfileStats(),
                runProvider.getLastRun(),
                profileDao.getDistanceUnit(),
                Unit.min
        );

        intent.putExtra("runTemplate", template);
        startActivity(intent);
    }

    @Override
    protected void goToShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        // Only the game id is passed, under SHARE_GAME_ID.
        intent.putExtra("SHARE_GAME_ID", game.getGameId());
        startActivity(intent);
    }

}
