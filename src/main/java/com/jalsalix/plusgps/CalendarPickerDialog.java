/*
 * A dialog that lets the user pick one day between two timestamps from a single-column picker
 * list. setup must be called before the dialog is shown: it stores the range, labels and listener,
 * builds one CalendarDates per day, and works out which row starts selected. Accept dismisses the
 * dialog and cancel cancels it. onDismiss then reports either the selected row's time or a
 * cancellation to the OnSelectedDate listener, chosen by the flags that onCancel and onDismiss
 * set.
 */
package com.jalsalix.plusgps;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.jalsalix.plusgps.gui.NikePlusPickerList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarPickerDialog extends DialogFragment {
	private Context mContext;

	private long startDate;
	private long endDate;
	private long selectedDate;
	private String dateFormat;
	private NikePlusPickerList<CalendarDates> calDates;
	private CalendarDates[] dates;
	private OnSelectedDate onSelectedDate;
	private SimpleDateFormat simpleDateFormat;
	private int startingPosition;
	private String title;
	private String cancel;
	private String accept;
	private boolean cancelled;
	private boolean doneCalled;
	/**
	 * One day in milliseconds, 86,400,000, which still fits in int before it is widened to long.
	 */
	private long DAY = 86400 * 1000;

	public void setup(Context context, long startDate, long endDate, long selectedDate, String dateFormat, OnSelectedDate onSelectedDate, String title, String cancel, String accept) {
		mContext = context;
		this.startDate = startDate;
		this.endDate = endDate;
		this.selectedDate = selectedDate;
		this.dateFormat = dateFormat;
		this.onSelectedDate = onSelectedDate;
		this.title = title;
		// A null format leaves simpleDateFormat null, but CalendarDates.toString formats with it,
		// so a format is needed before rows are labelled.
		if (this.dateFormat != null) simpleDateFormat = new SimpleDateFormat(this.dateFormat);
		// Whole days since the epoch are compared by integer division, so index 0 is the start
		// day. Example: start on day 100 and selected on day 103 gives row 3.
		startingPosition = (int) Math.abs(this.startDate / this.DAY - this.selectedDate / this.DAY);
		this.cancel = cancel;
		this.accept = accept;
		initDates();
	}

	private void initDates() {
		if (this.startDate > this.endDate) {
			createDates(this.endDate, 1);
		} else {
			createDates(this.endDate, -1);
		}

	}

	public void createDates(long startDate2, int increment) {
		// Both range ends count. Example: days 100 to 104 give 5 entries. Filling runs from the
		// last index down, starting at endDate: with increment -1, index 4 holds day 104 and index
		// 0 holds day 100. Either way index 0 is startDate's day. Each entry has endDate's time of
		// day.
		int runningTotal = (int) Math.abs(this.startDate / this.DAY - this.endDate / this.DAY) + 1;
		this.dates = new CalendarDates[runningTotal];
		for (int i = dates.length - 1; i > -1; i--) {
			this.dates[i] = new CalendarDates(startDate2);
			// set the dates for the next value
			startDate2 += this.DAY * increment;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated with its activity, the picker has no context, dates or listener from setup,
		// so it closes instead of being shown again.
		if (mContext == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// The inflater comes from the context passed to setup, which is why onCreate closes the
		// picker when that context is missing.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View gridview = inflater.inflate(R.layout.nike_plus_picker_one_column_layout , null, false);

		final View dataPickerView = gridview.findViewById(R.id.nike_plus_picker_single_column);

		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(gridview);
		dialog.setTitle(this.title);
	
		// The picker gets the dates built in setup and opens at startingPosition.
		calDates = new NikePlusPickerList<CalendarDates>(mContext, dataPickerView, dates, null, null, 220 , startingPosition, CalendarDates.class);
		
		Button cancelButton = (Button) gridview.findViewById(R.id.cancel);
		cancelButton.setText(cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog cancel runs the cancel listener before dismissing, so onCancel sets
				// cancelled before onDismiss reads it.
				dialog.cancel();
			}
		});
		Button acceptButton = (Button) gridview.findViewById(R.id.accept);
		acceptButton.setText(accept);
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The first dismiss that is not a cancel reports the selected row's time and sets
		// doneCalled. Any later dismiss, or any dismiss after a cancel, calls canceled instead.
		if (cancelled || doneCalled) {
			this.onSelectedDate.canceled();
		} else {
			doneCalled = true;
			this.onSelectedDate.selectedDate(calDates.getItemSelected().time);
		}
		
	}



	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelled = true;
	}

	/**
	 * An inner class, so toString can use the enclosing dialog's simpleDateFormat. The label is
	 * formatted once and then cached.
	 */
	public class CalendarDates {
		private long time;
		private String simpleDate;

		private CalendarDates(long time) {
			this.time = time;
		}

		@Override
		public String toString() {
			if (this.simpleDate == null) {
				simpleDate = simpleDateFormat.format(new Date(time));
			}
			return this.simpleDate;
		}
	}	
	
	/**
	 * Each onDismiss calls exactly one of these two methods.
	 */
	public interface OnSelectedDate {
		void selectedDate(long time);
		void canceled();
	}
	
}
