/*
 * Builds a card that shows how far the user still has to run before reaching the next level,
 * colouring two flag images with the current and the next level colours. The constructor inflates
 * the layout, finds both flags and the profile store, then calls init(). update must be called
 * afterwards with the total distance to fill in the title and description. Both refresh methods do
 * nothing, so the card only changes through update.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.ColorizeImageView;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.Locale;

/**
 * Next Move showing the distance left until the next level.
 */
public class LevelChallengeNextMove extends NextMoveItem {

    /**
     * Tinted with the colour of the level the user has already reached.
     */
    private ColorizeImageView flagView;
    /**
     * Tinted with the colour of the level the user is working towards.
     */
    private ColorizeImageView backFlagView;

    private ProfileDao profileDao;

    public LevelChallengeNextMove(Context context) {
        super(context, NextMovesTypes.NEXT_LEVEL.name);

        // initial setup
        inflate(context, R.layout.level_challenge_next_move, this);

        flagView = (ColorizeImageView) findViewById(R.id.level_big_flag);
        backFlagView = (ColorizeImageView) findViewById(R.id.level_back_flag);

        // Read on each update for the user's chosen distance unit.
        profileDao = ProfileDao.getInstance(context);
        init();
    }

    /**
     * Updates views with relevant information.
     * @param runCount total number of runs
     * @param totalDistance total distance run
     */
    public void update(int runCount, float totalDistance) {
        LevelType userLevel = LevelType.getType(totalDistance);
        // Both levels come from the same total distance, so the two flags always describe the
        // current step and the step after it.
        LevelType nextLevel = LevelType.getNextLevel(totalDistance);

        // update view for user level
        flagView.setColor(getResources().getColor(userLevel.colorFlag));
        backFlagView.setColor(getResources().getColor(nextLevel.colorFlag));

        titleText.setText(R.string.level_challenge_nextmove_title);

        // The flag is 1 only when the default locale equals traditional Chinese exactly; any other
        // locale passes 0 when the colour name is looked up.
        int chineseLocale = Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) ? 1 : 0;
        String levelColorName = LevelType.getLevelColorName(getContext(), nextLevel, chineseLocale);

        // distance left to the next level
        ValueUtil component = new ValueUtil(getContext());

        // The remaining distance is treated as kilometres and converted into the profile's unit,
        // so a user who runs in miles sees miles in the text.
        float distanceTillNextlevel = UnitValue.convert(
                Unit.km, LevelType.getDistanceTillNextLevel(totalDistance), profileDao.getDistanceUnit());

        String descriptionValue = component.format(
                new UnitValue(profileDao.getDistanceUnit(), distanceTillNextlevel), true);

        // The formatted distance fills the first placeholder of the description string and the
        // colour name of the next level fills the second.
        descriptionText.setText(getResources().getString(R.string.level_challenge_nextmove_description,
                descriptionValue, levelColorName));

    }

    @Override
    public void refresh() {
        // nothing to refresh
    }

    @Override
    public void refresh(Bundle extras) {
        // nothing to refresh
    }
}
