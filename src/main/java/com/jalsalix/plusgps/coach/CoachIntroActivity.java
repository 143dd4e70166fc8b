/*
 * Introduces the coaching feature: its start button opens the distance picker, and the action
 * bar's up button returns to the parent screen with the home menu section preselected.
 */
package com.jalsalix.plusgps.coach;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.menu.MenuSection;

public class CoachIntroActivity extends NikePlusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_intro);
        Button startProgramButton = (Button) findViewById(R.id.coach_start_program_button);
        startProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachIntroActivity.this, ChooseDistanceActivity.class));
            }
        });
        setupActionBar(getString(R.string.coach_in_progress_navigation_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here; every other item goes to the superclass, whose result is returned.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Helper function to return to parent activity with expected menu item selected
     */
    private void navigateUp() {
        // The parent intent comes from the activity's declared parent in the manifest, and the
        // extra tells that screen to select the home section.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("home_selected_menu", MenuSection.HOME.id);
        NavUtils.navigateUpTo(this, upIntent);
        finish();
    }

    protected void setupActionBar(String title) {
        // Shows the title and coach icon with an up caret, which onOptionsItemSelected handles as
        // android.R.id.home.
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.coach_actionbar_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
