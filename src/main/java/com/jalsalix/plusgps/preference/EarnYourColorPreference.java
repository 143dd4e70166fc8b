package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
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
        // showInfo is true only while the current distance falls in the YELLOW level.
        showInfo = LevelType.getType(profileProvider.getProfileStats().getDistance()) == LevelType.YELLOW;

        // 0 = level display off, 1 = level display on
        switch (profileDao.getShowLevelState()) {
            case 0:
                setChecked(false);
                break;
            case 1:
                setChecked(true);
                break;
        }

        return view;
    }

    @Override
    protected void onClick() {
        super.onClick();

        // isChecked() is read after super.onClick(), so the stored flag and the tracking label
        // both use the state after the click.
        int setTo = isChecked() ? 1 : 0;

        // sending tracking events
        trackManager.trackLink("settings>color" + ">" + (isChecked() ? "on" : "off"));

        // Saved with the same 0/1 encoding that onCreateView reads back.
        profileDao.setShowLevelState(setTo);
    }
}
