/*
 * Draws one leaderboard row showing the rank, display name, score and avatar of a single entry.
 * setData chooses among three looks. An entry without a friend clears every text and shows the
 * empty avatar in light gray. The current user's entry is drawn in red with the "you" label and
 * the stored profile photo, and any other friend is drawn in dark gray. Views, colors and the
 * image and profile helpers are resolved once in the constructor and reused on every call.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.ImageManager;

public class LeaderboardNextMoveItem extends RelativeLayout {
    private NumericTextView rankTextView;
    private NumericTextView nameTextView;
    private NumericTextView valueTextView;
    private ImageView avatarImageView;

    /**
     * Resolved once in the constructor: red marks the current user, dark gray other friends and
     * light gray empty rows.
     */
    private int redColor;
    private int darkGrayColor;
    private int lightGrayColor;

    private ImageManager imageManager;
    private ProfileDao profileDao;

    public LeaderboardNextMoveItem(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(context, R.layout.leaderboard_nextmove_item, this);

        rankTextView = (NumericTextView) findViewById(R.id.user_rank);
        nameTextView = (NumericTextView) findViewById(R.id.user_name);
        valueTextView = (NumericTextView) findViewById(R.id.user_value);
        avatarImageView = (ImageView) findViewById(R.id.user_avatar);

        Resources r = getResources();
        redColor = r.getColor(R.color.nike_red);
        darkGrayColor = r.getColor(R.color.nike_darkgray);
        lightGrayColor = r.getColor(R.color.nike_lightgray2);

        imageManager = ImageManager.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
    }

    /**
     * May be called repeatedly on the same row, so every branch sets all three text colors and the
     * avatar again instead of relying on earlier state.
     */
    public void setData(UserLeaderboard user, LeaderboardType leaderboardType, Unit distanceUnit) {

        //In case there's no value for this position, set simple empty texts
        if(user.getFriend() == null) {
            rankTextView.setText("");
            nameTextView.setText("");
            valueTextView.setText("");
            rankTextView.setTextColor(lightGrayColor);
            nameTextView.setTextColor(lightGrayColor);
            valueTextView.setTextColor(lightGrayColor);
            avatarImageView.setImageResource(R.drawable.no_avatar);
        } else {

            // Shows the rank stored on the entry, not one derived from the row's place on the
            // card.
            rankTextView.setText(String.valueOf(user.getRank()));

            nameTextView.setText(user.getFriend().getAppDisplayName(true));

            if (leaderboardType.equals(LeaderboardType.TOTAL_DISTANCE)) {
                float valueFloat = (float) user.getDistance();
                // Converts the distance from km to the caller's unit and rounds it with roundBy
                // for display; run counts are shown unconverted.
                float convertedValueFloat = UnitValue.convert(Unit.km, valueFloat, distanceUnit);
                valueTextView.setText(String.valueOf(UnitValue.roundBy(convertedValueFloat, 2, 1)));
            } else {
                valueTextView.setText(String.valueOf(user.getNumberRuns()));
            }

             // Replaces "LRG" with "200" in the URL before loading. Without a URL the default
             // avatar is set, so an image from an earlier setData call does not remain.
             if(!TextUtils.isEmpty(user.getFriend().getAvatarUrl())) {
                imageManager.displayImage(user.getFriend().getAvatarUrl().replace("LRG", "200"), avatarImageView);
            }
            else {  //no image, set default
                avatarImageView.setImageResource(R.drawable.no_avatar);
            }


            // For the current user, the avatar chosen above is overridden with the profile photo
            // from ProfileDao, or the default when none is stored, and the name is replaced by the
            // "you" string.
            if (user.getFriend().getIsMe()) {
                if(profileDao != null && !TextUtils.isEmpty(profileDao.getUserPhoto())) {
                    imageManager.displayImage(profileDao.getUserPhoto().replace("LRG", "200"), avatarImageView);
                }
                else {  //no image, set default
                    avatarImageView.setImageResource(R.drawable.no_avatar);
                }

                rankTextView.setTextColor(redColor);
                nameTextView.setTextColor(redColor);
                nameTextView.setText(R.string.leaderboard_you);
                valueTextView.setTextColor(redColor);
            } else {
                rankTextView.setTextColor(darkGrayColor);
                nameTextView.setTextColor(darkGrayColor);
                valueTextView.setTextColor(darkGrayColor);
            }
        }
    }

}
