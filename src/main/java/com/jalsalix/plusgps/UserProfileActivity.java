package com.jalsalix.plusgps;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalsalix.plusgps.fragment.UserProfileFragment;

/**
 * The profile of a friend or another user (extra_friend, a UserContact), opened from the friends
 * lists and leaderboards; PARENT_ACTIVITY names the screen it was opened from.
 */
public class UserProfileActivity extends NikePlusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A restored fragment is put back by the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_frame, new UserProfileFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
