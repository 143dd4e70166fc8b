/*
 * Binds one leaderboard row: avatar, name or the "you" label, a rank number, and a result cell
 * holding the finish time, the distance so far, or a dash. onFinishInflate must find the child
 * views before setPlayer uses them. The current user's row is drawn in red and other rows in dark
 * gray. A gray overlay appears for players whose status is not CONFIRMED. A null user clears the
 * texts, the avatar and the overlay.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

import java.math.RoundingMode;
import java.util.Locale;

public class GamesProgressRankItem extends RelativeLayout {

	private NumericTextView positionText;
    private NumericTextView nameText;
    private NumericTextView targetText;
    private ImageView profileImage;
    private ImageView profileMedalImage;
    private View grayRowView;
	
	private ProfileDao profileDao;
	private ImageManager imageManager;
	private ValueUtil valueUtil;
	
	public GamesProgressRankItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		profileDao = ProfileDao.getInstance(context);
		imageManager = ImageManager.getInstance(context);
		valueUtil = new ValueUtil(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Skip for design preview mode
		if (isInEditMode()) {
			return;
		}

		positionText = (NumericTextView) findViewById(R.id.games_progress_rank_position);
		profileImage = (ImageView) findViewById(R.id.games_progress_rank_profile);
		nameText = (NumericTextView) findViewById(R.id.games_progress_rank_name);
		targetText = (NumericTextView) findViewById(R.id.games_progress_rank_target);
		profileMedalImage = (ImageView) findViewById(R.id.games_progress_rank_profile_medal);
		grayRowView = findViewById(R.id.games_progress_gray_row);
	}
	
	public void setPlayer(int position, GameUser gameUser, Game game, boolean gameCompleted) {
		
		UserContact user = gameUser.getUser();
		if(user != null) {

			// The avatar loads from the user's URL, with the default avatar drawable passed in as
			// the fallback image.
			imageManager.displayImage(user.getAvatarUrl(), profileImage, R.drawable.avatar);
			
			if(user.getIsMe()) {
				nameText.setText(getResources().getString(R.string.games_rank_you).toUpperCase(Locale.getDefault()));
			} else {
				String name = user.getAppDisplayName(true).toUpperCase(Locale.getDefault());
				nameText.setText(name);
			}
			
			String rank;
			// A null rank becomes -1 so it falls into the intRank < 1 dash case below.
			int intRank =  gameUser.getRank() != null ? gameUser.getRank() : -1;
			// A dash is shown before the game starts, for ranks below 1, for players with no
			// score, and in a completed game for players who did not finish even if they hold a
			// rank.
			if(!game.isStarted() || intRank < 1 || !gameUser.hasScore() || (game.isComplete() && !gameUser.hasFinished()))
				rank = "-";	// no meaningful rank to show yet
			else
				rank = "" + intRank;
			
			String target = "-";
			// Finishing takes priority over the score, so finishers show their elapsed time rather
			// than distance.
			if(gameUser.hasFinished()) {	
				target =  Utils.getShortCompleteElapsedTime(getContext(), gameUser.getCompletionTimeSeconds());
			}
			else if(gameUser.hasScore()){
				// The score in km is converted and then truncated to two decimals, e.g. 5 km is
				// about 3.1069 mi and becomes 3.10 mi rather than 3.11.
				float value = UnitValue.convert(Unit.km, gameUser.getScore(), profileDao.getDistanceUnit());
				value = Utils.roundNumber(value, 2, RoundingMode.DOWN);
				// Formatting with the default locale makes the decimal separator follow the
				// device, e.g. "3,10" in some locales.
				String strValue = String.format(Locale.getDefault(), "%.2f", value);
				
				// Any unit other than km gets the miles label.
				target = strValue + " " + getContext().getString(profileDao.getDistanceUnit() == Unit.km ? R.string.units_km_short : R.string.units_mi_short) ;
			}

			positionText.setText(rank);
			targetText.setText(target);
			
			if(gameCompleted){
				profileMedalImage.setImageResource(R.drawable.games_complete_medal);
			}else{
				// Resource id 0 clears the medal image for games that are not complete.
				profileMedalImage.setImageResource(0);
			}
			
			// Both branches set all three colours, so a row rebound to a different player keeps no
			// colour from the earlier binding.
			if(user.getIsMe()) {
				positionText.setTextColor(getResources().getColor(R.color.nike_red));
				nameText.setTextColor(getResources().getColor(R.color.nike_red));
				targetText.setTextColor(getResources().getColor(R.color.nike_red));
			} else {
				positionText.setTextColor(getResources().getColor(R.color.nike_darkgray2));
				nameText.setTextColor(getResources().getColor(R.color.nike_darkgray2));
				targetText.setTextColor(getResources().getColor(R.color.nike_darkgray2));
				}
			
			// The gray overlay is hidden only for CONFIRMED players; every other status shows it.
			grayRowView.setVisibility(gameUser.getGameUserStatus() == GameUserStatus.CONFIRMED ? View.GONE : View.VISIBLE);
		} else {
			positionText.setText("");
			nameText.setText("");
			targetText.setText("");
			profileImage.setImageDrawable(null);
			grayRowView.setVisibility(View.GONE);
		}		
	}
}
