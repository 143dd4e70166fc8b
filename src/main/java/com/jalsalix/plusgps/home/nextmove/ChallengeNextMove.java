/*
 * Next-move card that suggests a run challenge. The constructor inflates the layout, finds the
 * RecordItem and then runs the base init(). updateSuggestedChallenge keeps the challenge and
 * builds a display record whose title and icon are looked up by resource name from the record's
 * simple name. It also chooses the card text from the run count. Both refresh overloads do
 * nothing, so the card changes only through updateSuggestedChallenge.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.RecordItem;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.temp.Log;

public class ChallengeNextMove extends NextMoveItem {

    private static final String TAG = ChallengeNextMove.class.getSimpleName();

    /**
     * Null until updateSuggestedChallenge runs, so getChallenge returns null before that.
     */
    private RunChallenge suggestedChallenge;
    private RecordItem recordItem;

    public ChallengeNextMove(Context context) {
        super(context, NextMovesTypes.CHALLENGE.name);
        inflate(context, R.layout.challenge_nextmove_page_layout, this);

        recordItem = (RecordItem) findViewById(R.id.road_main_object);

        init();
    }

    public RunChallenge getChallenge() {
        return suggestedChallenge;
    }

    /**
     * Resource names are built at runtime, e.g. simple name "x" gives "challengeme_x".
     * getIdentifier returns 0 when no such resource exists, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public void updateSuggestedChallenge(RunChallenge suggestedChallenge, int runCount) {
        this.suggestedChallenge = suggestedChallenge;

        Resources res = getResources();

        Record record = suggestedChallenge.getRecord();
        // Fully qualified because the imported Record is the model class, not this display record.
        com.jalsalix.plusgps.activity.Record rec = new com.jalsalix.plusgps.activity.Record();
        rec.setTitle(res.getString(res.getIdentifier("challengeme_" + record.getSimpleName(), "string", getContext().getPackageName())));

        rec.setIcon(res.getIdentifier("running_agg_" + record.getSimpleName(), "drawable", getContext().getPackageName()));

        Log.w(TAG, "SUGGESTED CHALLENGE - GOAL " + suggestedChallenge.getGoal().value);
        rec.setValue(suggestedChallenge.getGoal());
        rec.setName(record.getSimpleName());

        recordItem.setRecord(rec);
        Log.w(TAG, "RECORD UNIT" + suggestedChallenge.getGoal().unit.name());

        // Only a count of exactly 1 gets the first-run text; any other count, 0 included, gets the
        // challenge-specific description named "home_next_move_challenge_" plus the challenge
        // name.
        if (runCount == 1) {

            this.titleText.setText(R.string.home_firstrun);
            descriptionText.setText(Html.fromHtml(getResources().getString(R.string.home_performanceoverview_first)));

        } else {

            this.titleText.setText(R.string.home_next_move_challenge_title);
            descriptionText.setText(res.getString(res.getIdentifier("home_next_move_challenge_" + suggestedChallenge.getName(), "string", getContext().getPackageName())));

        }
    }

    @Override
    public void refresh(Bundle data) {}

    @Override
    public void refresh() {}
}
