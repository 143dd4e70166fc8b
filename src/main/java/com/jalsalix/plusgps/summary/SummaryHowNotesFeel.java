/*
 * Shows the "how did it feel" page: five toggle buttons in a RadioGroup act as a single choice
 * that the user can also clear. A selection updates the caption and reports the matching HowItFelt
 * to onChangeTagListener, and clearing reports AMPED as "no selection". The i-th child of the
 * group, feltOptions[i] and feltOptionsStrings[i] must describe the same option, because a single
 * index links all three.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Tags.HowItFelt;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Arrays;
import java.util.List;

public class SummaryHowNotesFeel extends SummaryHowNotesPage {

    static final String TAG = SummaryHowNotesFeel.class.getSimpleName();
    
    private RadioGroup feltButtonsGroup;
    
    TextView howFeltText;
    
    /**
     * These lists run in parallel with the group's buttons; for example index 1 means the second
     * button, GREAT, and its caption.
     */
    List<HowItFelt> feltOptions = Arrays.asList(HowItFelt.UNSTOPPABLE, HowItFelt.GREAT, HowItFelt.SO_SO, HowItFelt.TIRED, HowItFelt.INJURED);
    int[] feltOptionsStrings = { R.string.summary_notes_felt_unstoppable, R.string.summary_notes_felt_great, R.string.summary_notes_felt_soso, R.string.summary_notes_felt_tired, R.string.summary_notes_felt_injured };
    
    TrackManager trackManager;

    public SummaryHowNotesFeel(Context context) {
        super(context);

        inflate(context, R.layout.summary_hownotes_page1, this);

        feltButtonsGroup = (RadioGroup) findViewById(R.id.felt_buttonsgroup);
        howFeltText = (TextView) findViewById(R.id.how_felt_text);
        
        trackManager = TrackManager.getInstance(context);
        
        feltButtonsGroup.setOnCheckedChangeListener(howFeltListener);

        for (int i = 0; i < feltButtonsGroup.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) feltButtonsGroup.getChildAt(i);
            button.setOnClickListener(onToggle);
        }

    }

    /**
     * A RadioGroup does not uncheck ToggleButton children by itself, so this loop turns off every
     * button except the one with checkedId. A checkedId of -1, sent after clearCheck, matches no
     * button and turns them all off.
     */
    RadioGroup.OnCheckedChangeListener howFeltListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleButton otherButton = (ToggleButton) group.getChildAt(i);
                if (otherButton.getId() == checkedId) {
                    
                    Log.d(TAG, "FELT HOW NOTES CHECKED THIS ONE " + i);
                    // The tag is reported only when the matching button is actually on.
                    if (otherButton.isChecked()) {
                        trackManager.trackPage("summary>tag_run>felt");
                        howFeltText.setText(Html.fromHtml(getResources().getString(feltOptionsStrings[i])));
                        onChangeTagListener.onChangeEmotion(feltOptions.get(i));
                    }
                    
                } else {
                    otherButton.setChecked(false);
                }
            }
        }
    };

    View.OnClickListener onToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            RadioGroup parent = ((RadioGroup) v.getParent());
            //if the button is already checked...
            if (v.getId() == parent.getCheckedRadioButtonId()) {
                // clear the group
                parent.clearCheck();
                Log.d(TAG, "RADIO GROUP IS CLEARING SO I'M CLEANING FELT");
                howFeltText.setText(R.string.summary_notes_felt_question);
                onChangeTagListener.onChangeEmotion(HowItFelt.AMPED);
            } else {
                // check the button
                parent.check(v.getId());
            }
        }
    };

    /**
     * tag must be AMPED, SUPERHERO or one of the five feltOptions, which setRun arranges before
     * calling this; AMPED leaves the page unchanged. group.check calls howFeltListener unless that
     * id is already checked, so restoring a tag also reaches onChangeEmotion.
     */
    public void setTagSelected(HowItFelt tag) {
        
        if (tag != HowItFelt.AMPED) {
            if (tag == HowItFelt.SUPERHERO) {
                tag = HowItFelt.UNSTOPPABLE;
            }
            howFeltText.setText(Html.fromHtml(getResources().getString(feltOptionsStrings[feltOptions.indexOf(tag)])));
            ToggleButton button = (ToggleButton) feltButtonsGroup.getChildAt(feltOptions.indexOf(tag));
            button.setChecked(true);
            feltButtonsGroup.check(button.getId());
        }
    }
}
