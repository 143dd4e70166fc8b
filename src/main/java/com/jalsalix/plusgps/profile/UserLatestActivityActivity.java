package com.jalsalix.plusgps.profile;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.profile.LatestActivitiesActivity;

/**
 * Latest activities of the signed-in user, or of the friend whose upm id is in extra_upmid.
 */
public class UserLatestActivityActivity extends LatestActivitiesActivity {

    /**
     * getUser_2, as in the other activities: an activity's getUser() is Context's.
     */
    @Override
    protected User getUser_2() {
        return OnePlusNikePlusApplication.getInstance(this).getUser();
    }

    @Override
    protected Unit getDistanceUnit() {
        return ProfileDao.getInstance(this).getDistanceUnit();
    }
}
