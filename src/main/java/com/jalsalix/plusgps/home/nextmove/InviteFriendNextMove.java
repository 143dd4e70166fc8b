/*
 * Shows a fixed home-screen card whose title and description are string resources looked up by
 * name from its id; both refresh methods do nothing.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;

import com.jalsalix.plusgps.R;

public class InviteFriendNextMove extends NextMoveItem {

    public InviteFriendNextMove(Context context, String id) {
        super(context, id);

        inflate(context, R.layout.invite_friends_nextmove_layout, this);

        init();

        createTexts();
    }

    @Override
    public void refresh(Bundle bundle) {
        // Does nothing
    }

    @Override
    public void refresh() {
        // Does nothing
    }


    private void createTexts() {
        // Resolves resources named id + "_title" and id + "_description" at runtime, so every id
        // used here needs both strings defined.
        titleText.setText(getResources().getIdentifier(id + "_title", "string", getContext().getPackageName()));
        descriptionText.setText(getResources().getIdentifier(id + "_description", "string", getContext().getPackageName()));
    }
}
