/*
 * Shows a coach distance badge with an optional large distance number and sub-caption, all sized
 * relative to the layout's own height. The constructor inflates the child views and reads the
 * profile's distance unit once. setupShield stores the distance and display flags, sets the badge
 * image and requests a redraw. onLayout computes ratio, the measured height over a 270 dp
 * reference, and onDraw applies text, margins and font sizes scaled by it. setupShield must
 * therefore run before any draw with numbers enabled.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.DensityConversionUtil;

public class CoachShieldLayout extends RelativeLayout{
	private static final int DEFAULT_SIZE_DIP = 270;

	private static final int DISTANCE_MARGIN_BOTTOM_DIP = -28;
	private static final int DISTANCE_FONT_SIZE_SP = 74;
	
	private static final int SUB_DISTANCE_MARGIN_TOP_DIP = 12;
	private static final int SUB_DISTANCE_FONT_SIZE_SP = 15;

	private ImageView shield;
	private TextViewGothic distanceText;
	private TextViewGothic subDistanceText;
	
	private DensityConversionUtil densityConversion;
	
	private boolean displayNumbers;
	private boolean displayImperialUnits;
	
	private CoachDistance distance;
	private double ratio;
	
	private ProfileDao profileDao;
	private boolean isImperial;

	public CoachShieldLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		profileDao = ProfileDao.getInstance(context);
		// A ViewGroup skips onDraw by default; clearing this flag lets onDraw fill in the numbers.
		setWillNotDraw(false);
		densityConversion = DensityConversionUtil.getInstance();
		// Captured once. The distance number always uses this unit, while the sub-caption's
		// visibility follows the displayImperialUnits flag.
		isImperial = profileDao.getDistanceUnit() == Unit.mi;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.coach_shield, this, true);
		
		distanceText = (TextViewGothic) findViewById(R.id.coach_shield_distance_text);
		subDistanceText = (TextViewGothic) findViewById(R.id.coach_shield_distance_subtext);
		shield = (ImageView) findViewById(R.id.coach_shield_badge);
		// The badge stays hidden until the first layout, when ratio is known and onLayout shows
		// it.
		shield.setVisibility(View.INVISIBLE);
		
	}
	
	public void setupShield(CoachDistance distance, boolean displayImperialUnits, boolean displayNumbers, int progress) {
		
		this.distance = distance;
		 this.displayImperialUnits = displayImperialUnits;
		 this.displayNumbers = displayNumbers;
		 
		 setShieldImage(distance, progress);
		 
		 // postInvalidate schedules the redraw even when this is called off the UI thread.
		 postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(displayNumbers){
			setSubText(distance, displayImperialUnits);
			setShieldNumber(distance);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Scales sizes to the 270 dp reference. At density 2 the reference is 540 px, so a 405 px
		// tall layout gives 0.75 and the 74 sp distance font becomes 56.
		ratio = (float) getMeasuredHeight()/ densityConversion.dpToPixel(getContext(), DEFAULT_SIZE_DIP);
		
		shield.setVisibility(View.VISIBLE);
	}
	
	private void setShieldImage(CoachDistance distance, int progress) {
		shield.setImageResource(distance.getShieldImage(progress));
	}
	
	private void setShieldNumber(CoachDistance distance) {
		distanceText.setText(getResources().getString(distance.getDistanceValue(isImperial)));
		setMargins(distanceText, 0, 0, 0, convertRatio(DISTANCE_MARGIN_BOTTOM_DIP));
		distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, convertRatio(DISTANCE_FONT_SIZE_SP));
	}
	
	private void setSubText(final CoachDistance distance, boolean displayImperialUnits) {
		final boolean isSubDistance = (distance == CoachDistance.COACH_DISTANCE_5K || distance == CoachDistance.COACH_DISTANCE_10K);
		
		if (isSubDistance) {
			// Only the 5K and 10K sub-captions depend on the imperial flag; other distances keep
			// their current visibility.
			subDistanceText.setVisibility(displayImperialUnits ? View.VISIBLE : View.INVISIBLE);
		}
		
		subDistanceText.setText(getResources().getString(distance.titleId));
		setMargins(subDistanceText, 0, convertRatio(SUB_DISTANCE_MARGIN_TOP_DIP), 0, 0);
		subDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, convertRatio(SUB_DISTANCE_FONT_SIZE_SP));
	}
	
	private void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        // Margin arguments are treated as dp and converted to pixels. Views whose layout
	        // params carry no margins are left untouched.
	        p.setMargins(
	        		densityConversion.dpToPixel(getContext(), l),
	        		densityConversion.dpToPixel(getContext(), t),
					densityConversion.dpToPixel(getContext(), r),
					densityConversion.dpToPixel(getContext(), b));
	        v.requestLayout();
	    }
	}
	
	private int convertRatio(double val) {
		// Adding 0.5 before truncation rounds positive results to the nearest integer, so 15 *
		// 0.75 = 11.25 becomes 11. Negative results, like the bottom margin, truncate toward zero.
		return (int) ((ratio * val) + 0.5);
	}
}
