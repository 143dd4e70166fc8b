/*
 * Shows a title-less dialog that tells the user how much farther they must go to reach the next
 * level, in their chosen distance unit, with a close button that dismisses it. The constructor
 * fetches the profile singletons, and onCreate reads the stored total distance, asks LevelType for
 * the remaining gap, converts and formats it, and fills the description text.
 */
package com.jalsalix.plusgps.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

public class EarnYourColorDialog extends Dialog {

    private ProfileDao profileDao;
    private ProfileProvider profileProvider;

    public EarnYourColorDialog(Context context) {
        super(context, R.style.RunInColorDialogStyle);

        profileProvider = ProfileProvider.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws;
        // that is why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.earn_your_color_dialog);

        TextView currentLevel;
        float currentDistanceInKm = profileProvider.getProfileStats().getDistance();
        ValueUtil valueUtil = new ValueUtil(getContext());
        // The stored profile distance is in kilometres, so the gap is worked out in kilometres and
        // converted to the user's unit only afterwards.
        float earnNextInKm = LevelType.getDistanceTillNextLevel(currentDistanceInKm);
        float earnNextInUserUnit = UnitValue.convert(Unit.km, earnNextInKm, profileDao.getDistanceUnit());
        String earnNext = valueUtil.format(new UnitValue(profileDao.getDistanceUnit(), earnNextInUserUnit), true);
        currentLevel = (TextView) findViewById(R.id.earn_your_color_description);
        // The formatted distance, with its unit, fills the placeholder in the localized
        // description string.
        currentLevel.setText(getContext().getResources().getString(R.string.earn_your_color_description, earnNext));
        findViewById(R.id.earn_your_color_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
