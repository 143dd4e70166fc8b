package com.jalsalix.plusgps.running.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

/**
 * A screen that is a single list under the action bar. Subclasses fill listvw and set up the
 * action bar.
 */
public abstract class ItemListActivity extends Activity {

    protected ListView listvw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listvw = new ListView(this);
        setContentView(listvw);
        setupActionBar();
    }

    public abstract void setupActionBar();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar shows home as up: it goes back to the screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
