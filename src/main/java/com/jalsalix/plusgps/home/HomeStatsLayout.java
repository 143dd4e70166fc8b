/*
 * Compound stat tile that inflates its own layout holding a numeric value, an icon and a label,
 * and lets its parent set each of them. HomeLoggedIn fills the value and resizes the label. When
 * built from XML, it applies up to three styleable attributes by index: a drawable for the icon
 * and two strings that both go to the label.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.TextViewGothic;
import com.jalsalix.plusgps.running.gui.NumericTextView;

public class HomeStatsLayout extends LinearLayout
{
	private NumericTextView mStatValue;
	private ImageView mStatImage;
	private TextViewGothic mStatLabel;
	
	public HomeStatsLayout(Context context) 
	{
		super(context);
		initialize(null);
	}
	

	public HomeStatsLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(attrs);
	}
	
	
	protected void initialize(AttributeSet attrs)
	{
		// Passing this as the root attaches the inflated children to this layout, which is what
		// lets the findViewById calls below find them.
		LayoutInflater.from(this.getContext()).inflate(R.layout.home_stats_layout, this);
		
		mStatValue = (NumericTextView)this.findViewById(R.id.home_stats_value);
		mStatImage = (ImageView)this.findViewById(R.id.home_stats_image);
		mStatLabel = (TextViewGothic)this.findViewById(R.id.home_stats_label);
		
		if (attrs != null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HomeStatsLayout);
			
			final int numberOfAttributes = 3;
			// Indices 0 to 2 follow the attribute order of the HomeStatsLayout styleable, and a
			// null result means the attribute was not set and the default stays. Index 2 is
			// applied after index 1, so when both are given the label ends with index 2's text.
			for (int i = 0; i < numberOfAttributes; i++)
			{
				switch (i)
				{
					case 0: 
						Drawable imageFromAttribute = typedArray.getDrawable(i);
						if (imageFromAttribute != null)
							setImage(imageFromAttribute);
						break;
					case 1:
						String firstLabelFromAttribute = typedArray.getString(i);
						if (firstLabelFromAttribute != null)
							setLabel(firstLabelFromAttribute);
						break;
						
					case 2:
						String secondLabelFromAttribute = typedArray.getString(i);
						if (secondLabelFromAttribute != null)
							setLabel(secondLabelFromAttribute);
						break;
				}
			}
			// A TypedArray must be recycled once read so the framework can reuse it.
			typedArray.recycle();
		}
	}
	
	
	public void setLabel(String labelValue)
	{
		mStatLabel.setText(labelValue);
	}

    /**
     * typedValue is a TypedValue unit constant such as COMPLEX_UNIT_DIP that says how the size
     * number is read.
     */
    public void setLabelTextSize(int typedValue, float labelTextSizeDp) {
        mStatLabel.setTextSize(typedValue, labelTextSizeDp);
    }

    public void setImage(Drawable imageDrawable)
	{
		mStatImage.setImageDrawable(imageDrawable);
	}
	
	
	public void setValue(String statValue)
	{
		mStatValue.setText(statValue);
	}
	
}
