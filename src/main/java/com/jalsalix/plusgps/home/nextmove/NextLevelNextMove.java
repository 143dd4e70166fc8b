package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;

/**
 * This class displays new levels to the user.
 *
 */
public class NextLevelNextMove extends NextMoveItem {

    /**
     * @param context a non-null context
     * @param reference an identifier to this nextmove card.
     */
    public NextLevelNextMove(Context context, String reference) {
        super(context, reference);
        init();
    }

    /**
     * Nothing to update, so both refresh calls do nothing.
     */
    @Override
    public void refresh() {
        // for this class it's not necessary
    }

    @Override
    public void refresh(Bundle extras) {
        // for this class it's not necessary
    }
}
