package com.jalsalix.plusgps.coach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalix.plusgps.ActivityListActivity;
import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.gui.graph.line.LineGraphContentView;
import com.jalsalix.plusgps.gui.graph.line.LineGraphPoint;
import com.jalsalix.plusgps.gui.graph.line.LineGraphSeries;
import com.jalsalix.plusgps.gui.graph.line.LineGraphSeriesMembers;
import com.jalsalix.plusgps.gui.graph.line.LineGraphSeriesSection;
import com.jalsalix.plusgps.gui.graph.line.LineGraphStyle;
import com.jalsalix.plusgps.gui.graph.line.LineGraphView;
import com.jalsalix.plusgps.gui.graph.line.LineGraphYLabel;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CoachLineGraphActivity extends NikePlusActivity implements LineGraphContentView.IconClickListener
{
	private static final String TAG = "CoachLineGraphActivity";

	/**
	 * View that draws the actual graph
	 */
	LineGraphView lineGraphView;

	/**
	 * View that draw the graph's y axis labels
	 */
	LineGraphYLabel lineGraphLabel;

	/**
	 * Progress dialog displayed to the user while the program is being loaded.
	 */
	protected ProgressDialog loadingDialog;

	/**
	 * List of strings holding the str labels for the graph
	 */
	String[] xAxisLabels;

	/**
	 * Holds the series constructed from the two line graph series (target and actual) 
	 */
	LineGraphSeriesMembers lineGraphSeriesMembers = new LineGraphSeriesMembers();
	
	/**
	 * Provider to handle saving and creating profile info. 
	 */
	private ProfileDao profileDao;

	/**
	 * Provider to handle all db access specific to coach
	 */
	private CoachProvider coachProvider;

	/**
	 * Provider to handle retrieval of run data from the db
	 */
	private DataBaseRunProvider dataBaseRunProvider;
	
	/**
	 * Holds the user's selected distance unit
	 */
	String unit;
	
	/**
	 * Holds the user's selected long name for distance unit
	 */
	String longUnit;
	
	/**
	 * Flag to hold whether the user has the distance unit set to miles
	 */
	boolean isImperial;
	
	/**
	 * The maximum value for the Y axis
	 */
	float maxY;
	
	/**
	 * The number of workouts in the first week of the phase... used to offset
	 * the start of the graph
	 */
	private int firstWeekWorkouts;
	
	/**
	 * Id of the program to graph
	 */
	private String programId;

	/**
	 * Sets up providers, units and the loading dialog. The layout is not set here; it is inflated
	 * in onResume once the program data has arrived.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		profileDao = ProfileDao.getInstance(this);
		coachProvider = CoachProvider.getInstance(this);
		dataBaseRunProvider = DataBaseRunProvider.getInstance(this);

		// get intent extras, retrieve program id
		Bundle intentExtras = getIntent().getExtras();
		if(intentExtras != null)
		{
			// programId stays null when the activity is started without extras.
			programId = intentExtras.getString("programId");
		}
		
		// Only miles count as imperial. Any other distance unit uses the kilometre labels.
		isImperial = profileDao.getDistanceUnit() == Unit.mi;
		
		unit = isImperial ? getString(R.string.units_mi_short) : getString(R.string.units_km_short);
		longUnit = isImperial ? getString(R.string.units_mi) : getString(R.string.units_km);
		
		// The dialog covers the screen until onResume's callback either fills the graph or fails.
		showLoadingDialog();
		
		getActionBar().hide();

	}

	protected void onResume()
	{
		// Runs on every resume, so the program is fetched again and the graph is rebuilt each
		// time.
		super.onResume();
		
		// grab current program from cache
		coachProvider.getProgramFromCacheByIdAsync(programId, new ResultListener<ProgramEntity>()
		{
			@Override
			public void onResponse(ProgramEntity program, HitType hitType)
			{
				// get an array of formatted string labels + build graph series list
				xAxisLabels = buildXAxisLabels(program);
				// Must run after buildXAxisLabels, because both series builders read
				// firstWeekWorkouts, which that method sets.
				buildGraphSeriesList(program);

				// determine the ceiling of the graph, based on the greatest distance value for either set of graph points.
				maxY = getMaxY(lineGraphSeriesMembers);

				// update view on main thread w/data
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Each resume inflates the layout again, replacing the previous graph
						// views.
						setContentView(R.layout.coach_line_graph);

						// create graph view, set data
						lineGraphView = (LineGraphView)findViewById(R.id.coach_line_graph_view);
						lineGraphView.addSeries(lineGraphSeriesMembers, xAxisLabels, unit, maxY);
						lineGraphView.setIconClickListener(CoachLineGraphActivity.this);

						// create graph y axis label view, set data
						lineGraphLabel = (LineGraphYLabel)findViewById(R.id.coach_line_graph_label);
						// The label view gets 1 instead of a zero maximum, which happens when
						// every point is 0. The graph view gets the raw maxY.
						lineGraphLabel.addSeries(lineGraphSeriesMembers, xAxisLabels, unit, maxY == 0.0f ? 1.0f : maxY);

						hideLoadingDialog();
					}
				});
			}

			@Override
			public void onFailure(Exception e)
			{
				// On failure only the dialog is hidden, and no layout is set.
				hideLoadingDialog();
			}
		});


	}

	/**
	 * Create the labels (strings) for the x axis 
	 * @return - the str'd labels for the x axis
	 */
	final String[] buildXAxisLabels(ProgramEntity program)
	{
		// get phase 1 start date
		Calendar firstPhaseStartDate = program.getStartDate();
		// Builds one "month/day" label per day, starting from the padded start of the first week.
		// The array holds the day difference plus the lead-up days plus one. For example, a
		// difference of 13 with 2 lead-up days gives 16 labels. Calendar.MONTH is zero-based,
		// hence the +1 when formatting.
		int xAxisIntervalCount = CalendarHelper.daysDifference(firstPhaseStartDate, program.getEndDate());

		// determine how many runs are scheduled for the first week of the program
		int firstWeekIntervalLength = program.getPhaseByDate(
				firstPhaseStartDate).
				getWorkoutCount() % 7;
		// A remainder of 0 means a full week, so 7 is used. For example, 26 workouts gives 26 % 7
		// = 5, leaving 2 empty lead-up days. 28 workouts gives 7 and no lead-up days.
		firstWeekWorkouts = (firstWeekIntervalLength == 0) ? 7 : firstWeekIntervalLength;

		// get a calendar initialized to when we start the label build
		Calendar targetLabelCalendar = (Calendar) firstPhaseStartDate.clone();

		// for the first week, we need to include labels for the empty lead up days
		int startWeekIdx = 7 - firstWeekWorkouts;

		// create the array to hold the labels for the x axis
		String[] xAxisLabels = new String[xAxisIntervalCount + startWeekIdx + 1];

		// start the labels at the beginning of the first week by sliding our start date back
		targetLabelCalendar.add(Calendar.DATE, -1 * startWeekIdx);

		// iterate over the number of x-axis labels required and populate the array
		for(int count = 0; count < xAxisIntervalCount + startWeekIdx + 1; count++)
		{
			// grab day of month for the label
			String day = String.valueOf(targetLabelCalendar.get(Calendar.DAY_OF_MONTH));

			// we have our month and day number, now plug into a string resource for i18n purposes
			xAxisLabels[count] = getString(R.string.coach_line_graph_series_x_axis_date, String.valueOf(targetLabelCalendar.get(Calendar.MONTH) + 1), day);

			// increment the day for the next pass
			targetLabelCalendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		// The array is logged only in debuggable builds.
		if(xAxisLabels != null && ((NikePlusGPSApplication)getApplication()).isDebuggable())
		{
			Log.d(TAG, "xAxisLabels" + Arrays.toString(xAxisLabels));
		}

		return xAxisLabels;
	}

	final void buildGraphSeriesList(ProgramEntity program)
	{
		// get a list of the phases, build the resource string to be included with the section where user is currently active
		List<LineGraphSeriesSection> sectionList = buildGraphSeriesSectionList(program);
		buildTargetLineGraphSeries(program, sectionList, profileDao.getDistanceUnit());
		buildActualLineGraphSeries(program, sectionList, profileDao.getDistanceUnit());
	}
	
	/**
	 * Builds series member 1 from the actual distances. It is padded in front with the same
	 * lead-up days as the labels so the points line up with them.
	 */
	private void buildActualLineGraphSeries(ProgramEntity program, List<LineGraphSeriesSection> sectionList, Unit preferredUnit)
	{
		LineGraphStyle actualLineGraphStyle = new LineGraphStyle(getResources().getColor(R.color.coach_actual_line_color), 3, LineGraphStyle.GraphVertexStyle.BITMAP);

		// create a list of points that represent the actual runs for each day of the user's program
		List<LineGraphPoint> actualLineGraphPointList = new ArrayList<LineGraphPoint>();

		// get actual data for the entire cycle
		List<Float> actualRunDataArrayList = coachProvider.getAllActualRunDistances(program);
		
		// payload will represent graph pt for actual run for that calendar day			
		LineGraphPoint actualRunPoint = null;
		
		// This must equal startWeekIdx in buildXAxisLabels; both derive from firstWeekWorkouts.
		int days = 7 - firstWeekWorkouts;
		// X positions are 1-based. They advance once per point, lead-up points included.
		int xIndex = 1;
		
		// populate list
		for(int daysIndex = 0; daysIndex < (actualRunDataArrayList.size() + days); daysIndex++)
		{
			// first iterate thru pre phase days and use default empty point
			if(daysIndex < days)
			{
				// Lead-up points are hidden and carry a 0 date.
				actualRunPoint = new LineGraphPoint(xIndex, 0.0f, 0L, LineGraphPoint.GraphEdgeStyle.DONTDRAW);
			}
			// have loaded all the current phase data, no more will show
			else if(daysIndex > (program.getTodaysWorkoutIndex() + days))
			{
				// Days after today's workout index are hidden, because no actual run can exist for
				// them yet.
				actualRunPoint = new LineGraphPoint(xIndex, 0.0f, LineGraphPoint.GraphEdgeStyle.DONTDRAW);
			}
			else
			{
				// The point's date is the program start plus the days since start. iconClicked
				// later receives this value.
				Calendar pointDate = (Calendar) program.getStartDate().clone();
				pointDate.add(Calendar.DATE, daysIndex - days);
				
				// first day of cycle
				if((daysIndex - days) == 0)
				{
					// The first program day opens the line with a START edge.
					actualRunPoint = new LineGraphPoint(xIndex, getLocalizedDistanceValue(actualRunDataArrayList.get(daysIndex - days), preferredUnit), pointDate.getTimeInMillis(), LineGraphPoint.GraphEdgeStyle.START);
				}
				// all other days in the cycle
				else
				{
					actualRunPoint = new LineGraphPoint(xIndex, getLocalizedDistanceValue(actualRunDataArrayList.get(daysIndex - days), preferredUnit), pointDate.getTimeInMillis());
				}
			}	
			actualLineGraphPointList.add(actualRunPoint);		

			// used for x axis pt placement
			xIndex++;
		}
		
		LineGraphSeries actualLineGraphSeries = new LineGraphSeries(sectionList, actualLineGraphPointList, actualLineGraphStyle, this);
		// Index 1 holds the actual series and index 0 the target series. getMaxY scans both.
		lineGraphSeriesMembers.setMember(1, actualLineGraphSeries);
		
		if(((NikePlusGPSApplication) getApplication()).isDebuggable())
		{
			Log.d(TAG, "actualLineGraphPointList" + Arrays.toString(actualLineGraphPointList.toArray()));
		}
	}
	
	/**
	 * Builds series member 0 from the program's target distances, padded the same way as the
	 * actual series.
	 */
	private void buildTargetLineGraphSeries(ProgramEntity program, List<LineGraphSeriesSection> sectionList, Unit preferredUnit)
	{
		LineGraphStyle targetLineGraphStyle = new LineGraphStyle(getResources().getColor(R.color.coach_target_line_color), 3, LineGraphStyle.GraphVertexStyle.CIRCLE);

		// create a list of points that represent the target runs for each day of the user's program
		List<LineGraphPoint> targetLineGraphPointList = new ArrayList<LineGraphPoint>();

		// get target data for the entire cycle
		List<Float> targetRunDataArrayList = program.getAllTargetRunDistances();

		LineGraphPoint targetRunPoint = null;

		int days = 7 - firstWeekWorkouts;
		int xIndex = 1;
		
		// populate list
		for(int daysIndex = 0; daysIndex < (targetRunDataArrayList.size() + days); daysIndex++)
		{
			// insert default
			if(daysIndex < days)
			{
				targetRunPoint = new LineGraphPoint(xIndex, 0.0f, LineGraphPoint.GraphEdgeStyle.DONTDRAW);
			}
			// insert start point
			else if(daysIndex == days)
			{
				// The first program day is always START, even if it lies after today's workout
				// index.
				targetRunPoint = new LineGraphPoint(xIndex, getLocalizedDistanceValue(targetRunDataArrayList.get(daysIndex - days), preferredUnit), LineGraphPoint.GraphEdgeStyle.START);
			}
			// for future data, display as dotted lines
			else if(daysIndex > (program.getTodaysWorkoutIndex() + days))
			{
				// Target days after today's workout index are drawn dotted but keep their
				// distance.
				targetRunPoint = new LineGraphPoint(xIndex, getLocalizedDistanceValue(targetRunDataArrayList.get(daysIndex - days), preferredUnit), LineGraphPoint.GraphEdgeStyle.DOTTED);
			}
			else
			{
				targetRunPoint = new LineGraphPoint(xIndex, getLocalizedDistanceValue(targetRunDataArrayList.get(daysIndex - days), preferredUnit));
			}
			targetLineGraphPointList.add(targetRunPoint);
			
			// used for x axis pt placement
			xIndex++;
		
		}
		
		LineGraphSeries targetLineGraphSeries = new LineGraphSeries(sectionList, targetLineGraphPointList, targetLineGraphStyle, this);
		lineGraphSeriesMembers.setMember(0, targetLineGraphSeries);
		
		if(targetLineGraphPointList != null && ((NikePlusGPSApplication) getApplication()).isDebuggable())
		{
			Log.d(TAG, "targetLineGraphPointList" + Arrays.toString(targetLineGraphPointList.toArray()));
		}
	}
	
	/**
	 * Build the list of program phases; can be used to segment the line graph 
	 */
	private List<LineGraphSeriesSection> buildGraphSeriesSectionList(ProgramEntity program)
	{
		// Each phase takes one 7-day section with 1-based day bounds. For example, the third phase
		// covers days 15 to 21 and is labelled week 3.
		int daysCountCycle = 1;
		int weekCounterCycle = 1;

		List<LineGraphSeriesSection> sectionList = new ArrayList<LineGraphSeriesSection>();

		// A null program or null phase list yields an empty section list.
		if(program != null && program.getPhases() != null)
		{
			for(PhaseEntity phase : program.getPhases())
			{
				String myMiles = null;
				// only include the user's own distance once there is some
				if(phase.getDistanceSums()[1] > 0.0f)
				{
					// Index 1 of the distance sums is the user's distance and index 0 the
					// program's. Both are formatted from metres.
					myMiles = getString(R.string.coach_program_graph_my_miles, longUnit, Utils.formatNumberUnit(phase.getDistanceSums()[1], Unit.m, isImperial));
				}
				String programMiles = getString(R.string.coach_program_graph_program_miles, longUnit, Utils.formatNumberUnit(phase.getDistanceSums()[0], Unit.m, isImperial));
				LineGraphSeriesSection tempSection = new LineGraphSeriesSection(daysCountCycle, daysCountCycle + 6, 
						getString(R.string.coach_week_number_header, String.valueOf(weekCounterCycle)), 
						CoachProvider.getCoachString(getApplicationContext(), phase.getName()), 
						myMiles, programMiles, phase.isPhaseCurrent());
				sectionList.add(tempSection);
				
				// for every 7 days, increment the weekCounter... this is used for week count label
				weekCounterCycle++;
				daysCountCycle += 7;
			}
		}

		return sectionList;
	}
	
	/**
	 * Converts a distance in meters to the preferred unit
	 */
	private float getLocalizedDistanceValue(float distance, Unit preferredUnit)
	{
		// fetch the graph data in the user's preferred units.. 
		return UnitValue.convert(Unit.m, distance, preferredUnit);
	}

	/**
	 * Calculate the maximum y value for the graph
	 */
	protected float getMaxY(LineGraphSeriesMembers lineGraphSeriesMembers)
	{
		// Starting at 0 means negative values never raise the maximum, and no points at all yield
		// 0.
		float graphMaxY = 0.0f;

		// get all of the graph points, track the graph max
		for(LineGraphSeries currentSeries : lineGraphSeriesMembers.getMembers())
		{
			for(LineGraphPoint currentPoint : currentSeries.getGraphPoints())
			{
				graphMaxY = Math.max(graphMaxY, currentPoint.getY());
			}
		}

		return graphMaxY;
	}

	/**
	 *  Shows the progress for when the program is being loaded.
	 */
	protected void showLoadingDialog()
	{
		// No dialog is shown on a finishing activity.
		if(!isFinishing())
		{
			loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		}
	}

	/**
	 *  Hides the progress for when the program is being loaded.
	 */
	protected void hideLoadingDialog()
	{
		// The dialog is dismissed only if it exists, is showing, and the activity is not
		// finishing.
		if(!isFinishing() && (loadingDialog != null) && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void iconClicked(long dateInMillis)
	{
		// get a calendar initialized to the target time
		final Calendar targetDateCalendar = CalendarHelper.getCalendarFromMillis(dateInMillis);

		dataBaseRunProvider.getRunsByDate(new com.jalsalix.plusgps.dataprovider.ResultListener<Runs>()
		{

			@Override
			public void onResponse(Runs runs)
			{
				// only one run, show it
				if(runs.getRuns().size() == 1)
				{
					Intent intent = new Intent(CoachLineGraphActivity.this, ActivitySummary.class);
					intent.putExtra("run_id", runs.getRuns().get(0).getId());
					// The summary opened from the graph is told not to offer deletion.
					intent.putExtra("disable_delete_run", true);
					startActivity(intent);
				}
				// more than one run, show list
				else if(runs.getRuns().size() > 1)
				{
					Intent intent = new Intent(CoachLineGraphActivity.this, ActivityListActivity.class);
					intent.putExtra("run_date", dateInMillis);
					startActivity(intent);
				}
			}

			// Failures are ignored; the tap simply has no effect.
			@Override
			public void onFailure(int reason)
			{
			}

		}, targetDateCalendar);
	}
}
