/*
 * One day cell in the date flipper, holding a weather icon and a day label. The child views are
 * looked up in onFinishInflate, so the setters work only after inflation has finished. The two
 * icon setters also make the icon visible, while setDayName leaves visibility as it is.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.ImageManager;

public class RunReminderDay extends LinearLayout
{

    private ImageView weatherIcon;
    private TextView dayTextView;

    private ImageManager imageManager;

    public RunReminderDay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        imageManager = ImageManager.getInstance(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Looked up here rather than in the constructor because the children exist only once
        // inflation completes.
        weatherIcon = (ImageView)findViewById(R.id.weather_icon);
        dayTextView = (TextView)findViewById(R.id.day);
    }

    public void setDay(int dayImage, String dayOfWeek)
    {
        weatherIcon.setImageResource(dayImage);
        dayTextView.setText(dayOfWeek);
    }

    public void setDayName(String dayOfWeek)
    {
        dayTextView.setText(dayOfWeek);
    }

    public void setDayIcon(int dayImage)
    {
        weatherIcon.setImageResource(dayImage);
        weatherIcon.setVisibility(View.VISIBLE);
    }

    public void setDayIconUrl(String dayImageUrl)
    {
        // The image is set through ImageManager from a URL instead of from a drawable resource.
        imageManager.displayImage(dayImageUrl, weatherIcon, 0);
        weatherIcon.setVisibility(View.VISIBLE);
    }
}
