/*
 * Terrain tagging page: a RadioGroup of ToggleButtons acts as a single-choice picker that can also
 * be cleared. Clicking a button either checks it through the group or, if it is already the
 * group's checked id, clears the group and reports AMPED as "no terrain". The group's change
 * listener then unchecks every other button, updates the prompt text and reports the chosen
 * terrain to the inherited OnChangeTagListener, which must be set first. setTagSelected restores a
 * saved choice, and setRunSpecs hides options that do not fit the run.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Arrays;
import java.util.List;

public class SummaryHowNotesTerrain extends SummaryHowNotesPage {
    static final String TAG = SummaryHowNotesTerrain.class.getSimpleName();
    private RadioGroup terrainButtonsGroup;
    TextView howTerrainText;
    TrackManager trackManager;

    /**
     * terrainOptions, terrainOptionsStrings and the group's child order are matched by index:
     * index 2 is TRACK, the track string and the third child. Reordering one of them without the
     * others mislabels or misreports the choice.
     */
    List<Tags.Terrain> terrainOptions = Arrays.asList(
                                                        Tags.Terrain.ROAD, 
                                                        Tags.Terrain.TRAIL, 
                                                        Tags.Terrain.TRACK, 
                                                        Tags.Terrain.BEACH, 
                                                        Tags.Terrain.TREADMILL
                                                        );
    
    int[] terrainOptionsStrings = {
                                    R.string.summary_notes_terrain_road, 
                                    R.string.summary_notes_terrain_trail, 
                                    R.string.summary_notes_terrain_track, 
                                    R.string.summary_notes_terrain_beach, 
                                    R.string.summary_notes_terrain_treadmill                                    
                                };

    /**
     * Finds the child whose id equals checkedId. If that child is checked, it logs the page, shows
     * that child's label as HTML and reports the terrain at the same index. Every other child is
     * set unchecked. After clearCheck the id is -1, so no child matches and all children are
     * unchecked without any report.
     */
    RadioGroup.OnCheckedChangeListener howTerrainListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleButton radioButton = (ToggleButton) group.getChildAt(i);
                if (radioButton.getId() == checkedId) {
                    Log.d(TAG, "TERRAIN NOTES CHECKED THIS ONE " + i);
                    Log.w(TAG, "VIEW IS CHECKED? " + radioButton.isChecked());
                    if (radioButton.isChecked()) {
                        trackManager.trackPage("summary>tag_run>terrain");
                        howTerrainText.setText(Html.fromHtml(getResources().getString(terrainOptionsStrings[i])));
                        onChangeTagListener.onChangeTerrain(terrainOptions.get(i));
                    }
                } else {
                    radioButton.setChecked(false);
                }
            }

        }
    };

    /**
     * view.getParent() is cast to RadioGroup, which holds for the buttons this constructor wires.
     */
    OnClickListener onToggle = new OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioGroup radioGroup = (RadioGroup) view.getParent();
            Log.d(TAG, "view.getId() " + view.getId() + " radioGroup.getCheckedRadioButtonId() " + radioGroup.getCheckedRadioButtonId());
            if (view.getId() == radioGroup.getCheckedRadioButtonId()) {
                // If the user touches the button that's active, we should
                // uncheck all the buttons and clear the current value
                radioGroup.clearCheck(); // unchecks all of the children
                Log.d(TAG, "RADIO GROUP IS CLEARING SO I'M CLEANING TERRAIN");
                howTerrainText.setText(R.string.summary_notes_terrain_question);
                onChangeTagListener.onChangeTerrain(Tags.Terrain.AMPED);
            } else {
                radioGroup.check(view.getId());
            }

        }
    };

    public SummaryHowNotesTerrain(Context context) {
        super(context);
        inflate(context, R.layout.summary_hownotes_page2, this);

        this.terrainButtonsGroup = (RadioGroup) findViewById(R.id.terrain_buttonsgroup);
        this.howTerrainText = (TextView) findViewById(R.id.how_terrain_text);
        this.trackManager = TrackManager.getInstance(context);

        this.terrainButtonsGroup.setOnCheckedChangeListener(howTerrainListener);

        this.terrainButtonsGroup.setOnCheckedChangeListener(howTerrainListener);
        // Every child is cast to ToggleButton, so the group in the layout may hold only
        // ToggleButtons; the change listener makes the same cast.
        for (int i = 0; i < terrainButtonsGroup.getChildCount(); i++) {
            ToggleButton tb = (ToggleButton) terrainButtonsGroup.getChildAt(i);
            tb.setOnClickListener(onToggle);
        }
    }
    
    /**
     * Night only swaps the beach icon and nothing here swaps it back. A treadmill run hides beach,
     * road and trail and leaves track and treadmill as the layout has them. Any other run shows
     * those three and hides treadmill. Track is not touched in either case.
     */
    public void setRunSpecs(boolean isDay, boolean isTreadmill) {
        if (!isDay) {
            ToggleButton tb = (ToggleButton) terrainButtonsGroup.findViewById(R.id.terrain_beach);
            tb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.terrain_beach_night_icon), null, null);
        }
        if (isTreadmill) {
            terrainButtonsGroup.findViewById(R.id.terrain_beach).setVisibility(View.GONE);
            terrainButtonsGroup.findViewById(R.id.terrain_road).setVisibility(View.GONE);
            terrainButtonsGroup.findViewById(R.id.terrain_trail).setVisibility(View.GONE);
        } else {
            terrainButtonsGroup.findViewById(R.id.terrain_beach).setVisibility(View.VISIBLE);
            terrainButtonsGroup.findViewById(R.id.terrain_road).setVisibility(View.VISIBLE);
            terrainButtonsGroup.findViewById(R.id.terrain_trail).setVisibility(View.VISIBLE);
            terrainButtonsGroup.findViewById(R.id.terrain_treadmill).setVisibility(View.GONE);
        }
    }

    /**
     * AMPED means no terrain and changes nothing, so an earlier selection stays. Any other value
     * must be in terrainOptions, because indexOf returns -1 otherwise and the array lookup throws.
     * group.check can fire the change listener, which sets the label again and also reports the
     * terrain to onChangeTagListener.
     */
    public void setTagSelected(Tags.Terrain terrain) {
        Log.w(TAG, "TERRAIN SET " + terrain);
        if (terrain != Tags.Terrain.AMPED) {
            howTerrainText.setText(Html.fromHtml(getResources().getString(terrainOptionsStrings[terrainOptions.indexOf(terrain)])));
            ToggleButton tb = (ToggleButton) terrainButtonsGroup.getChildAt(terrainOptions.indexOf(terrain));
            if (tb != null) {
                tb.setChecked(true);
                terrainButtonsGroup.check(tb.getId());
            }
        }
    }

}
