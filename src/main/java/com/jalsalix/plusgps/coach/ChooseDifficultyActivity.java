/*
 * The second screen of coach setup, where the user picks one of three difficulty rows for the
 * distance chosen on the screen before. Each row is filled from its CoachDifficulty enum value,
 * and the coach provider's recommended difficulty is highlighted with a sliding label. A tap opens
 * ProgramSelectionActivity, passing the difficulty and the distance forward, and the screen slides
 * back out in the opposite direction when finished.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.CoachProvider;

public class ChooseDifficultyActivity extends CoachSelectionActivity
{
    private CoachProvider coachProvider;
    private CoachDistance distance;

    TextView recommended;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        coachProvider = CoachProvider.getInstance(this);
        setContentView(R.layout.coach_difficulty_selection);
        // The distance arrives as an enum name under CoachDistance.KEY, in the form
        // ChooseDistanceActivity puts it.
        distance =
            CoachDistance.fromString(getIntent().getExtras().getString(
                CoachDistance.KEY));

        setupActionBar(getString(R.string.coach_difficulty_title));
        createDifficultySelections();
        showRecommendation();
    }

    /**
     * Highlights the difficulty recommended by the coach provider
     */
    private void showRecommendation()
    {
        // Show the recommendation to the user with an animation
        CoachDifficulty recommendation = coachProvider.getRecommendation(distance);
        // When there is no recommendation, no row is highlighted and no label is animated.
        if (recommendation != null)
        {
            switch (recommendation)
            {
            case BEGINNER:
                animateRecommended(findViewById(R.id.coach_beginner_row));
                break;
            case INTERMEDIATE:
                animateRecommended(findViewById(R.id.coach_intermediate_row));
                break;
            case ADVANCED:
                animateRecommended(findViewById(R.id.coach_advanced_row));
                break;
            default:
                break;
            }
        }
    }

    private void animateRecommended(View row)
    {
        View red = row.findViewById(R.id.row_highlight);
        red.setVisibility(View.VISIBLE);

        // The field holds the label of the row being animated, and the end listener reads it, so
        // the label becomes visible only once the slide has finished.
        recommended = (TextView) row.findViewById(R.id.coach_difficulty_recommended);
        Animation slideDown =
            AnimationUtils.loadAnimation(ChooseDifficultyActivity.this,
                R.anim.animate_right_to_left);
        slideDown.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                recommended.setVisibility(View.VISIBLE);
            }
        });
        recommended.startAnimation(slideDown);
    }

    /**
     * Create each difficulty option
     */
    private void createDifficultySelections()
    {
        setDifficultyView(CoachDifficulty.BEGINNER,
            findViewById(R.id.coach_beginner_row));
        setDifficultyView(CoachDifficulty.INTERMEDIATE,
            findViewById(R.id.coach_intermediate_row));
        setDifficultyView(CoachDifficulty.ADVANCED,
            findViewById(R.id.coach_advanced_row));
    }

    @Override
    public void finish()
    {
        super.finish();
        // Uses the right-sliding pair, the reverse of the left slide used when moving forward.
        overridePendingTransition(R.anim.slide_right_start, R.anim.slide_right_end);
    }

    /**
     * Set the information for a difficulty level. Include a listener for loading the program details for
     * the user's chosen difficulty
     * 
     * @param difficulty
     * @param root
     */
    private void setDifficultyView(final CoachDifficulty difficulty, View root)
    {
        ImageView image =
            (ImageView) root.findViewById(R.id.coach_selection_image);
        // The image, name and subtext all come from resource ids stored on the enum value.
        image.setImageResource(difficulty.imageId);

        TextView name = (TextView) root.findViewById(R.id.coach_difficulty_text);
        name.setText(difficulty.nameId);

        TextView desc =
            (TextView) root.findViewById(R.id.coach_difficulty_text_sub);
        desc.setText(difficulty.subtextId);

        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChooseDifficultyActivity.this.loadDetails(difficulty);
            }
        });
    }

    /**
     * Navigates to the details of the chosen difficulty
     * 
     * @param difficulty
     */
    final void loadDetails(CoachDifficulty difficulty)
    {
        Intent intent = new Intent(this, ProgramSelectionActivity.class);
        // Both enums travel as their name() strings, so the next screen can rebuild them from
        // text.
        intent.putExtra(CoachDifficulty.KEY, difficulty.name());
        intent.putExtra(CoachDistance.KEY, distance.name());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_start, R.anim.slide_left_end);
    }
}
