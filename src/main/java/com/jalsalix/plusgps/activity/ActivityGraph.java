/*
 * Turns a list of runs into a scrollable history graph. Runs are grouped into day entries with
 * summed distances, then into calendar months and years, and a rounded maximum sets one shared
 * distance scale. setList or onViewCreated triggers createItems, which fills the month and year
 * lists, the running day totals and farthestRunValue. buildCounter then writes the axis labels,
 * and buildGraphic hands the months to an adapter after a delay. The month views and the year
 * graph follow horizontal scrolling, and a selected run opens its summary screen.
 */
package com.jalsalix.plusgps.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.generic.NikePlusFragment;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.HorizontalScrollViewListener;
import com.jalsalix.plusgps.gui.ObservableHorizontalScroll;
import com.jalsalix.plusgps.model.DayRuns;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.plusgps.widget.HorizontalListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds the graph with a years worth of run data.
 */
public class ActivityGraph extends Fragment implements ActivityGraphUnit.ActivityUnitListener,
        NikePlusFragment, HorizontalScrollViewListener {
    private static final String TAG = ActivityGraph.class.getSimpleName();

    public static final String FRAGMENT_NAME = "ActivityGraph";

    private TrackManager trackManager;
    private ProfileDao profileDao;
    private View view;
    private LinearLayout activityMilesCounter;
    private YearGraphic activityYearGraph;
    private LinearLayout activityNoRuns;
    private Animation fadeIn;


    /**
     * Reversed copy of the list given to setList; it is null until setList runs and is never the
     * caller's own list.
     */
    private List<Run> runsList;

    /**
     * Every month view the adapter has inflated, so scroll changes can reposition their text;
     * recycled views are not added again.
     */
    private List<MonthGraphic> monthGraphicsList;

    HorizontalListView monthListView;
    MonthListAdapter adapter;

    /**
     * One list of day entries per calendar month in the order of runsList, rebuilt by createItems;
     * the last entry is the month still open when the loop ends.
     */
    List<List<DayRuns>> monthsList;
    /**
     * Day entries grouped per calendar year, which are handed to the year graph.
     */
    private List<List<DayRuns>> yearsList;

    /**
     * Count of day entries, which matches the size of the running-total list passed to the year
     * graph.
     */
    private int nrDays;
    private List<Integer> cumulativeDays;
    /**
     * Top of the distance scale in the profile's distance unit, either an even whole number or 1,
     * shared by the axis labels and every month bar.
     */
    private int farthestRunValue;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileDao = ProfileDao.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_graph, container, false);

        activityMilesCounter = (LinearLayout) view.findViewById(R.id.activity_miles_counter);

        activityYearGraph = (YearGraphic) view.findViewById(R.id.activity_year_graph);

        activityNoRuns = (LinearLayout) view.findViewById(R.id.activity_noruns_layout);

        // The animation is only configured in onViewCreated, and the same instance is started on
        // both the month list and the year graph.
        fadeIn = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);

        monthListView = (HorizontalListView) view.findViewById(R.id.activity_graph_list);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fadeIn.setStartOffset(100);
        fadeIn.setDuration(200);
        // When setList ran before the view existed, the graph is built here instead of in refresh.
        if (runsList != null && runsList.size() != 0) {
            createItems();
            activityNoRuns.setVisibility(View.GONE);
        } else {
            activityNoRuns.setVisibility(View.VISIBLE);
        }
        // This list is created after createItems, which works because month views are only made by
        // the adapter that buildGraphic posts with a delay.
        monthGraphicsList = new ArrayList<MonthGraphic>();
    }

    /**
     * Copying leaves the caller's list untouched by the reversal below and by later changes; a
     * null list is treated as no runs.
     */
    public void setList(final List<Run> list) {
        if (list != null) {
            runsList = new ArrayList<Run>(list);
        } else {
            runsList = new ArrayList<Run>();
        }
        Collections.reverse(runsList);
        // Before the fragment is added, onViewCreated builds the graph from runsList instead.
        if (isAdded()) {
            refresh();
        }
    }

    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        final Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        if (activityYearGraph != null) {
            activityYearGraph.setWidth(width);
        }
        // Before onCreateView the view fields are still null, so only a fragment with a created
        // view rebuilds the graph.
        if (monthListView != null) {
            if (runsList == null || runsList.size() == 0) {
                activityNoRuns.setVisibility(View.VISIBLE);
            } else {
                createItems();

                monthListView.setVisibility(View.VISIBLE);
                monthListView.startAnimation(fadeIn);

                activityYearGraph.setVisibility(View.VISIBLE);
                activityYearGraph.startAnimation(fadeIn);

                activityNoRuns.setVisibility(View.GONE);
            }
        }
    }

    private void createItems() {
        if (getActivity() == null) {
            return;
        }

        yearsList = new ArrayList<List<DayRuns>>();
        monthsList = new ArrayList<List<DayRuns>>();
        List<DayRuns> cMonthList = new ArrayList<DayRuns>();
        List<DayRuns> cYearList = new ArrayList<DayRuns>();

        List<Float> daySums = new ArrayList<Float>();
        cumulativeDays = new ArrayList<Integer>();

        float currentDaySum = 0;
        nrDays = 0;

        Calendar calendar = Calendar.getInstance();
        // The first run with a date gives the starting month and year.
        for (Run run : runsList) {
            if (run.getDate() != null) {
                calendar.setTime(run.getDate());
                break;
            }
        }
        // Without any dated run, the calendar keeps the current time as its starting month and
        // year.
        int cMonth = calendar.get(Calendar.MONTH);
        int cYear = calendar.get(Calendar.YEAR);

        float daySum = 0;
        float maxRunDistance = 0;

        // Create element list.
        // Data is forced in adapters and bars but links to the real
        // runs through the
        // run list contained in the DaysRuns class.
        for (int i = 0; i < runsList.size(); i++) {
            Calendar lCalendar = Calendar.getInstance();

            // Runs without a date are skipped entirely and add no day entry.
            if (runsList.get(i).getDate() != null) {
                lCalendar.setTime(runsList.get(i).getDate());
                // If we change month. Create a new MonthList.
                if (lCalendar.get(Calendar.MONTH) != cMonth || lCalendar.get(Calendar.YEAR) != cYear) {
                    // The month test also compares the year while cYear still holds the old year.
                    // That is why the same month number in a new year still starts a new month
                    // list, and why the year block, which updates cYear, must come after it.
                    monthsList.add(cMonthList);
                    cMonthList = new ArrayList<DayRuns>();
                    cMonth = lCalendar.get(Calendar.MONTH);

                    cumulativeDays.add(cMonthList.size());
                }

                // If we change year. Create a new YearList.
                if (lCalendar.get(Calendar.YEAR) != cYear) {
                    yearsList.add(cYearList);
                    cYearList = new ArrayList<DayRuns>();
                    cYear = lCalendar.get(Calendar.YEAR);
                }

                // Add DayRuns to DayRuns list
                List<Run> dayRunList = new ArrayList<Run>();
                dayRunList.add(runsList.get(i));
                // daySum starts with this run's distance. Only runs directly following in the list
                // are merged, so same-day runs must be adjacent; the scan stops at the first
                // different day or undated run. Each merged run advances i, so the outer loop
                // skips it.
                daySum = runsList.get(i).getDistance();

                // Search if more than one run has been done in the same day.
                // Calculate then the totalDistance for that day.
                for (int n = i + 1; n < runsList.size() && runsList.get(n).getDate() != null; n++) {

                    Calendar nCalendar = Calendar.getInstance();
                    nCalendar.setTime(runsList.get(n).getDate());

                    if ((nCalendar.get(Calendar.DAY_OF_MONTH) == lCalendar.get(Calendar.DAY_OF_MONTH))
                            && (nCalendar.get(Calendar.MONTH) == lCalendar.get(Calendar.MONTH))
                            && (nCalendar.get(Calendar.YEAR) == lCalendar.get(Calendar.YEAR))) {
                        dayRunList.add(runsList.get(n));

                        daySum += runsList.get(n).getDistance();

                        i++;
                    } else {
                        break;
                    }

                }

                // maxRunDistance ends as the largest single-day total, not the longest single run.
                if (daySum > maxRunDistance) {
                    maxRunDistance = daySum;
                }

                // Add the runList to the monthList and to the yearList as a DayRunList.
                DayRuns dayRun = new DayRuns(dayRunList, daySum);
                cYearList.add(dayRun);
                cMonthList.add(dayRun);

                // Running total of the distance over all days so far.
                currentDaySum += daySum;
                daySums.add(currentDaySum);

                nrDays++;
            }
        }

        // Headroom above the tallest day is 20 with no distance at all, otherwise 10 plus the
        // largest day total, in kilometres before conversion. For a largest day of 22.1 km shown
        // in km, 32.1 rounds up to 33 and then to the even 34.
        float auxDistance = 20;
        if (maxRunDistance != 0) {
            auxDistance = 10;
        }

        auxDistance += maxRunDistance;

        int auxRunValue = (int) FloatMath.ceil(UnitValue.convert(Unit.km,
                auxDistance, profileDao.getDistanceUnit()));

        // Round it to an even number.
        if (auxRunValue > 1) {
            farthestRunValue = auxRunValue;
            if (farthestRunValue % 2 != 0) {
                farthestRunValue += 1;
            }
        } else {
            // A computed scale of 1 or less becomes 1 and is not made even.
            farthestRunValue = 1;
        }


        // Add the last month and the last year list from the runsList loop.
        monthsList.add(cMonthList);
        // The open month and year are appended even when empty, so after this both lists hold at
        // least one entry.
        yearsList.add(cYearList);

        final Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // farthestRunValue must be set before these calls, because the labels and the month bars
        // are drawn against it.
        buildCounter();
        buildGraphic();
        activityYearGraph.setData(yearsList, nrDays, display.getWidth(), daySums);
    }

    /**
     * Fills the listview with adapters and set the listeners.
     */
    private void buildGraphic() {
        if (getView() == null) {
            return;
        }

        // Runs 1.5 seconds later on the UI thread. The scroll listener is attached only after the
        // adapter exists, which onScrollChanged relies on when it reads adapter.lastMonthGraphic.
        Runnable showMonthBars = new Runnable() {
            public void run() {
                // The fragment may already be detached from the activity.
                if (getActivity() == null) {
                    return;
                }

                if (monthsList != null) {
                    // Get the newly created adapter and display all the bars.
                    adapter = new MonthListAdapter(getActivity(), monthsList);
                    monthListView.setAdapter(adapter);

                    monthListView.setScrollViewListener(ActivityGraph.this);

                    scrollGraphToEnd();
                }
            }
        };
        monthListView.postDelayed(showMonthBars, 1500);
    }


    /**
     * Calculate the scroll distance necessary to shift to the end of the graph
     */
    final void scrollGraphToEnd() {
        // Estimates the pixel width of all month columns from dimension resources. A single-day
        // month gets one bar, three margins and an adjustment, plus one to three text margins by
        // the digit count of its total when that day holds several runs. A month of n days gets n
        // bars and n + 1 margins, so 3 days with 20 px bars and 4 px margins add 3*20 + 4*4 = 76
        // px.
        int totalWidth = 0;
        int barWidth = getResources().getDimensionPixelSize(
                R.dimen.activity_bar_width);
        int barMargin = getResources().getDimensionPixelSize(R.dimen.activity_offset_bars);
        int fontMargin = getResources().getDimensionPixelSize(R.dimen.activity_month_text_margin);
        int extraAdjustmentSpace = getResources().getDimensionPixelSize(R.dimen.activity_month_spacing_adjustment);

        for (int j = 0; j < monthsList.size(); j++) {
            final int numberOfRuns = monthsList.get(j).size();
            if (numberOfRuns == 1) {
                if (monthsList.get(j).get(0).getTotalRuns() > 1) {
                    float totalDistance = monthsList.get(j).get(0).totalDistance;
                    Unit distanceUnit = profileDao.getDistanceUnit();
                    totalDistance = UnitValue.convert(Unit.km, totalDistance, distanceUnit);
                    if (totalDistance < 10) {
                        totalWidth += fontMargin;
                    } else if (totalDistance < 100) {
                        totalWidth += fontMargin * 2;
                    } else {
                        totalWidth += fontMargin * 3;
                    }
                }
                totalWidth += barWidth + (barMargin * 3) + extraAdjustmentSpace;
            } else {
                totalWidth += numberOfRuns * barWidth + ((numberOfRuns + 1) * barMargin);
            }
        }
        // The runnable in buildGraphic calls this right after assigning adapter, so adapter is set
        // here.
        monthListView.setSelection(adapter.getCount() - 1, totalWidth);
    }

    /**
     * Build the text counter. The distance value is calculated dynamically
     * depending on the list of runs avaliable to show on the graph. The
     * first four labels count down from the farthest run value in quarters,
     * the last one shows zero with the distance unit.
     */
    private void buildCounter() {
        // With farthestRunValue 34 the step is 8.5, and the four labels read 34, 25.50, 17 and
        // 8.50. Whole values drop the fraction; the others use the default locale with at least
        // two fraction digits. Children 0 to 3 and the last child must be TextViews, and with only
        // four children the zero label overwrites the fourth.
        Unit distanceUnit = profileDao.getDistanceUnit();
        int viewCount = activityMilesCounter.getChildCount();
        float step = farthestRunValue / 4.0F;
        float miles = farthestRunValue;

        for (int i = 0; i < 4; i++) {
            TextView distance = (TextView) activityMilesCounter.getChildAt(i);

            NumberFormat df = NumberFormat.getInstance(Locale.getDefault());
            df.setMinimumFractionDigits(2);

            BigDecimal bigDecimal = new BigDecimal(miles).setScale(1,
                    RoundingMode.HALF_EVEN);


            if(bigDecimal.floatValue() % 1 == 0) {
                distance.setText(String.valueOf(bigDecimal.intValue()));
            } else {
                distance.setText(String.valueOf(df.format(bigDecimal.floatValue())));
            }

            miles -= step;
        }

        // The last child gets a two-line label, with zero above the unit name.
        TextView distance = (TextView) activityMilesCounter.getChildAt(viewCount - 1);
        distance.setText(Html.fromHtml("0<br/>"
                + ValueUtil.StringSource.getUnitName(getActivity(), distanceUnit)));
    }

    @Override
    public void onScrollChanged(final ObservableHorizontalScroll scrollView, final int x, final int y,
                                final int oldx, final int oldy) {
        // Each inflated month view repositions its text for the scroll offset x within the
        // fragment's width.
        for (int i = 0; i < monthGraphicsList.size(); i++) {
            monthGraphicsList.get(i).updateTextHolderPosition(x, getView().getWidth());
        }
        // Only once a month graphic has been shown.
        if(adapter.lastMonthGraphic != null) {
            activityYearGraph.updatePointer(x);
        }
    }

    @Override
    public void onScrollStopped(final ObservableHorizontalScroll scrollView, final int x, final int y) {

    }

    public interface OnDeleteRunListener {
        void onDelete(final Run run);
    }

    class MonthListAdapter extends ArrayAdapter<List<DayRuns>> {

        private ViewGroup.LayoutParams layoutParams;

        private MonthGraphic lastMonthGraphic;

        public MonthListAdapter(final Context context, final List<List<DayRuns>> objects) {
            super(context, R.layout.activity_graph_month_layout, objects);
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final MonthGraphic monthGraph;
            // The bounds check reads the fragment's adapter field, which is this same instance
            // once buildGraphic has assigned it.
            if (position < 0 || position >= adapter.getCount()) {
                return null;
            }

            // Only newly inflated views get the listener and join monthGraphicsList; recycled
            // views are just rebound below.
            if (convertView == null) {
                monthGraph =  (MonthGraphic)LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_graph_month_layout, null);
                monthGraph.setLayoutParams(layoutParams);
                monthGraph.setActivityUnitListener(ActivityGraph.this);

                monthGraphicsList.add(monthGraph);

            } else {
                monthGraph = (MonthGraphic) convertView;
            }

            // Each bind uses the current farthestRunValue and list height, so all months share one
            // scale.
            monthGraph.setData(getItem(position), farthestRunValue, monthListView.getHeight());

            // Records that at least one month view exists, which enables year-pointer updates in
            // onScrollChanged.
            lastMonthGraphic = monthGraph;

            return monthGraph;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the fragment as visible to the user each time its state is saved.
        setUserVisibleHint(true);
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }

    @Override
    public void onTouchChanged(final MotionEvent event) {

    }

    @Override
    public void runSelected(final Run run) {
        trackManager.trackPage("history_landscape>pickle");
        openSummary(run);
    }

    private void openSummary(final Run run) {
        Intent intent = new Intent(getActivity(), ActivitySummary.class);
        // The run travels as an intent extra under the key run, so Run has to be a type putExtra
        // accepts, such as Parcelable or Serializable.
        intent.putExtra("run", run);
        startActivity(intent);
    }
}
