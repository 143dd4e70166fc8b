/*
 * A next-move item whose title, description and image are found at runtime from resources named
 * after its id: "<id>_title", "<id>_description" and a drawable called id.
 * FRIENDS_LEADERBOARD_PRIVATE reuses the ADD_FRIENDS drawable. Both refresh methods do nothing, so
 * the content is fixed once the item is built.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalsalix.plusgps.R;

public class SettingsNextMove extends NextMoveItem {

    public SettingsNextMove(Context context, String id) {
        super(context, id);
        // Inflation comes before init, so init runs against the inflated layout.
        inflate(context, R.layout.settings_next_move,this);
        init();
    }

    @Override
    public void refresh(Bundle data) {
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void init() {
        super.init();
        createNextMove(id);
    }

    protected void createNextMove(String id) {

        // getIdentifier returns 0 when no resource has that name, and setText rejects a resource
        // id of 0.
        titleText.setText(getResources().getIdentifier(id + "_title", "string", getContext().getPackageName()));
        descriptionText.setText(getResources().getIdentifier(id + "_description", "string", getContext().getPackageName()));

        String drawableId = id;
        if(id.equals(NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE.name)){
            drawableId = NextMovesTypes.ADD_FRIENDS.name;
        }
        ((ImageView)mainObject).setImageResource(getResources().getIdentifier(drawableId, "drawable", getContext().getPackageName()));

    }

}
