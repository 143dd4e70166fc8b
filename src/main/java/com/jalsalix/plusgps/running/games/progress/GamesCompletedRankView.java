/*
 * Fills a finished-game summary card with the game name, whether the current user reached the
 * target distance, and the target with the game's date range. onFinishInflate must look up the
 * child views before setGame reads them; in edit mode the lookups are skipped. setGame compares
 * the user's score with the game target, both in kilometres. A reached target shows a badge and
 * the ordinal rank; a missed one shows how far the user got against the target. A null game, or a
 * game in which findMe returns null, leaves the view unchanged.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.running.util.PlayerUtil;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.Locale;

public class GamesCompletedRankView extends RelativeLayout {
	private static final String TAG = GamesCompletedRankView.class.getSimpleName();

	private TextView timeText;
	private TextView nameText;
	private TextView titleText;
	private View badgeHolder;
	private ImageView badgeImage;
	private View unfinishHolder;
	private TextView targetText;
	
	private ValueUtil valueUtil;
	private ProfileDao profileDao;
	
	public GamesCompletedRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The profile supplies the distance unit every displayed value is converted into.
		profileDao = ProfileDao.getInstance(context);
		valueUtil = new ValueUtil(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Skip for design preview mode
		if (isInEditMode()) {
			return;
		}
		
		timeText = (TextView) findViewById(R.id.games_completed_time);
		nameText = (TextView) findViewById(R.id.games_completed_name);
		titleText = (TextView) findViewById(R.id.games_completed_title);
		badgeHolder = findViewById(R.id.games_completed_badge_holder);
		badgeImage = (ImageView) findViewById(R.id.games_completed_badge);
		unfinishHolder = findViewById(R.id.games_completed_unfinish_holder);
		targetText = (TextView) findViewById(R.id.games_completed_target);
		TextView timeUpText = (TextView) findViewById(R.id.games_completed_time_up);
		if(timeUpText != null) {
			// The layout text is upper-cased at runtime using the device locale.
			timeUpText.setText(timeUpText.getText().toString().toUpperCase(Locale.getDefault()));
		}
	}
	
	public void setGame(Game game) {
		if(game != null) {
			nameText.setText(game.getName().toUpperCase(Locale.getDefault()));
			
			GameUser me = game.findMe();
			if(me != null) {
				// Get target value for the message
				float targetValue = UnitValue.convert(Unit.km, game.getTargetValue(), profileDao.getDistanceUnit());
				UnitValue targetUnitValue = new UnitValue(profileDao.getDistanceUnit(), targetValue);
				String targetFormatted = valueUtil.format(targetUnitValue, true, 2, false, false);
				
				// Get user's actual score for the message
				if(me.getScore() >= game.getTargetValue()) {
					// user finished
					badgeHolder.setVisibility(View.VISIBLE);
					unfinishHolder.setVisibility(View.GONE);

					// Rank
					Integer rank = me.getRank();
					// With no rank the title keeps its previous text, and the badge below falls
					// back to the finisher image.
					if(rank != null) {
						boolean isFemale = PlayerUtil.getInstance().isFemale(game, me, profileDao);
						// The ordinal suffix is a string resource picked by rank and by whether
						// the player is female; it is then joined with the rank number through the
						// ordinal_position format.
						String postfix = getResources().getString(GamesUtil.getOrdinal(rank, isFemale));
						String ordinal = getResources().getString(R.string.ordinal_position, PlayerUtil.getInstance().playerRankToString(rank), postfix);
						// Html.fromHtml lets the rank string resource carry markup into the title.
						titleText.setText(Html.fromHtml(getResources().getString(R.string.games_completed_rank_position, ordinal)));
					}

					// Medal
					badgeImage.setImageResource(rank != null && rank == 1 ? R.drawable.pr_running_race_winner : R.drawable.pr_running_race_finisher);						
				} else {
					// user didn't finish
					badgeHolder.setVisibility(View.GONE);
					unfinishHolder.setVisibility(View.VISIBLE);
					
					// Target
					float completedValue = UnitValue.convert(Unit.km, me.getScore(), profileDao.getDistanceUnit());
					UnitValue completedUnitValue = new UnitValue(profileDao.getDistanceUnit(), completedValue);
					String completedFormatted = valueUtil.format(completedUnitValue, true, 2, false, false);
					// The message gets the completed distance first and the target second, both
					// already formatted with unit.
					targetText.setText(getResources().getString(R.string.games_complete_unfinish_target, completedFormatted, targetFormatted));
				}
				// Runs for both finished and unfinished users, combining the target distance with
				// the game's start–end date range.
				String fullTimeFormatted = getResources().getString(R.string.games_progress_distance_time,
						targetFormatted,
						GamesUtil.getFormattedDateRangeForGame(getContext(), game.getStartTime().getTime(), game.getEndTime().getTime())
						);
				// toUpperCase without an argument also follows the default locale.
				timeText.setText(fullTimeFormatted.toUpperCase());
			}
		}
	}

}
