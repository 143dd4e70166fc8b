/*
 * Shows one goal inside an inflated layout as exactly one of three panels: a sync warning, a
 * finished panel for expired or completed goals, or a progress panel with a bar and a text line.
 * The constructor looks up the child views once and gets the ProfileDao, whose distance unit
 * setData reads each time it runs. setData first picks a label string and symbol image from the
 * challenge type, converting distance goals from km to the profile unit. It then lets the sync
 * flag and the goal status choose and fill the panel.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Goal;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeGoalOverview extends RelativeLayout {

    private static final String TAG = HomeGoalOverview.class.getSimpleName();

    /**
     * Compared case-sensitively with goal.getStatus(); any other status, null included, takes the
     * in-progress path.
     */
    private static final String COMPLETED = "COMPLETED";
    private static final String EXPIRED = "EXPIRED";

    /**
     * Lower-case values compared exactly with goal.getTrackStatus(); a track status in another
     * case counts as neither.
     */
    private static final String OFF_TRACK = "off_track";
    private static final String ON_TRACK = "on_track";

    /**
     * Challenge types matched with equals; any type other than the first three falls into the runs
     * branch of each chain.
     */
    private static final String ALL_GOAL_GET_LEAN = "ALL GOAL GET LEAN";
    private static final String ALL_GOAL_STAY_ACTIVE_GENERIC = "ALL GOAL STAY ACTIVE GENERIC";
    private static final String RUNNING_GOAL_GO_FURTHER = "RUNNING GOAL GO FURTHER";
    private static final String RUNNING_GOAL_GO_MORE_OFTEN = "RUNNING GOAL GO MORE OFTEN";

    private TextView nameTextView;
    private ImageView goalSymbol;
    private TextView progressText;
    private GoalProgressBarDrawable progressBar;
    private RelativeLayout goalExpiredLayout;
    private RelativeLayout goalWarningLayout;
    private RelativeLayout goalProgressLayout;
    private TextView goalExpiredTitle;
    private TextView goalExpiredSubtitle;
    private ToggleButton goalExpiredIcon;
    private TextView goalWarningText;

    private ProfileDao profileDao;

    /**
     * When true, setData shows the warning panel ahead of every goal status.
     */
    private boolean isSyncServiceDown = false;

    /**
     * Inflation must come before the findViewById calls, and each cast must match the view type
     * declared in home_goal_overview, or the constructor throws ClassCastException.
     */
    public HomeGoalOverview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.home_goal_overview, this);

        nameTextView = (TextView) findViewById(R.id.goal_overview_name_textview);
        goalSymbol = (ImageView) findViewById(R.id.goal_overview_goal_image);
        progressText = (TextView) findViewById(R.id.goal_overview_goal_progress_text);
        progressBar = (GoalProgressBarDrawable) findViewById(R.id.goal_overview_progress_bar);
        goalExpiredLayout = (RelativeLayout) findViewById(R.id.home_goal_overview_expired);
        goalWarningLayout = (RelativeLayout) findViewById(R.id.home_goal_overview_warning);
        goalProgressLayout = (RelativeLayout) findViewById(R.id.home_goal_overview_progress);
        goalExpiredTitle = (TextView) findViewById(R.id.goal_overview_expired_title);
        goalExpiredSubtitle = (TextView) findViewById(R.id.goal_overview_expired_subtitle);
        goalExpiredIcon = (ToggleButton) findViewById(R.id.home_goal_expired_check);
        goalWarningText = (TextView) findViewById(R.id.goal_overview_warning_text);

        profileDao = ProfileDao.getInstance(context);
    }

    /**
     * Fills the panel for one goal; isBackgroundPainted swaps the progress panel to a gray bar,
     * hides the symbol and replaces the counts and days with the unsynced message.
     */
    @SuppressWarnings("deprecation")
    public void setData(Goal goal, int goalCount, boolean isBackgroundPainted) {
        float totalValue = goal.getTargetValue();
        float currentProgress = goal.getProgress();
        // Only this local copy is clamped; the finished-panel subtitles read goal.getProgress()
        // again and can see a negative value.
        currentProgress = currentProgress < 0 ? 0 : currentProgress;
        String statusTrack = goal.getTrackStatus();
        int textMessage = 0;
        int textExpiredMessage = 0;
        int nameImage = 0;

        // Taken from the km values before any unit conversion, so the percentage is the same in
        // any unit; the cast truncates, e.g. 7.5 of 10 gives 75. A zero target makes the float
        // division infinite, or NaN when progress is also zero, which the cast turns into
        // Integer.MAX_VALUE or 0.
        int progressValue = (int)(currentProgress * 100 / totalValue);
        Log.w(TAG,"GOAL TRACK - PERCENTAGE " + progressValue );
        if(goal.getChallengeType().equals(ALL_GOAL_GET_LEAN)) {
            textMessage = R.string.home_goal_calories;
            textExpiredMessage = R.string.home_goal_green_sub_calories;
            nameImage = R.drawable.goal_overview_calories_symbol;
        } else if(goal.getChallengeType().equals(ALL_GOAL_STAY_ACTIVE_GENERIC)) {
            textMessage = R.string.home_goal_fuel;
            textExpiredMessage = R.string.home_goal_green_sub_fuel;
            nameImage = R.drawable.goal_overview_fuel_symbol;
        } else if(goal.getChallengeType().equals(RUNNING_GOAL_GO_FURTHER)) {
            Log.w(TAG,"TARGET VALUE "+goal.getTargetValue());
            // Goal distances are stored in km and converted to the profile's unit, rounded
            // half-even to two places, so 10 km shown in miles becomes about 6.21.
            totalValue = UnitValue.roundBy(UnitValue.convert(Unit.km,goal.getTargetValue(),profileDao.getDistanceUnit()),2, BigDecimal.ROUND_HALF_EVEN) ;
            Log.w(TAG,"CURRENT VALUE "+currentProgress);
            // Progress gets the same conversion and rounding as the target, so both sides of the
            // "x/y" text share a unit.
            currentProgress = UnitValue.roundBy(UnitValue.convert(Unit.km,currentProgress,profileDao.getDistanceUnit()),2,BigDecimal.ROUND_HALF_EVEN);
            textMessage =  R.string.home_goal_distance;
            textExpiredMessage = R.string.home_goal_green_sub_distance;
            nameImage = R.drawable.goal_overview_distance_symbol;
        } else {
            textMessage = R.string.home_goal_runs;
            textExpiredMessage = R.string.home_goal_green_sub_runs;
            nameImage = R.drawable.goal_overview_runs_symbol;
        }

        // The branch order sets precedence: sync warning first, then EXPIRED, then COMPLETED, and
        // everything else shows progress.
        if(isSyncServiceDown) {
            goalExpiredLayout.setVisibility(View.GONE);
            goalProgressLayout.setVisibility(View.GONE);
            goalWarningLayout.setVisibility(View.VISIBLE);
            goalWarningText.setText("Service sync is down");
        } else if(EXPIRED.equals(goal.getStatus())) {
            goalExpiredLayout.setVisibility(View.VISIBLE);
            goalProgressLayout.setVisibility(View.GONE);
            goalWarningLayout.setVisibility(View.GONE);

            // With a null track status only the visibilities change, so the title, subtitle and
            // icon keep whatever an earlier call set.
            if( statusTrack != null) {
                // An expired goal that ended on track is shown like a completed one (green title,
                // checked icon); any other non-null track status gets the red title and an
                // unchecked icon.
                if(ON_TRACK.equals(statusTrack)) {

                    if(ALL_GOAL_GET_LEAN.equals(goal.getChallengeType())) {
                        // The int casts truncate, so 1234.9 calories shows as 1234.
                        goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_calories, (int) goal.getProgress(), (int) goal.getTargetValue()));
                    } else if(ALL_GOAL_STAY_ACTIVE_GENERIC.equals(goal.getChallengeType())){
                        goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_fuel, (int) goal.getProgress(), (int) goal.getTargetValue()));
                    } else if(RUNNING_GOAL_GO_FURTHER.equals(goal.getChallengeType())) {
                        Unit goalUnit = profileDao.getDistanceUnit() ;
                        float targetValue =  UnitValue.convert(Unit.km,goal.getTargetValue(),goalUnit);
                        // Only the converted target is passed here, rounded to whole units with
                        // the profile's unit name appended.
                        goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_distance,Utils.round(targetValue,0)+ ValueUtil.StringSource.getUnitName(getContext(),goalUnit)));
                    } else {
                        goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_runs, (int) goal.getProgress(), (int) goal.getTargetValue()));
                    }
                    goalExpiredTitle.setTextColor(getResources().getColor(R.color.nike_green));
                    goalExpiredTitle.setText(R.string.home_goal_green);
                    goalExpiredIcon.setChecked(true);

                } else {
                    goalExpiredTitle.setTextColor(getResources().getColor(R.color.nike_red));
                    goalExpiredTitle.setText(R.string.home_goal_red);
                    goalExpiredSubtitle.setText(R.string.home_goal_red_sub);
                    goalExpiredIcon.setChecked(false);
                }
            }
        } else if(COMPLETED.equals(goal.getStatus())) {
            goalExpiredLayout.setVisibility(View.VISIBLE);
            goalProgressLayout.setVisibility(View.GONE);
            goalWarningLayout.setVisibility(View.GONE);

            if(ALL_GOAL_GET_LEAN.equals(goal.getChallengeType())) {
                goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_calories,(int) goal.getProgress(),(int) goal.getTargetValue()));
            } else  if(ALL_GOAL_STAY_ACTIVE_GENERIC.equals(goal.getChallengeType()))  {
                goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_fuel,(int) goal.getProgress(),(int) goal.getTargetValue()));
            } else if(RUNNING_GOAL_GO_FURTHER.equals(goal.getChallengeType())) {
                Unit goalUnit = profileDao.getDistanceUnit() ;
                float targetValue =  UnitValue.convert(Unit.km,goal.getTargetValue(),goalUnit);
                // Progress is converted from km like the target, so the two numbers in the
                // subtitle share a unit.
                float distance = UnitValue.convert(Unit.km,goal.getProgress(),goalUnit);
                goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_distance,Utils.round(distance,0),Utils.round(targetValue,0)+ValueUtil.StringSource.getUnitName(getContext(), goalUnit)));
            } else {
                goalExpiredSubtitle.setText(getResources().getString(R.string.home_goal_green_sub_runs,(int) goal.getProgress(),(int) goal.getTargetValue()));
            }

            goalExpiredTitle.setTextColor(getResources().getColor(R.color.nike_green));
            goalExpiredTitle.setText(R.string.home_goal_green);
            goalExpiredIcon.setChecked(true);
        } else {
            goalExpiredLayout.setVisibility(View.GONE);
            goalProgressLayout.setVisibility(View.VISIBLE);
            goalWarningLayout.setVisibility(View.GONE);
            goalSymbol.setImageResource(nameImage);

            Calendar calendarNow = Calendar.getInstance();
            long millisPerDay = 1000L * 60 * 60 * 24;
            // Long arithmetic is done before the int cast, and the division truncates partial
            // days: an end 36 hours away is 129,600,000 / 86,400,000 = 1.5, shown as 1. An end in
            // the past goes negative and is clamped to 0.
            int daysUntil = (int) ((goal.getEndTime() - calendarNow.getTimeInMillis()) / millisPerDay);
            daysUntil = daysUntil < 0 ? 0 : daysUntil;

            Log.w(TAG, "GOAL END TIME "+goal.getEndTime()+" /// DATE NOW "+calendarNow.getTimeInMillis());

            //separator thousand and two decimals for decimal numbers
            NumberFormat formatter =  NumberFormat.getInstance(Locale.getDefault());
            // A minimum of two fraction digits makes 6.2 print as "6.20"; grouping and the decimal
            // mark follow the default locale.
            formatter.setMinimumFractionDigits(2);

            Spanned progressSpan;
            if(isBackgroundPainted) {
                progressSpan = Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.home_goal_unsynced)+"</font>");
            } else {
                String unitName = getResources().getString(textMessage);
                // Distance goals replace the fixed label with the profile unit's name, first
                // letter capitalized.
                if(textMessage==R.string.home_goal_distance) {
                    unitName = getFirstLetterUpperCase(ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()));
                }
                // Distance goals print both numbers with the locale formatter; other types
                // truncate to int, so 3.0 of 5.0 prints "3/5" plus the label.
                String left = "<font color='#ffffff'>" + ((RUNNING_GOAL_GO_FURTHER.equals(goal.getChallengeType()))?formatter.format(currentProgress):(int) currentProgress) + "/" + ((RUNNING_GOAL_GO_FURTHER.equals(goal.getChallengeType()))?formatter.format(totalValue):(int) totalValue) + " "+unitName+"</font> ";
                String right = getResources().getString(R.string.home_goal_current_progress, daysUntil);
                progressSpan = Html.fromHtml(left+right);
            }
            progressText.setText(progressSpan);

            // The bar is gray when the background is painted; otherwise it is red only for an
            // exact off_track status and green for anything else, null included.
            int backgroundResource = 0;
            if(isBackgroundPainted){
                goalSymbol.setVisibility(View.GONE);
                backgroundResource = R.drawable.home_goal_gray_clip;
            } else {
                if(OFF_TRACK.equals(statusTrack)){
                    goalSymbol.setVisibility(View.VISIBLE);
                    backgroundResource = R.drawable.home_goal_red_clip;
                } else {
                    goalSymbol.setVisibility(View.VISIBLE);
                    backgroundResource = R.drawable.home_goal_green_clip;
                }
            }

            // The goal name is set only on this path, so the finished and warning panels leave it
            // unchanged.
            nameTextView.setText(goal.getName());
            progressBar.setProgressDrawable(backgroundResource);
            progressBar.setProgress(progressValue);

        }
    }

    /**
     * Capitalizes only the first character, e.g. "abc" becomes "Abc"; an empty string makes
     * charAt(0) throw StringIndexOutOfBoundsException.
     */
    private String getFirstLetterUpperCase(String text) {
        return Character.toUpperCase(text.charAt(0))+text.substring(1);
    }

}
