/*
 * Fixed next-move card for a first coach session. It inflates its layout, sets a constant title
 * and subtitle, then runs the base init(). Both refresh overloads are empty because nothing on the
 * card changes.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class CoachFirstTimeNextMove extends NextMoveItem {

    private static final String TAG = CoachFirstTimeNextMove.class.getSimpleName();

    public CoachFirstTimeNextMove(Context context) {
        super(context, NextMovesTypes.COACH_FIRST_TIME.name);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.coach_first_time_nextmove, this);

        TextView title = (TextView) findViewById(R.id.road_main_description_title);
        title.setText(R.string.coach_nextmove_first_time_title);

        TextView subtitle = (TextView) findViewById(R.id.road_main_description_subtitle);
        subtitle.setText(R.string.coach_nextmove_first_time_subtitle);

        // Runs last, after the child views exist and their text is set.
        init();
    }

    @Override
    public void refresh(Bundle data) {}

    @Override
    public void refresh() {}

}
