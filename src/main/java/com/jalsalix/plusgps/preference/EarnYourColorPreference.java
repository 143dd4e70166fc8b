/*
 * A checkable settings row that stores whether the user's level colour is shown. Each time its
 * view is built, onCreateView sets the checked state from the stored show-level state. onClick
 * reads isChecked() after super.onClick has run, logs a tracking link and writes the matching
 * state constant back.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.TrackManager;

public class EarnYourColorPreference extends TwoLinesPreference {
    private ProfileProvider profileProvider;
    private TrackManager trackManager;
    private boolean showInfo;
    private ProfileDao profileDao;

    public EarnYourColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        profileProvider = ProfileProvider.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        trackManager = TrackManager.getInstance(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // True only when the lifetime distance falls in the YELLOW level.
        showInfo = LevelType.getType(profileProvider.getProfileStats().getDistance()) == LevelType.YELLOW;

        // A stored state that matches neither constant leaves the checked state as it is.
        switch (profileDao.getShowLevelState()) {
            case Constants.SHOW_LEVEL_STATE_NO_SHOW:
                setChecked(false);
                break;
            case Constants.SHOW_LEVEL_STATE_SHOW:
                setChecked(true);
                break;
        }

        return view;
    }

    @Override
    protected void onClick() {
        super.onClick();

        // This is read after super.onClick, so it reflects the state the click produced, and the
        // "on"/"off" tracking label below uses the same check.
        int setTo = isChecked() ? Constants.SHOW_LEVEL_STATE_SHOW : Constants.SHOW_LEVEL_STATE_NO_SHOW;

        // sending tracking events
        trackManager.trackLink("settings>color" + ">" + (isChecked() ? "on" : "off"));

        // Saved with the same encoding that onCreateView reads back.
        profileDao.setShowLevelState(setTo);
    }
}
