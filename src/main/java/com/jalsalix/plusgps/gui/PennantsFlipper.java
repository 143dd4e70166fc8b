/*
 * A horizontal strip of equal-width items that snaps to one item at a time, scaling the selected
 * item in and the previous one out. setViews fills the container and pads both ends so that each
 * item can be centred. It also installs a touch listener: a fling moves the selection by one, and
 * any other release snaps to the nearest item. Both paths update oldSelectedRecord and
 * selectedRecord before calling doAnimations, which notifies the listener. That listener must be
 * set before setViews, because setViews always triggers a notification.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

import java.util.List;

public class PennantsFlipper extends LinearLayout{
	private Animation scaleIn;
	private Animation scaleOut;
	private Animation initialScaleOut;
	
	ObservableHorizontalScroll recordsPager;
	private LinearLayout recordsContainer;
	private List<View> recordItems;
	int selectedRecord = 0;
	int oldSelectedRecord = 0;
	int unitDimension;
	private View v;
	
	private OnItemSelectedListener onItemSelectedListener = null;
	
	GestureDetector gestureDetector;
	private int screenWidth;
	
	private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
        
	public static final String SWIPE_TO_RIGHT = "right";
	public static final String SWIPE_TO_LEFT = "left";
	
	static final String TAG = PennantsFlipper.class.getSimpleName();
	
	public PennantsFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.records_pennants_flipper, this);
				
		recordsPager = (ObservableHorizontalScroll)findViewById(R.id.records_pager);
		recordsContainer = (LinearLayout)findViewById(R.id.records_layout);
		scaleIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
		scaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
		initialScaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
		
		this.screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.PennantsFlipper);
		// The item_width attribute, or the default pennant width, is the step size for every
		// scroll and snap calculation.
		unitDimension = (int)styledAttrs.getDimension(R.styleable.PennantsFlipper_item_width, getResources().getDimension(R.dimen.activity_records_pennant_width));
		styledAttrs.recycle();
		
		// A 3 ms animation with fill-after makes every item except the first appear scaled out
		// almost at once, and stay that way.
		initialScaleOut.setDuration(3);
		initialScaleOut.setFillEnabled(true);
		initialScaleOut.setFillAfter(true);
		
        // Fill-after keeps each item at its end scale until another animation replaces it.
        scaleIn.setFillEnabled(true);
        scaleIn.setFillAfter(true);
        
        scaleOut.setFillEnabled(true);
        scaleOut.setFillAfter(true);
	}

	/**
	 * This adds the passed Views to this Flipper and prepares it to respond to the user
	 * @param items The items to add to this Flipper
	 */
	public void setViews(List<View> items){
		// For example, with a screen 1080 px wide and items 300 px wide, each side gets 540 − 150
		// = 390 px of padding, so a scroll of i*300 centres item i.
		int paddingSize = (screenWidth/2)-(unitDimension/2);
		recordsContainer.setPadding(paddingSize, 0, paddingSize, 0);
		
		this.recordItems = items;
		this.recordsContainer.removeAllViews();
		
		View view;
		for(int i = 0;i<recordItems.size();i++){
			view = recordItems.get(i);
			recordsContainer.addView(view);
			if(i > 0){
				view.startAnimation(initialScaleOut);
			}
		}
		gestureDetector = new GestureDetector(new RecordsGestureDetector());
		recordsPager.setOnTouchListener(new OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Flings are handled first; if the detector does not consume the event, an up or
				// cancel still snaps.
				if(gestureDetector.onTouchEvent(event)){
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					
					int scrollX = recordsPager.getScrollX(); //Amount of pixels the layout has scrolled
					
					oldSelectedRecord = selectedRecord;
					
					// Rounds the scroll to the nearest item: with unitDimension 300, scrollX 449
					// gives 599/300 = 1, and scrollX 451 gives 601/300 = 2.
					selectedRecord = (scrollX+(unitDimension/2))/unitDimension;
					
					int selectedScroll = (selectedRecord * unitDimension);
					
					recordsPager.smoothScrollTo(selectedScroll, 0);
					
					
					Log.w(TAG, "SELECTED RECORD "+selectedRecord);
					
					doAnimations();
					
					return true;
				}else{
					
					return false;
				}
			}
		});
		recordsPager.setAlwaysDrawnWithCacheEnabled(true);
		
		// Starting from −1 guarantees a change, so item 0 scales in and the listener receives
		// index 0 with direction "right".
		oldSelectedRecord = -1;
		selectedRecord = 0;
		recordsPager.scrollTo(0, 0);
		
		
		doAnimations();
	}
	
	/**
	 * This method handles all the animations necessary to create a 'page scrolling' effect
	 */
	final void doAnimations(){
		Log.w(TAG, "OLD SELECTED RECORD "+oldSelectedRecord +" SELECTED RECORD "+selectedRecord);
		// If the index has not changed, neither the listener nor any animation runs.
		if(oldSelectedRecord != selectedRecord){
			String swipeDirection = oldSelectedRecord < selectedRecord ? SWIPE_TO_RIGHT : SWIPE_TO_LEFT;
			onItemSelectedListener.itemSelected(selectedRecord, swipeDirection);
			// Only the new and the previous items animate; the rest keep their filled scale.
			for(int i =0;i < recordsContainer.getChildCount(); i++){
				v = recordsContainer.getChildAt(i);
				if(i == selectedRecord && scaleIn != null){
					v.startAnimation(scaleIn);
				}else if(scaleOut != null){
					if(i == oldSelectedRecord){
						v.startAnimation(scaleOut);
					}
				}
			}
		}
	}
	
	/**
	 * @param listener the listener to set
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
		this.onItemSelectedListener = listener;
	}
	
	public int getSelectedItem(){
		return selectedRecord;
	}
	
	/**
	 * Every touch event passes through this detector; it handles only flings, which move the
	 * selection by exactly one item.
	 */
	class RecordsGestureDetector extends GestureDetector.SimpleOnGestureListener{
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        boolean handled = false;
	        try {
	        	Log.w(TAG, "FLIPPER "+(e1.getX() - e2.getX()) + " / "+SWIPE_MIN_DISTANCE +" |||||| " + Math.abs(velocityX)+" / "+SWIPE_THRESHOLD_VELOCITY);
	        	// A fling that fails both thresholds leaves the index unchanged, yet it still
	        	// scrolls back to the current item and consumes the event.
	        	oldSelectedRecord = selectedRecord;
		    	
	            // If the finger moves left by more than 5 px at above 300 px/s, the selection
	            // advances. For example, from index 2 of 4 it goes to 3, and it stays at 3 at the
	            // end.
	            if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                //right to left swipe
	            	selectedRecord = selectedRecord < recordItems.size()-1 ? selectedRecord+1 : recordItems.size()-1;
	            	            	
	            } else  if ((e2.getX()-e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	//left to right swipe
	            	selectedRecord = selectedRecord > 0 ? selectedRecord-1 : 0;
	            }
	            recordsPager.smoothScrollTo(selectedRecord * unitDimension, 0);
	            Log.w(TAG, "GOING FROM MY GESTURE DETECTOR");
	            doAnimations();
	            handled = true;
	        } catch (Exception e) {
	        	Log.w(TAG, "There was an error processing the Fling event:" + e.getMessage());
	        }
	        return handled;
	    }
		
	}
	
	/**
	 * This interface should be implemented by Classes tha wish to listen to an item selection from the PennantsFlipper
	 */
	public static interface OnItemSelectedListener{
		/**
		 * 
		 * @param selectedItem The number of the item that has been selected
		 */
		public void itemSelected(int selectedItem, String swipeDirection);
	}
}
