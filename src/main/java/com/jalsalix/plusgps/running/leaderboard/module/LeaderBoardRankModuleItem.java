package com.jalsalix.plusgps.running.leaderboard.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.AvatarImageView;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.util.ImageUtil;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

import java.text.NumberFormat;

/**
 * One leaderboard row showing rank, avatar, name and value. Style comes from XML attributes; the
 * data comes from setFriend.
 */
public class LeaderBoardRankModuleItem extends LinearLayout {
    private LeaderboardType type;
    private Unit distanceUnit;

    private TextView rankNumberTextView;
    private FrameLayout photoHolder;
    private AvatarImageView friendPhoto;
    private TextView friendName;
    private TextView friendValue;

    /**
     * Placeholder for an unknown rank, an unknown value, or an empty row.
     */
    private static String UNKNOWN_TEXT = "--";

    /**
     * -1 means the rank is printed without padding.
     */
    private int mMinimumRankDigits = -1;
    private boolean mUseTradeGothic = false;

    private ImageManager mImageManager;
    private ProfileDao mProfileDao;

    public LeaderBoardRankModuleItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // For image loading
        mImageManager = ImageManager.getInstance(context);
        mProfileDao = ProfileDao.getInstance(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.leaderboard_rank_module_item, this, true);

        rankNumberTextView = (TextView)findViewById(R.id.rank_number);
        photoHolder = (FrameLayout)findViewById(R.id.friend_photo_holder);
        friendPhoto = (AvatarImageView)findViewById(R.id.friend_photo);
        friendName = (TextView)findViewById(R.id.friend_name);
        friendValue = (TextView)findViewById(R.id.friend_value);

        // Get some config from XML attributes
        mMinimumRankDigits = -1;
        mUseTradeGothic = false;
        // Attributes are read by index 0 to 3, so these indices must follow the entry order of
        // R.styleable.LeaderBoardRankModuleItem.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeaderBoardRankModuleItem);
        boolean drawCircular = false;
        int textSize = -1;
        if (ta != null){
            mMinimumRankDigits = ta.getInt(R.styleable.LeaderBoardRankModuleItem_minRankDigits, -1);
            drawCircular = ta.getBoolean(R.styleable.LeaderBoardRankModuleItem_circularAvatar, false);
            mUseTradeGothic = ta.getBoolean(R.styleable.LeaderBoardRankModuleItem_useTradeGothic, false);
            // The size is already in pixels, so it is applied below with COMPLEX_UNIT_PX to avoid
            // scaling it a second time. -1 keeps the layout's size.
            textSize = ta.getDimensionPixelSize(R.styleable.LeaderBoardRankModuleItem_textSize, -1);
            ta.recycle();
        }

        // Configure photo view and rank number based on the style being used
        friendPhoto.setDrawCircular(drawCircular);
        // Circular avatars draw without the holder's background.
        if (drawCircular) photoHolder.setBackgroundDrawable(null);
        // Use trade gothic font if configured
        if (mUseTradeGothic) {
            rankNumberTextView.setTypeface(CustomFont.getTradegothic(context));
            friendName.setTypeface(CustomFont.getTradegothic(context));
            friendValue.setTypeface(CustomFont.getTradegothic(context));

        }

        // Set text size being used. Some implementations of this item need larger fonts to look nice
        // the ones used by default, so if the size is specified in the XML then use that size.
        if (textSize != -1) {
            rankNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            friendValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setType(LeaderboardType type){
        this.type = type;
    }

    public void setDistanceUnit(Unit distanceUnit){
        this.distanceUnit = distanceUnit;
    }

    /**
     * Set the friend represented by this view. View state will be altered to reflect friend data.
     * If null is passed in, the contents of the view will be replaced with empty text saying "--"
     * @param leaderboardItem data representing a friend to be loaded into the view
     */
    public void setFriend(UserLeaderboard leaderboardItem) {

        CharSequence value;
        String name;
        String rankNumber;

        // Each branch below sets every colour explicitly. A reused row that showed the current
        // user in red would otherwise keep that colour.
        int nikeRedColor = getResources().getColor(R.color.nike_red);
        int nikeDarkGrayColor = getResources().getColor(R.color.nike_darkgray);

        if (leaderboardItem != null){
            // Set up the rank number
            if (leaderboardItem.getRank() == -1) {
                rankNumber = UNKNOWN_TEXT;
            } else if (this.mMinimumRankDigits != -1) {
                // Format into a number with the minimum number of digits
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMinimumIntegerDigits(mMinimumRankDigits);
                rankNumber = formatter.format(leaderboardItem.getRank());
            } else {
                rankNumber = String.valueOf(leaderboardItem.getRank());
            }
            setText(rankNumberTextView, rankNumber);

            // Set up the image
            loadImage(leaderboardItem.getFriend().getAvatarUrl(), leaderboardItem.getFriend().getIsMe());

            // Set up the name
            name = leaderboardItem.getFriend().getAppDisplayName(true);
            setText(friendName, name);

            // Set up the value
            if (type.equals(LeaderboardType.TOTAL_DISTANCE)){
                // Set up the value as in weekly distance
                if (leaderboardItem.getDistance() != -1) {
                    // Distance is held in km and converted to the chosen unit. The unit name is
                    // upper-cased and drawn two steps smaller.
                    value = Html.fromHtml(UnitValue.roundBy(UnitValue.convert(Unit.km, (float)leaderboardItem.getDistance(), this.distanceUnit), 2, 1)
                            + "<small><small> " + ValueUtil.StringSource.getUnitName(getContext(), distanceUnit).toUpperCase() + "</small></small>");
                } else {
                    // No data for this friend
                    value = UNKNOWN_TEXT;
                }
            } else {
                // set up the value as in number of runs

                int numberRunsWeek = leaderboardItem.getNumberRuns();
                // Runs mode is also gated on distance. A friend with distance -1 shows "--" even
                // when a run count is present.
                if (leaderboardItem.getDistance() != -1) {
                    // Update run word from "run" to "runs" based on the value we're holding
                    int stringId = R.string.leaderboard_run;
                    // Counts of 0 and 1 both use the singular word.
                    if (numberRunsWeek > 1) {
                        stringId = R.string.leaderboard_runs;
                    }
                    value = Html.fromHtml(numberRunsWeek +
                            "<small><small><small> " + getResources().getString(stringId) + "</small></small></small>");
                } else {
                    // No data for this friend
                    value = UNKNOWN_TEXT;
                }
            }
            setText(friendValue, value);

            // Make the user own stats stand out from the others
            if (leaderboardItem.getFriend().getIsMe()) {
                friendValue.setTextColor(nikeRedColor);
                friendName.setTextColor(nikeRedColor);
                // This overrides the name set above, so the current user is always labelled with
                // the localized "you" string.
                setText(friendName, getResources().getString(R.string.leaderboard_you));
                rankNumberTextView.setTextColor(nikeRedColor);
            }
            else {
                friendValue.setTextColor(nikeDarkGrayColor);
                friendName.setTextColor(nikeDarkGrayColor);
                rankNumberTextView.setTextColor(nikeDarkGrayColor);
            }
        } else {
            // If we received a null item, just indicate this as blank. Apply gray scaling and hide
            // the contents

            rankNumberTextView.setTextColor(nikeDarkGrayColor);
            friendName.setTextColor(nikeDarkGrayColor);
            friendValue.setTextColor(nikeDarkGrayColor);

            // This text means that no value was found
            setText(rankNumberTextView, UNKNOWN_TEXT);
            setText(friendName, UNKNOWN_TEXT);
            setText(friendValue, UNKNOWN_TEXT);

            // Clear the avatar left over from a previous friend, and drop its pending load
            mImageManager.displayImage(null, friendPhoto);
        }
    }

    /**
     * isMe is passed on so ImageUtil can pick the avatar URL for the current user from the
     * profile.
     */
    private void loadImage(String url, boolean isMe) {
        String imageUrl = ImageUtil.getAvatarUrl(url, isMe, mProfileDao);
        mImageManager.displayImage(imageUrl, friendPhoto);
    }

    /**
     * text must not be null. On the Trade Gothic path the text is turned into a String first, so
     * any spans built with Html.fromHtml are not kept.
     */
    private void setText(TextView label, CharSequence text) {
        if (mUseTradeGothic) {
            label.setText(Utils.condenseTradeGothicFont(text.toString()), TextView.BufferType.SPANNABLE);
        } else {
            label.setText(text);
        }
    }
}
