/*
 * A compound button with a main icon, an overlay achievement icon and a text label. The child
 * views are bound once after inflation, and SummaryData resets them and fills them in for each
 * run.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class SummaryFeedbackButton extends RelativeLayout
{
	private ImageView symbol;
	private ImageView achievementSymbol;
	
	private TextView text;
	
	public SummaryFeedbackButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// The three children must exist in the inflated layout; calling a setter before inflation
		// finishes would find these fields null.
		symbol =(ImageView) findViewById( R.id.feedbackbutton_symbol );
		achievementSymbol =(ImageView) findViewById( R.id.feedbackbutton_achievement_symbol );
		text = ( TextView ) findViewById( R.id.feedbackbutton_text );
		
	}

	public void setIcon( int resId )
	{
		// Passing 0 removes the image instead of resolving a resource, which is how callers reset
		// the button.
		if ( resId == 0 )
			symbol.setImageDrawable( null );
		else
			symbol.setImageResource( resId );
	}

	public void setAchievementIcon( int resId )
	{
		if ( resId == 0 )
			achievementSymbol.setImageDrawable( null );
		else
			achievementSymbol.setImageResource( resId );
	}

	public void setText( String strValue )
	{
		text.setText( strValue );
	}
}
