/*
 * Home-screen stats panel showing run count, total distance, average fuel and average pace in four
 * NumericTextViews from home_data. setData formats the values from ProfileStats, and
 * setIsLoggedIn(false) sets zero placeholders. Both store into the fields and then call init,
 * which writes the fields to the views. Distance and pace use the distance unit stored in the
 * profile, and the distance text is painted with a vertical orange-to-red gradient.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class HomeData extends LinearLayout {

    private static final String TAG = HomeData.class.getSimpleName();

    private int avgFuel;

    private String totalDistance;

    private int nrRuns;

    private String avgPace;

    private NumericTextView nrRunsTV;

    private NumericTextView totalDistanceValueTV;

    private NumericTextView avgFuelValueTV;

    private NumericTextView avgPaceValueTV;

    private ProfileDao profileDao;

    public HomeData(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.home_data, this);

        profileDao = ProfileDao.getInstance(context);

        nrRunsTV = (NumericTextView) findViewById(R.id.home_stats_nr_runs_value);

        totalDistanceValueTV = (NumericTextView) findViewById(R.id.totaldistance_value);

        avgFuelValueTV = (NumericTextView) findViewById(R.id.home_stats_fuel_value);

        avgPaceValueTV = (NumericTextView) findViewById(R.id.home_stats_avgpace_value);
    }

    public void setIsLoggedIn(boolean isUserLoggedIn) {
        // A logged-in call changes nothing; only a logged-out call resets the fields to zeros and
        // redraws.
        if (!isUserLoggedIn) {
            nrRuns = 0;
            totalDistance = "0.00";
            avgPace = "0'0''";
            avgFuel = 0;

            init();
        }
    }

    public void setData(ProfileStats profileStats) {

        String formattedDistance = Utils.roundTwoDecimals(profileStats.getDistanceValue(profileDao.getDistanceUnit()));
        // Keeps at most five characters of the two-decimal text, and drops the decimal separator
        // too if the cut ends on one. Example: "1234.56" becomes "1234." and then "1234", while
        // "12.34" is kept whole.
        totalDistance = formattedDistance.substring(0, Math.min(formattedDistance.length(), 5));
        if (totalDistance.endsWith(".") || totalDistance.endsWith(","))
        {
            totalDistance = totalDistance.subSequence(0,4).toString();
        }

        // Pace is worked out from total minutes and total distance in the profile unit.
        avgPace = Utils.formatPace(profileStats.getDurationValue(Unit.min), profileStats.getDistanceValue(profileDao.getDistanceUnit()));
        avgFuel = profileStats.getAverageFuel();
        nrRuns = profileStats.getRunCount();

        init();
    }

    private void init() {

        // The unit name follows the number inside three nested small tags, so Html.fromHtml
        // renders it much smaller than the digits.
        String degreeTempFormat = totalDistance + "<small><small><small>" + ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()) +  "</small></small></small>";
        Spanned spannedDegreeTempFormat = Html.fromHtml(degreeTempFormat);
        totalDistanceValueTV.setText(spannedDegreeTempFormat);

        Shader shader = null;

        int colors[] = new int[2];
        float[] colorPositions = new float[2];

        colors[0] = getContext().getResources().getColor(R.color.orange_top_mirrortext);
        colors[1] = getContext().getResources().getColor(R.color.red_bottom_mirrortext);
        colorPositions[0] = 0.0f;
        colorPositions[1] = 1.0f;



        float textSize = totalDistanceValueTV.getTextSize();
        // colors always has two entries here, so offset is 0 and the gradient runs from y 0 down
        // to the text size in pixels, clamped beyond that.
        int offset = colors.length > 1 ? 0 : 1;

        shader = new LinearGradient(0, offset, 0, textSize, colors, colorPositions,
                Shader.TileMode.CLAMP);
        // The shader is set on this view's paint, so it colours only the distance text.
        totalDistanceValueTV.getPaint().setShader(shader);

        avgPaceValueTV.setText(avgPace);

        avgFuelValueTV.setText(String.valueOf(avgFuel));

        nrRunsTV.setText(String.valueOf(nrRuns));
    }
}
