/*
 * Shows a game's header: its name, target distance with date range, and a countdown to the start
 * or the end. setGame picks the layout by status. Within 24 hours of the next boundary it starts a
 * java.util.Timer whose ticks are posted to the UI thread, and each tick lowers remainingTime by
 * 1000 ms. At zero the countdown stops, changeGameState moves INITIAL to ACTIVE or ACTIVE to
 * GRACE_PERIOD, setGame redraws, the game is persisted, and the listener is told the new status.
 * remainingTime, countDownTimer and game are shared between setGame and the ticks.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.Context;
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
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GamesProgressRankView extends RelativeLayout {
	private TextView timeText;
	private TextView gameNameText;
    private TextView distanceTimeText;
    private ImageView gameProgressDistanceImage;
    private TextView timeLabelText;
    private TextView resultsPendingText;
    View timeLabels;
    
	/**
	 * Milliseconds left, read from the clock in setGame and afterwards only decremented by ticks,
	 * so ticks do not re-sync with real time.
	 */
	long remainingTime;
	private Timer countDownTimer;
	
	private ProfileDao profileDao;
	private GamesProvider gamesProvider;
	private ValueUtil valueUtil;
	
	Game game;
	
	/**
	 * Optional; with no listener a state change is only redrawn and persisted.
	 */
	GameStateChangeListener gameStateChangeListener;
	
	public GamesProgressRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		profileDao = ProfileDao.getInstance(context);
		gamesProvider = GamesProvider.getInstance(context);
		valueUtil = new ValueUtil(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeText = (TextView) findViewById(R.id.games_progress_days);
		gameNameText = (TextView) findViewById(R.id.games_progress_name);
        distanceTimeText = (TextView) findViewById(R.id.games_progress_distance_time);
        gameProgressDistanceImage = (ImageView) findViewById(R.id.games_progress_distance_bg);
        timeLabelText = (TextView) findViewById(R.id.games_progress_time);
        resultsPendingText = (TextView) findViewById(R.id.games_progress_results_pending);
        timeLabels = findViewById(R.id.games_progress_days_labels);

        TextView timeUpperAll = (TextView) findViewById(R.id.games_progress_days_labels_hours);
        // The three unit labels are upper-cased with Locale.US.
        timeUpperAll.setText(timeUpperAll.getText().toString().toUpperCase(Locale.US));

        timeUpperAll = (TextView) findViewById(R.id.games_progress_days_labels_minutes);
        timeUpperAll.setText(timeUpperAll.getText().toString().toUpperCase(Locale.US));

        timeUpperAll = (TextView) findViewById(R.id.games_progress_days_labels_seconds);
        timeUpperAll.setText(timeUpperAll.getText().toString().toUpperCase(Locale.US));
	}
	
	public interface GameStateChangeListener {
		public void onGameStateChange(GameStatus status);
	}
	
	public void setGameStateChangeListener(GameStateChangeListener gameStateChangeListener) {
		this.gameStateChangeListener = gameStateChangeListener;
	}
	
	public void setGame(Game game) {
		this.game = game;
		if(game != null) {
			gameNameText.setText(game.getName().toUpperCase(Locale.getDefault()));
			
			GameStatus status = game.getStatus();
			switch(status) {
				// During the grace period the countdown and its label are hidden and a "results
				// pending" message is shown.
				case GRACE_PERIOD:
					gameProgressDistanceImage.setImageResource(R.drawable.games_pre_game_distance_bg);
					timeLabelText.setVisibility(GONE);
					timeText.setVisibility(GONE);
					resultsPendingText.setVisibility(VISIBLE);
					
					String resultsPending = getResources().getString(R.string.games_current_results_pending);
					resultsPendingText.setText(resultsPending.toUpperCase(Locale.US));
					break;
					
				case INITIAL:
					remainingTime = getTimeToStart();
					gameProgressDistanceImage.setImageResource(R.drawable.games_pre_game_distance_bg);
					timeLabelText.setText(R.string.games_progress_starts_in);
					timeLabelText.setVisibility(VISIBLE);
					
					// A start time already passed gives zero or less, so the countdown text is
					// left as it was and no timer starts.
					if(remainingTime > 0){
						setTime(remainingTime);
						// E.g. 3 hours left shows the time and starts ticking; 30 hours left is
						// shown once and stays static.
						if(remainingTime < GamesUtil.TWENTY_FOUR_HOURS)	//24 hours
							startCountDown();
					}
					break;
					
				case ACTIVE:
					remainingTime = getTimeToEnd();
					gameProgressDistanceImage.setImageResource(R.drawable.games_in_progress_distance_bg);
					timeLabelText.setText(R.string.games_progress_finish_in);
					timeLabelText.setVisibility(VISIBLE);
					
					if(remainingTime > 0){
						setTime(remainingTime);
						if(remainingTime < GamesUtil.TWENTY_FOUR_HOURS)	//24 hours
							startCountDown();
					}
					break;
				
				default:
					break;
			}
			
			// The target is stored in kilometres and converted to the profile's distance unit
			// before formatting.
			float targetValue = UnitValue.convert(Unit.km, game.getTargetValue(), profileDao.getDistanceUnit());
            UnitValue targetUnitValue = new UnitValue(profileDao.getDistanceUnit(), targetValue);
            String targetValueFormatted = valueUtil.format(targetUnitValue, true, 2, false, false);
			String timeFormatted = getResources().getString(R.string.games_progress_distance_time, 
					targetValueFormatted, 
					GamesUtil.getFormattedDateRangeForGame(getContext(), game.getStartTime().getTime(), game.getEndTime().getTime()));
			distanceTimeText.setText(timeFormatted); 	

		}
	}


	final void setTime(long remainingTime) {
		String formattedCountdown = GamesUtil.getFormattedCountdownForGame(getContext(), remainingTime);
		timeText.setText(formattedCountdown.toUpperCase());
	}

	private long getTimeToEnd() {
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		long end = game.getEndTime().getTime();
		// Negative once the end time has passed.
		return end - currentTimeMillis;
	}
	
	private long getTimeToStart() {
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		long start = game.getStartTime().getTime();
		return start - currentTimeMillis;
	}
	
	private void startCountDown() {
		// The null check stops repeated setGame calls from creating a second timer; ticks start
		// after one second and repeat every second.
		if(countDownTimer == null){
			countDownTimer = new Timer();
			countDownTimer.schedule(new CountdownTask(), 1000 , 1000);
		}
		
		// The hour/minute/second labels are visible only while ticking.
		timeLabels.setVisibility(VISIBLE);
	}

	final void stopCountDown() {
		if(countDownTimer != null) {
			// The field is nulled after cancelling so a later startCountDown can create a fresh
			// timer.
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	final void changeGameState() {
		// Only INITIAL and ACTIVE advance; any other status is redrawn and persisted unchanged.
		GameStatus status = game.getStatus();
		switch(status) {
			case INITIAL:
				game.setStatus(GameStatus.ACTIVE);
				break;
				
			case ACTIVE:
				game.setStatus(GameStatus.GRACE_PERIOD);
				break;
			default:
				break; 
		}
		// setGame recomputes the remaining time for the new status and may start a new countdown
		// toward the game's end.
		setGame(game);
		gamesProvider.persistGame(game);
	}
	
	class CountdownTask extends TimerTask {

		private CountdownTask() {
		}

		@Override
		public void run() {
			// Timer runs off the UI thread, so the work is posted to the view's thread, where
			// views and remainingTime can be touched.
			timeText.post(new Runnable() {

				@Override
				public void run() {
						remainingTime = remainingTime - 1000;
						if(remainingTime > 0)
							setTime(remainingTime);
						else {
							// Stopping before changeGameState matters, because setGame inside it
							// may call startCountDown, which only creates a timer when the field
							// is null.
							stopCountDown();
							// adjusting count down view
							timeLabels.setVisibility(GONE);
							changeGameState();
							// The listener receives the status after it has been advanced and
							// persisted.
							if(gameStateChangeListener != null) {
								gameStateChangeListener.onGameStateChange(game.getStatus());
							}
						}
				}
			});
		}
		
	}
	
}
