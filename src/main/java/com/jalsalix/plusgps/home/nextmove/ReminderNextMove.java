/*
 * A run-reminder card: the constructor inflates its layout, stores the month view, the preferences
 * wrapper and the context, then calls init. init binds the shared views, creates a
 * CalendarProvider and fills the text through updateNextMove. When the reminder preference is on
 * and the provider returns an event, updateNextMove shows that event's weekday and time; otherwise
 * it shows the "off" strings. The month title is set to the current month in every case. Both
 * refresh methods are empty, so updating the card means calling updateNextMove.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.calendar.CalendarProvider;
import com.jalsalix.plusgps.calendar.RunningEvent;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

import java.util.Calendar;
import java.util.Locale;

public class ReminderNextMove extends NextMoveItem  {
	
	public ReminderNextMove(Context context, String id) {
		super(context, id);
		
		inflate(context, R.layout.run_reminder_next_move, this);

		monthTitle = (TextView) findViewById(R.id.run_reminder_month);
		settings = SharedPreferencesWrapper.getInstance(context);
		this.context = context;
		// Must run last, since init calls updateNextMove, which reads monthTitle, settings and
		// context.
		init();
	}
	
	private Context context;
	protected TextView monthTitle;

	private CalendarProvider calendarProvider;
	
	private SharedPreferencesWrapper settings;

	/* (non-Javadoc)
	 * @see com.jalsalix.plusgps.home.nextmove.NextMoveItem#refresh(android.os.Bundle)
	 */
	@Override
	public void refresh(Bundle extras) {}

	/* (non-Javadoc)
	 * @see com.jalsalix.plusgps.home.nextmove.NextMoveItem#refresh()
	 */
	@Override
	public void refresh() {
	}
	
	/* (non-Javadoc)
	 * @see com.jalsalix.plusgps.home.nextmove.NextMoveItem#init()
	 */
	@Override
	protected void init() {
		super.init();
		
		calendarProvider = new CalendarProvider(getContext());
		updateNextMove();
	}
	
	public void updateNextMove() {
		RunningEvent callendarEvent = calendarProvider.getNextRunningEvent();

		if (settings.getUserHasRunReminderSet() == true && callendarEvent != null) {
			titleText.setText(R.string.settings_nextmove_runreminder_title_on);
			String timePattern = "h:mm a";
			// 12-hour devices get a pattern such as "7:05 PM"; 24-hour devices get the k:mm
			// pattern.
			if (android.text.format.DateFormat.is24HourFormat(context)) {
				timePattern = "k:mm";
			}
			String nextEvent = DateFormat.format("EEEE", callendarEvent.getStartTime()).toString();
			// Uppercased in the default locale, so the AM/PM marker appears in capitals.
			String nextEventTime = DateFormat.format(timePattern, callendarEvent.getStartTime()).toString().toUpperCase(Locale.getDefault());
			descriptionText.setText(getResources().getString(R.string.settings_nextmove_runreminder_description_on, nextEvent, nextEventTime));
		} else {
			titleText.setText(R.string.settings_nextmove_runreminder_title_off);
			descriptionText.setText(R.string.settings_nextmove_runreminder_description_off);
		}
		Calendar calendar = Calendar.getInstance();
		String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		// toUpperCase() without an argument also uses the default locale.
		monthTitle.setText(monthName.toUpperCase());
	}
}
