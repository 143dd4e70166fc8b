package com.jalsalix.plusgps.util;

import android.widget.AdapterView;

public abstract class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

    private boolean initialized = false;

    /**
     * Returns true only on the first call, so the initial selection callback can be ignored.
     */
    protected boolean wasInitialSelection() {
        if (!initialized) {
            initialized = true;
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing.  This is needed to provide a default implementation, if needed
    }
}
