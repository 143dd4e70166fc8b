/*
 * Shows one of two panels, one with a shoe's name and distance and one for no shoe, and setHasShoe
 * switches between them. onFinishInflate looks up the child views and gives the distance text a
 * white glow, so setShoeDetails and setHasShoe work only after inflation. The distance is
 * converted into the profile's current unit on each setShoeDetails call.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

/**
 * Class that displays the shoes to be used for the run
 */
public class ShoeButton extends RelativeLayout {

    private ProfileDao settings;
    private TextView withShoeNameText;
    private NumericTextView withShoeDistanceText;
    private RelativeLayout withShoeLayout;
    private RelativeLayout withoutShoeLayout;

    public ShoeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init settings
        settings = ProfileDao.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Init layouts
        withShoeLayout = (RelativeLayout) findViewById(R.id.shoe_button_withshoe);
        withoutShoeLayout = (RelativeLayout) findViewById(R.id.shoe_button_withoutshoe);
        // Init with shoe views
        withShoeNameText = (TextView) findViewById(R.id.shoe_name_textview);
        withShoeDistanceText = (NumericTextView) findViewById(R.id.shoe_distance_textview);

        float scale = getResources().getDisplayMetrics().density;
        // The shadow radius is 2 dp rounded to whole pixels, e.g. density 3 gives (int) 6.5 = 6,
        // with no offset so the glow is even on all sides.
        withShoeDistanceText.setShadowLayer((int) (2 * scale + 0.5f), 0, 0,
                Color.WHITE);

    }

    /**
     * Sets the shoe details
     *
     * @param name
     * @param distance
     */
    public void setShoeDetails(String name, UnitValue distance) {

        withShoeNameText.setText(name);

        // The value is rounded to two decimals and followed by the unit name inside three nested
        // small tags, so the unit shows much smaller than the number.
        Spanned distanceText = Html.fromHtml((Utils.roundTwoDecimals(distance.convertTo(settings.getDistanceUnit())) + "<small><small><small> "
                + ValueUtil.StringSource.getUnitName(getContext(), settings.getDistanceUnit())) + "</small></small></small>");
        withShoeDistanceText.setText(distanceText);
    }

    /**
     * Shows the layout with or without a shoe
     *
     * @param hasShoe
     */
    public void setHasShoe(boolean hasShoe) {
        // GONE rather than INVISIBLE, so the hidden panel takes up no layout space.
        if (hasShoe) {
            withShoeLayout.setVisibility(VISIBLE);
            withoutShoeLayout.setVisibility(GONE);
        } else {
            withShoeLayout.setVisibility(GONE);
            withoutShoeLayout.setVisibility(VISIBLE);
        }
    }
}
