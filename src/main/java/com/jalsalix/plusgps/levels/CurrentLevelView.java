/*
 * Renders the current-level panel: a title with the level name and reached milestone, then either
 * a progress section or, for the VOLT level, a single total distance. setupView is the entry
 * point. It stores the level, counts reached milestones, fills the title, picks the normal or VOLT
 * branch and sets a generated background. The normal branch sets its texts at once but posts the
 * placement of the distance label, indicator line and milestone icons, because those read the
 * progress bar's width. isYellow and isVolt read the stored level, so setupView assigns it before
 * any colour helper runs.
 */
package com.jalsalix.plusgps.levels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.List;
import java.util.Locale;

public class CurrentLevelView extends RelativeLayout {

    //the magic number to control off set between the milestone text and separator
    private static final int MILESTONE_OFFSET = 2 + 6 + 6;

    private TextView levelNameText, milestoneNameText;
    /**
     * After setupView exactly one of these two groups is visible: the normal group holds the
     * progress views, the volt group only a distance and its unit.
     */
    private RelativeLayout normalGroup;
    private RelativeLayout voltGroup;

    private TextView currentDistanceText;
    private LinearLayout nextMilestoneDistanceLinear;
    private TextView nextMilestoneDistanceText;
    private TextView nextLevelDistanceText;

    private TextView currentVoltDistanceText, currentVoltUnitText;

    private TextView nextMilestoneText;
    private LevelFlagView flag;
    private TextView nextLevelText;
    private LevelFlagView nextLevelFlag;

    private LevelsProgressBar levelsProgressBar;
    private RelativeLayout levelsProgressBarIndicator;
    private RelativeLayout milestoneList;
    private RelativeLayout milestoneMarkersList;
    /**
     * Assigned by setupView and read by isVolt and isYellow; while null, both return false.
     */
    private LevelType currentLevel;
    /**
     * Assigned only in setupView, so getBackgroundLayout returns null before the first setup.
     */
    private RelativeLayout background;

    public CurrentLevelView(Context context) {
        super(context);
        init();
    }

    public CurrentLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CurrentLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor runs this, so the cached child views exist before setupView is called.
     */
    private void init() {
        inflate(getContext(), R.layout.level_details_current_level, this);
        findViews();
    }

    private void findViews() {
        levelNameText = (TextView) findViewById(R.id.level_details_current_name);

        normalGroup = (RelativeLayout) findViewById(R.id.level_details_current_normal_group);
        milestoneNameText = (TextView) findViewById(R.id.level_details_current_milestone);
        currentDistanceText = (TextView) findViewById(R.id.level_details_current_normal_distance);
        nextMilestoneDistanceLinear = (LinearLayout) findViewById(R.id.level_details_current_normal_next_milestone);
        nextMilestoneDistanceText = (TextView) findViewById(R.id.level_details_current_normal_next_milestone_distance);
        nextLevelDistanceText = (TextView) findViewById(R.id.level_details_current_normal_next_level_distance);
        nextMilestoneText = (TextView) findViewById(R.id.level_details_current_normal_next_milestone_description);
        nextLevelFlag = (LevelFlagView) findViewById(R.id.level_details_current_normal_next_flag);
        nextLevelText = (TextView) findViewById(R.id.level_details_current_normal_next_level_description);
        levelsProgressBar = (LevelsProgressBar) findViewById(R.id.level_details_current_normal_progress_bar);
        levelsProgressBarIndicator = (RelativeLayout) findViewById(R.id.level_details_current_normal_progress_bar_indicator);
        milestoneList = (RelativeLayout) findViewById(R.id.level_details_current_normal_milestone_list);
        milestoneMarkersList = (RelativeLayout) findViewById(R.id.level_details_current_normal_markers_list);

        voltGroup = (RelativeLayout) findViewById(R.id.level_details_current_volt_group);
        currentVoltDistanceText = (TextView) findViewById(R.id.level_details_current_volt_distance);
        currentVoltUnitText = (TextView) findViewById(R.id.level_details_current_volt_distance_unit);
    }

    private String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * The cast makes the array serve as the list of format arguments for the resource string.
     */
    private String getString(int id, String... params) {
        return getResources().getString(id, (Object[]) params);
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * Looks a string up by its resource name in this app's package; getIdentifier returns 0 for an
     * unknown name, and getString then throws Resources.NotFoundException.
     */
    private String findString(String name) {
        final int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
        return getString(id);
    }

    /**
     * Setup the components with the given current level and distance
     *
     * @param currentLevel    - The LevelType object representing the user's current level
     * @param currentDistance - use's current distance
     */
    public void setupView(LevelType currentLevel, float currentDistance, Unit currentUnit) {
        this.currentLevel = currentLevel;

        // Only the list's size is used below, as the count of this level's milestones the distance
        // has reached.
        List<Integer> achievedMilestoneIndecis = LevelType.getAchievedMilestonesForLevel(currentLevel, currentDistance);
        // For example, a 5-entry array gives 3, so indices 1 to 3 are the inner milestones and 0
        // and 4 bound the level.
        int topMilestoneNumber = currentLevel.milestones.length - 2; // there are start & end points in milestone array
        int currentMilestoneNumber = achievedMilestoneIndecis.size();

        // Passing zero total milestones makes the flag add an empty milestone row, so only its
        // colour shows.
        flag = (LevelFlagView) findViewById(R.id.level_details_current_flag);
        flag.update(getColor(currentLevel.color), 0, 0);

        setupTitle(currentLevel, currentMilestoneNumber);

        if (!isVolt()) {
            setupDistancesNormal(currentLevel, currentDistance, currentUnit, topMilestoneNumber, currentMilestoneNumber);
        } else {
            setupDistancesVolt(currentLevel, currentDistance, currentUnit, topMilestoneNumber, currentMilestoneNumber);
        }

        // The bitmap-backed drawable set here is recycled by the activity's onDestroy.
        background = (RelativeLayout) findViewById(R.id.level_details_current_main);
        background.setBackgroundDrawable(LevelDrawables.buildLevelBackground(getResources(), currentLevel));

    }

    private void setupDistancesNormal(final LevelType currentLevel, final float currentDistance, final Unit currentUnit,
                                      final int topMilestoneNumber, final int currentMilestoneNumber) {

        normalGroup.setVisibility(View.VISIBLE);
        voltGroup.setVisibility(View.GONE);

        ValueUtil vu = new ValueUtil(getContext());

        // currentDistance is in km throughout this class; only the displayed values are converted
        // to the profile's unit.
        float distance = UnitValue.convert(Unit.km, currentDistance, currentUnit);
        UnitValue currentDistanceValue = new UnitValue(currentUnit, distance);

        currentDistanceText.setText(vu.formatDistanceWithSmallUnit(currentDistanceValue, 0));
        currentDistanceText.setTextColor(getOpaqueTextColor());
        currentDistanceText.setCompoundDrawablesWithIntrinsicBounds(getRunnerDrawable(), 0, 0, 0);

        // next milestone
        // in case currentNumber is less than topNumber, will show the next remaining distance for next milestone
        // if currentNumber = topNumber, the next milestone is just the end of current level, we don't need to
        // show the next milestone remaining distance
        if (currentMilestoneNumber < topMilestoneNumber) {
            // Index currentMilestoneNumber + 1 is the next unreached inner milestone: with
            // milestones {50, 100, 150, 200, 250}, 120 km and one reached, this is 150 - 120 = 30
            // km.
            float kmDistanceToNextMilestone = currentLevel.milestones[currentMilestoneNumber + 1] - currentDistance;
            float distanceToNextMilestone = UnitValue.convert(Unit.km, kmDistanceToNextMilestone, currentUnit);

            final UnitValue nextMilestoneDistanceValue = new UnitValue(currentUnit, distanceToNextMilestone);

            nextMilestoneDistanceText
                    .setText(vu.formatDistanceWithSmallUnit(nextMilestoneDistanceValue, 0));
            nextMilestoneDistanceText.setTextColor(getOpaqueTextColor());
            nextMilestoneText.setTextColor(getSemiTransparentTextColor());
            nextMilestoneDistanceLinear.setVisibility(View.VISIBLE);
        } else {
            nextMilestoneDistanceLinear.setVisibility(View.GONE);
        }

        // next level
        final LevelType nextLevel = LevelType.getNextLevel(currentDistance);
        // This is the absolute km value where the current level ends, the last milestone; the
        // remaining distance is the difference taken on the next line.
        final float toNextLevelDistance = currentLevel.milestones[currentLevel.milestones.length - 1];
        float distanceToNextLevel = UnitValue.convert(Unit.km, (toNextLevelDistance - currentDistance), currentUnit);
        UnitValue toNextLevelDistanceValue = new UnitValue(currentUnit, distanceToNextLevel);

        nextLevelDistanceText.setText(vu.formatDistanceWithSmallUnit(toNextLevelDistanceValue, 0));
        nextLevelDistanceText.setTextColor(getOpaqueTextColor());
        // Locale.equals needs both language and country to match, so only de_DE selects 2 and only
        // zh_TW selects 1; every other locale, including other German regions, keeps 0. The value
        // picks the name form passed to getLevelColorName.
        int nameTypeInt = 0;
        if (Locale.getDefault().equals(Locale.GERMANY)) {
            nameTypeInt = 2;
        } else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
            nameTypeInt = 1;
        }
        nextLevelText.setText(getString(R.string.levels_to_next_level, LevelType.getLevelColorName(getContext(), nextLevel, nameTypeInt)));
        nextLevelText.setTextColor(getSemiTransparentTextColor());
        nextLevelFlag.update(getColor(nextLevel.color), 0, 0);

        // level progress bar
        final int bottomValue = currentLevel.milestones[0]; // km
        // scale is the fraction of the level covered: with a bottom of 50 and an end of 250 km at
        // 100 km it is 50 / 200 = 0.25, so the bar is set to a quarter of its max.
        final float scale = (currentDistance - bottomValue) / (toNextLevelDistance - bottomValue);
        levelsProgressBar.setProgress(levelsProgressBar.getMax() * scale);

        // move shader text & line indicator & mile stones
        post(new Runnable() {
            @Override
            public void run() {
                moveDistanceTextView(scale);
                moveProgressBarLine(scale);
                buildMilestones(currentLevel, toNextLevelDistance, bottomValue, currentMilestoneNumber);
            }
        });
    }

    /**
     * Shows only the converted total distance and the unit name; the normal group's milestone and
     * next-level views are hidden.
     */
    private void setupDistancesVolt(final LevelType currentLevel, final float currentDistance, final Unit currentUnit,
                                    final int topMilestoneNumber, final int currentMilestoneNumber) {

        voltGroup.setVisibility(View.VISIBLE);
        normalGroup.setVisibility(View.GONE);

        ValueUtil vu = new ValueUtil(getContext());

        float distance = UnitValue.convert(Unit.km, currentDistance, currentUnit);
        UnitValue currentDistanceValue = new UnitValue(currentUnit, distance);

        currentVoltDistanceText.setText(vu.format(currentDistanceValue, false, 0, true));
        currentVoltUnitText.setText(ValueUtil.StringSource.getDistanceUnitName(getContext(), currentUnit));
    }

    private void setupTitle(LevelType currentLevel, final int currentMilestoneNumber) {
        int nameTypeInt = 0;
        // Exact locale matches again: de_DE and zh_TW select name form 1 for the title, all others
        // 0.
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.GERMANY)) {
            nameTypeInt = 1;
        }
        String levelName = getString(R.string.levels_level, LevelType.getLevelColorName(getContext(), currentLevel, nameTypeInt));
        levelNameText.setText(levelName);
        levelNameText.setTextColor(getOpaqueTextColor());

        // milestone name
        if (currentMilestoneNumber > 0) {
            String nextMilestoneName = findString("levels_milestone_" + currentMilestoneNumber);
            milestoneNameText.setText(nextMilestoneName);
            milestoneNameText.setTextColor(getSemiTransparentTextColor());
            milestoneNameText.setVisibility(View.VISIBLE);
        } else {
            milestoneNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the bar's laid-out width, so it runs from the posted runnable. Clearing both
     * containers first keeps a repeated setup from stacking icons. Then one icon and one separator
     * are added per inner milestone, indices 1 to length - 2, at the same scale formula as the
     * progress bar.
     */
    final void buildMilestones(LevelType currentLevel, float toNextLevelDistance, int bottomValue, final int currentMilestoneNumber) {
        milestoneList.removeAllViews();
        milestoneMarkersList.removeAllViews();
        for (int i = 1; i < (currentLevel.milestones.length - 1); i++) {
            // do NOT draw the start & end of the current level
            final float scale = (currentLevel.milestones[i] - bottomValue) / (toNextLevelDistance - bottomValue);

            ImageView milestone = new ImageView(getContext());
            // Indices up to the reached count use the achieved icon: with 2 reached, milestones 1
            // and 2 show as achieved and the rest as open.
            milestone.setImageResource(i <= currentMilestoneNumber ? R.drawable.milestone_achieved_small : R.drawable.milestone_small);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // With a 400 px bar and scale 0.25 the separator below sits at 100 and this icon at
            // 100 - MILESTONE_OFFSET = 86.
            params.leftMargin = (int) (levelsProgressBar.getWidth() * scale) - MILESTONE_OFFSET;
            milestone.setLayoutParams(params);
            milestoneList.addView(milestone);

            // draw separators for progress bar to indicate each milestones
            ImageView separator = new ImageView(getContext());
            separator.setImageResource(R.drawable.level_progress_bar_separator);

            LayoutParams displayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            displayParams.leftMargin = (int) (scale * levelsProgressBar.getWidth());
            separator.setLayoutParams(displayParams);
            milestoneMarkersList.addView(separator);
        }
    }

    final void moveDistanceTextView(final float scale) {
        final RelativeLayout.LayoutParams paramsDistanceShader = (RelativeLayout.LayoutParams) currentDistanceText.getLayoutParams();
        // Centres the label on the bar position, then clamps it inside the bar. With a 400 px bar,
        // scale 0.95 and an 80 px label, 380 - 40 = 340 is cut to 400 - 80 = 320, so the label
        // ends flush with the bar. Near the start, negative values become 0.
        final int margin = Math.max(0, (int) (levelsProgressBar.getWidth() * scale - currentDistanceText.getWidth() / 2));
        paramsDistanceShader.leftMargin = Math.min(levelsProgressBar.getWidth() - currentDistanceText.getWidth(), margin);
        currentDistanceText.setLayoutParams(paramsDistanceShader);
    }

    final void moveProgressBarLine(final float scale) {
        final RelativeLayout.LayoutParams paramsLine = (RelativeLayout.LayoutParams) levelsProgressBarIndicator.getLayoutParams();
        // The indicator line sits exactly at the progress point, with no centring or clamping,
        // e.g. 100 px on a 400 px bar at scale 0.25.
        paramsLine.leftMargin = (int) (levelsProgressBar.getWidth() * scale);
        levelsProgressBarIndicator.setLayoutParams(paramsLine);
        levelsProgressBarIndicator.setBackgroundColor(getOpaqueTextColor());
    }

    public boolean isVolt() {
        return currentLevel == LevelType.VOLT;
    }

    public boolean isYellow() {
        return currentLevel == LevelType.YELLOW;
    }

    private int getOpaqueTextColor() {
        // The yellow level gets dark text and every other level white; getSemiTransparentTextColor
        // and getRunnerDrawable follow the same switch.
        return getResources().getColor(isYellow() ? R.color.black_dark_semi_transparent : android.R.color.white);
    }

    private int getSemiTransparentTextColor() {
        return getResources().getColor(isYellow() ? R.color.black_semi_transparent : R.color.white_semi_transparent);
    }

    private int getRunnerDrawable() {
        return isYellow() ? R.drawable.runner_transparent_dark : R.drawable.runner_transparent;
    }

    /**
     * Finds the level background layout
     *
     * @return The level background layout
     */
    public RelativeLayout getBackgroundLayout() {
        return background;
    }
}
