/*
 * Full-screen activity that shows a run's route on a RunSummaryMap, together with its fastest and
 * slowest pace, a toggle for distance markers and a button that recenters the map. onCreate reads
 * the Geo, Details and distance Unit from the launching intent's extras. It passes the first two
 * to the map and then reads the pace extremes from the map's delegate. The marker toggle and the
 * center button each call back into the map and log a page name through TrackManager. TrackManager
 * is also started in onResume and stopped in onPause, so tracking follows the activity's time in
 * the foreground. Both the back key and the action bar home item close the activity.
 */
package com.jalsalix.plusgps.summary;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.NikePlusMapActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;

public class SummaryMapExpanded extends NikePlusMapActivity {
    private ToggleButton showMarkersButton;
    private ImageButton centerMapButton;
    private TextView fastestValue;
    private TextView slowestValue;
    private TextView fastestLabel;
    private TextView slowestLabel;

    /**
     * Route view found in the layout; its delegate supplies the pace values shown in the fastest
     * and slowest fields.
     */
    RunSummaryMap map;
    
    /**
     * Shared tracking instance, used for the lifecycle start and stop calls and for the page
     * events fired by both buttons.
     */
    TrackManager trackManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.summary_map_expanded);
        trackManager = TrackManager.getInstance(this);
        map = (RunSummaryMap)findViewById(R.id.summary_runmap_expanded);
        showMarkersButton = (ToggleButton) findViewById(R.id.summary_map_show_markers);
        centerMapButton = (ImageButton) findViewById(R.id.summary_map_center_button);
        fastestValue = (TextView) findViewById(R.id.summary_map_fastest_value);
        slowestValue = (TextView) findViewById(R.id.summary_map_slowest_value);
        fastestLabel = (TextView) findViewById(R.id.summary_map_fastest_label);
        slowestLabel = (TextView) findViewById(R.id.summary_map_slowest_label);
        createSecondaryActionBar();
        
        // getExtras gives null when the intent has no extras, so this screen has to be launched
        // with the geo, details and distanceUnit extras; units is dereferenced by the equals call
        // further down.
        Bundle bundle = getIntent().getExtras();

        Geo geo = (Geo)bundle.getSerializable("geo");
        Details details = (Details)bundle.getSerializable("details");
        Unit units = (Unit)bundle.getSerializable("distanceUnit");

        // Bootstrap route
        map.showMarkers(true);
        // The pace reads below come after this call, so they see the delegate's values once the
        // route for this geo and details has been set up.
        map.setupWaypoints(geo, details);

        // A pace of zero or less is hidden along with its label instead of showing a formatted
        // zero; the delegate's no-segment case sets both paces to 0.
        if(map.getDelegate().getFastestPace() > 0.0) {
            fastestValue.setText(Utils.formatPaceFromTime(map.getDelegate().getFastestPace()));
        } else {
            fastestValue.setVisibility(View.GONE);
            fastestLabel.setVisibility(View.GONE);
        }

        // slowestPace starts at 0.0 in the delegate and only ever grows, so a value of 0 here
        // means no smoothed segment produced a pace inside the accepted range.
        if(map.getDelegate().getSlowestPace() > 0.0) {
            slowestValue.setText(Utils.formatPaceFromTime(map.getDelegate().getSlowestPace()));
        } else {
            slowestValue.setVisibility(View.GONE);
            slowestLabel.setVisibility(View.GONE);
        }

        // The toggle shows the same unit label whether it is on or off; only Unit.mi gets miles,
        // and every other unit shows kilometres.
        if(units.equals(Unit.mi)) {
            showMarkersButton.setTextOff(getResources().getString(R.string.measure_unit_miles));
            showMarkersButton.setTextOn(getResources().getString(R.string.measure_unit_miles));
        } else {
            showMarkersButton.setTextOff(getResources().getString(R.string.measure_unit_km));
            showMarkersButton.setTextOn(getResources().getString(R.string.measure_unit_km));
        }
        
        // The toggle starts checked to match the showMarkers(true) call above; when the map
        // reports no markers it is hidden, and no listener is attached.
        if(map.hasMarkers()) {
            showMarkersButton.setVisibility(View.VISIBLE);
            showMarkersButton.setChecked(true);

            showMarkersButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each direction logs its own page name, so marker on and marker off are
                    // counted separately.
                    if(isChecked) {
                        map.showMarkers(true);
                        trackManager.trackPage("summary>map>mile_marker_on");
                    } else {
                        map.showMarkers(false);
                        trackManager.trackPage("summary>map>mile_marker_off");
                        
                    }
                }
                
            });
        } else {
            showMarkersButton.setVisibility(View.GONE);
        }

        // Recentering is always available, whatever the marker state, and logs its own page event
        // before moving the map.
        centerMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackManager.trackPage("summary>map>center");
                map.centerMap();
            }
        });
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with stopActivity in onPause, so tracking covers only the time the screen is in
        // the foreground.
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        trackManager.stopActivity();
    }

    /**
     * The result is set before finish so that the caller's result callback receives RESULT_OK.
     */
    private void endActivity() {
        
        // Report success and close
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back is handled here by finishing with RESULT_OK, and the method returns false for it;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back Pressed
            endActivity();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The home (up) item runs the back handling and then finishes; true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    

    /**
     * Create the action bar
     */
    private void createSecondaryActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.run_map_header_text));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.menu_activity);
    }
    
}
