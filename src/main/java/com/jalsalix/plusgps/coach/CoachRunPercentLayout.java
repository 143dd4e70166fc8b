/*
 * Shows a titled row of three arc-and-percent views for morning, evening and night runs. The
 * constructor inflates the layout into this view and then finds the three arcs and the title, so
 * setup can only be used after construction. Setup picks a title from whichever share is largest,
 * then passes each share to its arc with an icon and gradient colours.
 */
package com.jalsalix.plusgps.coach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.TextViewGothic;

public class CoachRunPercentLayout extends RelativeLayout {
    private CoachArcAndPercentLayout morning;
    private CoachArcAndPercentLayout evening;
    private CoachArcAndPercentLayout night;
    private TextViewGothic title;
    public CoachRunPercentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because init looks up children that inflate adds to this
        // layout.
        inflateLayout(context);
        init();
    }

    /**
     * Inflates the layout
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attach set to true makes the inflated views children of this
        // RelativeLayout, which the findViewById calls in init rely on.
        inflater.inflate(R.layout.run_percent, this, true);
    }

    public void init() {
        morning = (CoachArcAndPercentLayout) findViewById(R.id.morning);
        evening = (CoachArcAndPercentLayout) findViewById(R.id.evening);
        night = (CoachArcAndPercentLayout) findViewById(R.id.night);
        title = (TextViewGothic) findViewById(R.id.title);
    }

    /**
     * All three arcs get the same grey track colour; only the icon, the gradient pair and the
     * share differ.
     */
    public void setup(float m, float e, float n) {

        setTitleText(m, e, n);

        morning.setup(R.drawable.coach_rundown_icon_sunrise, getResources().getColor(R.color.coach_arc_grey), getResources().getColor(R.color.coach_morning_gradient_start), getResources().getColor(R.color.coach_morning_gradient_end), m);
        evening.setup(R.drawable.coach_rundown_icon_sun, getResources().getColor(R.color.coach_arc_grey), getResources().getColor(R.color.coach_evening_gradient_start), getResources().getColor(R.color.coach_evening_gradient_end), e);
        night.setup(R.drawable.coach_rundown_icon_moon, getResources().getColor(R.color.coach_arc_grey), getResources().getColor(R.color.coach_night_gradient_start), getResources().getColor(R.color.coach_night_gradient_end), n);
    }

    /**
     * Night wins only when it is strictly above both others. Evening wins a tie with night but
     * must beat morning strictly. Every other case falls to the early-bird title, including all
     * three equal or morning tied for top. Example: 0.3, 0.4, 0.4 gives the evening title, and
     * 0.4, 0.4, 0.2 gives early bird.
     */
    protected void setTitleText(float m, float e, float n) {


        if(n > e && n > m) {
            title.setText(getResources().getString(R.string.coach_night_owl));
        } else if (e >= n && e > m) {
            title.setText(getResources().getString(R.string.coach_day_tripper));
        } else {
            title.setText(getResources().getString(R.string.trophycase_pr_delight_early_bird_title));
        }
    }

    /**
     * These setters replace the child references that init found, so a later setup call drives
     * whichever views were set here.
     */
    protected void setMorning(CoachArcAndPercentLayout morning) {
        this.morning = morning;
    }

    protected void setEvening(CoachArcAndPercentLayout evening) {
        this.evening = evening;
    }

    protected void setNight(CoachArcAndPercentLayout night) {
        this.night = night;
    }

    protected void setTitle(TextViewGothic title) {
        this.title = title;
    }
}
