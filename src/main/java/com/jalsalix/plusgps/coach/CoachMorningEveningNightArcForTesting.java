/*
 * Tester screen that reads a start and end date from six text fields, asks CoachProvider for three
 * time-of-run percentages over that range and draws them in the arc layout. runSetup checks the
 * fields in order and stops with a toast at the first one that is not an integer. onPostResume and
 * reset put the arc back to the default 0.25, 0.5 and 0.75.
 */
package com.jalsalix.plusgps.coach;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.running.activity.RoboSpiceActivity;

import java.util.Calendar;

public class CoachMorningEveningNightArcForTesting extends RoboSpiceActivity
{
	private CoachProvider coachProvider;

	private CoachRunPercentLayout coachRunPercentLayout;

	private EditText[] startText;

	private EditText[] endText;

	private Calendar start;

	private Calendar end;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		coachProvider = CoachProvider.getInstance(this);
		setContentView(R.layout.coach_morning_evening_night_arc_for_testers);
		coachRunPercentLayout = (CoachRunPercentLayout)findViewById(R.id.arc_layout);
		startText = new EditText[] {(EditText)findViewById(R.id.start_year),(EditText)findViewById(R.id.start_month),(EditText)findViewById(R.id.start_day)};
		endText = new EditText[] {(EditText)findViewById(R.id.end_year),(EditText)findViewById(R.id.end_month),(EditText)findViewById(R.id.end_day)};

	}

	protected void onPostResume()
	{
		super.onPostResume();
		coachRunPercentLayout.setup(.25f,.5f,.75f);
	}

	public void runSetup(View v)
	{
		boolean isNum = isNum(findViewById(R.id.start_year));
		if(!isNum)
		{
			Toast.makeText(this, "invalid, start year", Toast.LENGTH_LONG).show();
			return;
		}
		isNum = isNum(findViewById(R.id.start_month));
		if(!isNum)
		{
			Toast.makeText(this, "invalid, start month", Toast.LENGTH_LONG).show();
			return;
		}
		isNum = isNum(findViewById(R.id.start_day));
		if(!isNum)
		{
			Toast.makeText(this, "invalid start day", Toast.LENGTH_LONG).show();
			return;
		}
		isNum = isNum(findViewById(R.id.end_year));
		if(!isNum)
		{
			Toast.makeText(this, "invalid end year", Toast.LENGTH_LONG).show();
			return;
		}
		isNum = isNum(findViewById(R.id.end_month));
		if(!isNum)
		{
			Toast.makeText(this, "invalid end month", Toast.LENGTH_LONG).show();
			return;
		}
		isNum = isNum(findViewById(R.id.end_day));
		if(!isNum)
		{
			Toast.makeText(this, "invalid end day", Toast.LENGTH_LONG).show();
			return;
		}

		start = Calendar.getInstance();
		// Calendar months are zero-based, so an entry of 3 becomes index 2, March; set() leaves
		// the time of day at the moment getInstance ran.
		start.set(getNum(startText[0].getText().toString()),getNum(startText[1].getText().toString()) - 1,getNum(startText[2].getText().toString()));
		start.setTimeZone(Calendar.getInstance().getTimeZone());
		end = Calendar.getInstance();
		end.set(getNum(endText[0].getText().toString()),getNum(endText[1].getText().toString()) - 1,getNum(endText[2].getText().toString()));
		end.setTimeZone(Calendar.getInstance().getTimeZone());
		float[] percents = coachProvider.getTimeOfRunPercentages(start,end);
		// The arc changes only when exactly three values come back; otherwise it keeps its
		// previous state.
		if((percents != null) && (percents.length == 3))
		{
			coachRunPercentLayout.setup(percents[0],percents[1],percents[2]);
		}
	}

	/**
	 * Valid means Integer.parseInt accepts the text, so empty text fails while negative numbers
	 * such as "-5" pass.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private boolean isNum(View v)
	{
		String text = ((EditText)v).getText().toString();
		boolean isNum = false;
		try
		{
			Integer.parseInt(text);
			isNum = true;
		}
		catch(NumberFormatException nfe)
		{
		}
		return isNum;
	}
	
	/**
	 * Returns 0 when parsing fails; runSetup calls it only after isNum has passed for every field,
	 * so that fallback is not reached there.
	 */
	private int getNum(String text)
	{
		int num = 0;

		try
		{
			num = Integer.parseInt(text);
		}
		catch(NumberFormatException nfe)
		{
		}
		return num;
	}
	
	
	/**
	 * Restores the default arc only when all six fields are empty; if any field has text it
	 * returns early and changes nothing.
	 */
	public void reset(View v)
	{
		View[] views = new View[] {findViewById(R.id.start_year),findViewById(R.id.start_month),findViewById(R.id.start_day),findViewById(R.id.end_day),findViewById(R.id.end_month),findViewById(R.id.end_year)};
		for(View view : views)
		{
			String text = ((EditText)view).getText().toString();
			if(!text.isEmpty())
			{
				return;
			}

		}
		coachRunPercentLayout.setup(.25f,.5f,.75f);
	}
}
