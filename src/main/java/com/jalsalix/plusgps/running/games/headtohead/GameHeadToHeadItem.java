/*
 * Shows one comparison row with an icon, a title, the two players' values side by side and a win
 * marker on the higher side. The icon and title come from XML attributes when the view is
 * inflated. Callers fill the values through update, or through the protected setters when a
 * subclass formats its own values.
 */
package com.jalsalix.plusgps.running.games.headtohead;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

public class GameHeadToHeadItem extends RelativeLayout {
	
	
	
	protected TextView title;
	protected ImageView icon;
	
	protected TextView myValue;
	protected TextView opponentValue;
	
	protected ImageView myWinIcon;
	protected ImageView opponentWinIcon;

	public GameHeadToHeadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.game_head_to_head_item, this);
		icon = (ImageView) findViewById(R.id.game_h2hitem_icon);
		title = (TextView) findViewById(R.id.game_h2hitem_title);
		myValue = (TextView) findViewById(R.id.game_h2hitem_myValue);
		opponentValue = (TextView) findViewById(R.id.game_h2hitem_opponentValue);
		myWinIcon = (ImageView) findViewById(R.id.game_h2hitem_myWinIcon);
		opponentWinIcon = (ImageView) findViewById(R.id.game_h2hitem_opponentWinIcon);
		
		// Index 0 of the styleable is read as the icon and index 1 as the title. A missing title
		// attribute gives id 0, and getString then throws Resources.NotFoundException.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GameHeadToHeadItem);
		int iconId = a.getResourceId(0, 0);
		icon.setImageResource(iconId);
		int titleId =  a.getResourceId(1, 0);
		title.setText(getResources().getString(titleId));
		a.recycle();
	}
	
	
	public void update(UnitValue mine, UnitValue others, ValueUtil valueUtil, Unit unit) {
		UnitValue mine2Unit = new UnitValue(unit, mine.convertTo(unit));
		setMyValue(valueUtil.format(mine2Unit, true, 2, false));
		UnitValue other2Unit = new UnitValue(unit, others.convertTo(unit));
		setOpponentValue(valueUtil.format(other2Unit, true, 2, false));
		setWinner(mine2Unit.value, other2Unit.value);
	}
	
	protected void setMyValue(String value) {
		myValue.setText(value);
	}
	
	protected void setOpponentValue(String value) {
		opponentValue.setText(value);
	}

	/**
	 * Both markers are hidden first, so a tie, including 0 against 0, shows no winner and no
	 * marker is left over from an earlier update.
	 */
	protected void setWinner(float mine, float other) {
		myWinIcon.setVisibility(View.GONE);
		opponentWinIcon.setVisibility(View.GONE);
		if (other > mine) {
			opponentWinIcon.setVisibility(View.VISIBLE);
		} else if(mine > other) {
			myWinIcon.setVisibility(View.VISIBLE);
		}
	}
	
}
