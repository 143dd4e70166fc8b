/*
 * A vertical LinearLayout that makes its GroupButton children act as a single-choice group, keyed
 * by each button's check value. init() must run after the children exist, because it registers the
 * group as the click listener of each child present at that moment. A click goes through onClick,
 * which unchecks every checkable child, checks the clicked one, stores its value and tells the
 * listener. setSelectedItem does the same checking from code but does not notify.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A class for keeping track of selectable GroupButtons
 * usage:
 * <LinearLayout>
 * <GroupButton check_value="2"> ... </GroupButton>
 * <GroupButton check_value="3"> ... </GroupButton>
 * <GroupButton check_value="4"> ... </GroupButton>
 * </LinearLayout>
 * 
 * In the OnResume(), use "this.selectedItem = ..." to set the 
 * inital selected value.
 * Implement and use OnChangedListener
 */

public class OptionGroup extends LinearLayout implements
		View.OnClickListener {
	private String selectedItem;

	private OnChangedListener onChangedListener;

	public OptionGroup(Context context) {
		super(context);
	}

	public OptionGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Every child is cast to GroupButton, so any other child type throws ClassCastException here
	 * and in the other loops.
	 */
	public void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		for (int i=0; i<this.getChildCount(); i++)
			((GroupButton)this.getChildAt(i)).setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View view) {
		if (view instanceof GroupButton) {
			GroupButton groupButton = (GroupButton)view;
			for (int i=0; i<this.getChildCount(); i++){
				GroupButton gpv = (GroupButton)this.getChildAt(i);
				if (gpv.isCheckable()) gpv.setChecked(false);
			}
			// A non-checkable button still clears the others, but selectedItem and the listener
			// are left unchanged.
			if(groupButton.isCheckable()) {
				groupButton.setChecked(true);
				selectedItem = groupButton.getCheckValue();
				if (onChangedListener != null)
					onChangedListener.onChanged(selectedItem);
			}
			
		}
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	/**
	 * The value must be non-null because equals is called on it; if check values are duplicated,
	 * every matching button ends up checked.
	 */
	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
		for (int i=0; i<this.getChildCount(); i++){
			GroupButton gpv = (GroupButton)this.getChildAt(i);
			if (gpv.isCheckable()) {
				gpv.setChecked(selectedItem.equals(gpv.getCheckValue()));
			}
		}
	}
	
	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}
	
	public interface OnChangedListener {
		public void onChanged(String selectedItem);
	}
}
