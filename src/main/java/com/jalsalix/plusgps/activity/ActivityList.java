/*
 * Shows a list of runs grouped by month, with year rows inserted between months, and a pinned
 * header that follows scrolling. The list can arrive through setList before or after the view
 * exists. updateRunList renders only once a view is present, and onViewCreated calls init, which
 * creates the adapter and renders whatever is already stored. createData splits runsList into
 * MonthListItem groups, and createItems flattens those groups into listItems, which the adapter,
 * the scroll listener and the click handlers all index by position. Swipe removals coming from the
 * adapter are forwarded to an OnDeleteRunListener. A DISABLE_SWIPE argument turns off swiping,
 * load-more and deletion from the summary screen.
 */
package com.jalsalix.plusgps.activity;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.generic.NikePlusFragment;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dialog.LoadAllRunsDialog;
import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.swipelist.BaseSwipeListViewListener;
import com.jalsalix.plusgps.swipelist.SwipeListView;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityList extends ListFragment implements
        ActivityListAdapter.ActivityListListener, NikePlusFragment {
    /**
     * Pinned header above the list. The scroll listener and getRightMonth repopulate it with the
     * month group that currently owns the top row.
     */
    ActivityListHeader fixMonthHeader;
    private LinearLayout activityNoRuns;

    private List<Run>                 runsList;
    private ActivityListAdapter       adapter;
    private SwipeListView             listView;
    private SimpleDateFormat          dateFormat;
    private ValueUtil                 valueUtil;
    private ProfileDao                profileDao;
    private TrackManager              trackManager;
    static final String               TAG               = ActivityList.class
                                                                .getSimpleName();
    /**
     * Flat row model in display order. Positions received from the list view and from onScroll
     * index directly into it.
     */
    ArrayList<ListItem>               listItems;
    ArrayList<MonthListItem>          monthListItemsArray;
    /**
     * Starts at -1, so the first onScroll call with any index counts as a downward move.
     */
    int                               oldFirstVisibleItem = -1;
    boolean                           multiSelectionOn;
    private ActionMode                actionMode;
    private int                       selectionCount;
    private OnDeleteRunListener       onDeleteRunListener = null;
    private View                      view;
    /**
     * Set only from the fragment arguments in onCreate. It is read again when building the view,
     * the adapter and the summary intent.
     */
    boolean disableSwipe;
    public static final String DISABLE_SWIPE = "disable_swipe";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valueUtil = new ValueUtil(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(DISABLE_SWIPE)) {
            disableSwipe = extras.getBoolean(DISABLE_SWIPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_list, container, false);

        fixMonthHeader = (ActivityListHeader) view
                .findViewById(R.id.activitylist_fix_header);
        activityNoRuns = (LinearLayout) view
                .findViewById(R.id.activity_noruns_layout);
        listView = (SwipeListView) view.findViewById(android.R.id.list);
        listView.setSwipeListViewListener(swipeListViewListener);
        if(disableSwipe) {
            listView.setSwipeMode(0);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        if (fixMonthHeader!=null) {
            fixMonthHeader.destroy();
        }
        Log.w(TAG, "GET VIEW " + view);
        super.onDestroy();

        // Runs after super.onDestroy and releases drawables held by the inflated view tree.
        ViewMemoryHelper.unbindDrawables(view);
    }

    public void setList(List<Run> runs) {
        runsList = runs;
        updateRunList();
    }

    private void updateRunList() {
        // Does nothing until the fragment's view exists. runsList is still stored, and init()
        // renders it once the view is created.
        if (getView() != null) {
            // Visibility is set here for both cases. createItems also hides the empty layout
            // again.
            activityNoRuns.setVisibility(hasNoRuns() ? View.VISIBLE : View.GONE);
            if (!hasNoRuns()) {
                createData();
                createItems();
                adapter.setItems(listItems);
            } else {
                // A fresh empty list clears any rows left over from an earlier, non-empty list.
                listItems = new ArrayList<ListItem>();
                adapter.setItems(listItems);
            }
        }
    }

    private boolean hasNoRuns() {
        return runsList == null || runsList.size() == 0;
    }
    
    public static final String FRAGMENT_NAME = "ActivityList";
    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }

    public void init() {
        Log.d(TAG, "Init");
        // DateFormat.getDateFormat returns java.text.DateFormat, which is cast to
        // SimpleDateFormat. The fixed pattern is used only when the call returns null.
        if (null != DateFormat.getDateFormat(getActivity())) {
            dateFormat = (SimpleDateFormat) DateFormat
                    .getDateFormat(getActivity());
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yy");
        }

        // listItems may still be null here. updateRunList replaces the adapter's items right
        // afterwards.
        adapter = new ActivityListAdapter(getActivity(),
                R.layout.activity_list_item, listItems, valueUtil, profileDao,
                dateFormat);
        adapter.setActivityRemoveListener(this);

        adapter.setNotifyOnChange(true);
        // With swiping disabled, the adapter's load-more option is disabled too.
        adapter.setDisableLoadMore(disableSwipe);
        setListAdapter(adapter);
        updateRunList();
    }

    /**
     * Expects runsList ordered so that runs of one month are contiguous. A month is closed as soon
     * as a run's month or year differs from the current one. Distance is summed in the profile's unit and
     * duration in minutes.
     */
    private void createData() {

        MonthListItem monthList = new MonthListItem();
        ArrayList<Run> runsArray = new ArrayList<Run>();
        Calendar calendar = Calendar.getInstance();
        // Indexing element 0 is valid because the only caller, updateRunList, reaches here only
        // when hasNoRuns is false.
        calendar.setTime(runsList.get(0).getDate());
        int crtMonth = calendar.get(Calendar.MONTH);
        int crtYear = calendar.get(Calendar.YEAR);

        monthListItemsArray = new ArrayList<MonthListItem>();

        float totalDistance = 0.0f;
        float totalDuration = 0.0f;
        int totalFuel = 0;
        for (int i = 0; i < runsList.size(); i++) {
            Run run = runsList.get(i);

            calendar.setTime(runsList.get(i).getDate());
            Log.w(TAG, "CALENDAR MONTH " + calendar.get(Calendar.MONTH)
                    + " ///// " + crtMonth + " //// CALENDAR DAY "
                    + calendar.get(Calendar.DATE));

            // When a boundary is found, the finished group is stored and totals are reset before
            // the current run is added, so that run opens the new group. For example, runs in
            // March, March and February close a two-run March group at i = 2.
            if ((calendar.get(Calendar.MONTH) != crtMonth
                    || calendar.get(Calendar.YEAR) != crtYear) && i < runsList.size()) {
                monthList.arrayList = runsArray;

                monthList.month = crtMonth;
                monthList.totalDistance = totalDistance;
                monthList.totalDuration = totalDuration;
                monthList.totalFuel = totalFuel;
                monthList.nrRuns = runsArray.size();

                Log.w(TAG, "CALENDAR - ADD MONTH TO THE LIST "
                        + run.getDate().getMonth());
                monthListItemsArray.add(monthList);
                calendar.setTime(runsList.get(i).getDate());
                crtMonth = calendar.get(Calendar.MONTH);
                crtYear = calendar.get(Calendar.YEAR);
                runsArray = new ArrayList<Run>();
                monthList = new MonthListItem();
                totalDistance = 0.0f;
                totalDuration = 0.0f;
                totalFuel = 0;
            }

            totalDistance += run.getDistanceValue(profileDao.getDistanceUnit());
            totalDuration += run.getDurationValue(Unit.min);
            totalFuel += run.getFuel();

            Log.w(TAG, "CALENDAR - ADD RUN TO THE MONTH LIST "
                    + run.getDate().getMonth());
            runsArray.add(run);

            // The last group is never closed by a boundary, so it is stored here. calendar still
            // holds the last run's date, which supplies its month.
            if (i == runsList.size() - 1) {
                monthList.arrayList = runsArray;
                monthList.month = calendar.get(Calendar.MONTH);
                monthList.totalDistance = totalDistance;
                monthList.totalDuration = totalDuration;
                monthList.totalFuel = totalFuel;
                monthList.nrRuns = runsArray.size();
                monthListItemsArray.add(monthList);
            }

        }
    }

    private void createItems() {
        activityNoRuns.setVisibility(View.GONE);
        
        
        listItems = new ArrayList<ListItem>();
        // The starting value only matters if the first month's run is null. The i != 0 test
        // already stops a year row from being placed before the first month.
        int prevYear = 2001;
        Calendar cal = Calendar.getInstance();
        int i = 0;

        for (MonthListItem monthListItem : monthListItemsArray) {
            Run r = monthListItem.arrayList.get(0);
            int year = prevYear;
            // If the first run is null, the year falls back to prevYear, so no year row is added
            // for this month.
            if (r != null) {
                cal.setTime(r.getDate());
                year = cal.get(Calendar.YEAR);
            }
            // A year row goes before a month whose first run's year differs from the previous
            // month's year. For example, a month from one year followed by a month from the year
            // before gives: month, its runs, year row, month, its runs.
            if (prevYear != year && i != 0) {
                YearListItem yearItem = new YearListItem();
                yearItem.setYear(year);
                listItems.add(yearItem);
            }

            listItems.add(monthListItem);
            for (Run run : monthListItem.arrayList) {
                RunListItem runItem = new RunListItem();
                runItem.run = run;
                cal.setTime(run.getDate());
                // After this loop, year holds the last run's year, and that value becomes prevYear
                // for the next month.
                year = cal.get(Calendar.YEAR);
                listItems.add(runItem);
            }
            prevYear = year;
            i++;

        }
    }

    private BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener() {
        // Keeps the pinned month header in sync with the first visible row.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (listItems != null && listItems.size() != 0) {
                // Moving down, or being at the very top: a header row at the top is pinned as-is,
                // and a run row pins the group that contains it.
                if (firstVisibleItem > oldFirstVisibleItem
                        || firstVisibleItem == 0) {
                    if (listItems.get(firstVisibleItem).isHeader()) {
                        fixMonthHeader.populate(
                                listItems.get(firstVisibleItem), "down");
                    } else if (listItems.get(firstVisibleItem).isItem()) {
                        getRightMonth(listItems.get(firstVisibleItem));
                    }
                } else if (firstVisibleItem < oldFirstVisibleItem) {
                    // Moving up onto a header: the header is matched against the month groups, and
                    // the group listed just before the match is pinned. If no group equals the
                    // row, the first group is used.
                    if (listItems.get(firstVisibleItem).isHeader()) {
                        ListItem monthItem = monthListItemsArray.get(0);
                        for (int i = 0; i < monthListItemsArray.size(); i++) {
                            if (monthListItemsArray.get(i).equals(
                                    listItems.get(firstVisibleItem))) {
                                monthItem = monthListItemsArray.get(i - 1);
                            }
                        }
                        fixMonthHeader.populate(monthItem, "up");
                    } else if (listItems.get(firstVisibleItem).isItem()) {
                        getRightMonth(listItems.get(firstVisibleItem));
                    }
                }
                oldFirstVisibleItem = firstVisibleItem;
            }
        }

        @Override
        public void onClickFrontView(int position) {

            Log.i(TAG, "Swipe list on front click position: " + position);
            // Only run rows react to taps; header and year rows are ignored. In selection mode a
            // tap toggles the row; otherwise it opens ActivitySummary for that run's id.
            if (listItems.get(position).isItem()) {
                if (multiSelectionOn) {
                    selectPosition(position);
                } else {
                    Intent intent = new Intent(getActivity(),
                            ActivitySummary.class);
                    intent.putExtra("run_id",
                            ((RunListItem) listItems.get(position)).run.getId());
                    if(disableSwipe){
                        intent.putExtra("disable_delete_run", true);
                    }
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onLongClickFrontView(final int position) {
        }
    };

    /**
     * The header is populated with the month group that contains the run.
     */
    final void getRightMonth(ListItem listItem) {
        RunListItem runListItem = (RunListItem) listItem;
        Calendar cal = Calendar.getInstance();
        cal.setTime(runListItem.run.getDate());
        int month = cal.get(Calendar.MONTH);
        // Only the month field is compared, so the groups are searched only when the pinned header
        // shows a different month number. Every group containing the run repopulates the header,
        // and the last match wins.
        if (fixMonthHeader.getMonth() != month) {
            for (int i = 0; i < monthListItemsArray.size(); i++) {
                MonthListItem monthItem = monthListItemsArray.get(i);
                if (monthItem.arrayList.contains(runListItem.run)) {
                    fixMonthHeader.populate(monthItem, "up");
                }
            }
        }
    }
    
    public void setOnDeleteListener(OnDeleteRunListener listener) {
        onDeleteRunListener = listener;
    }
    
    public interface OnDeleteRunListener {
        public void onDelete(Run run);
    }

    private final class MultiSelectionActionMode implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = new MenuInflater(getActivity());
            inflater.inflate(R.menu.multi_selection_menu, menu);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;

            // Selections are cleared here before finishing, and again in onDestroyActionMode,
            // which also covers leaving the mode without deleting.
            if (item.getItemId() == R.id.menu_delete_alarm) {

                deleteSelectedItems();
                cancelMultiselection();

                mode.finish();
                ret = true;

            }
            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            cancelMultiselection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;

        }
    }

    public void cancelMultiselection() {
        multiSelectionOn = false;
        adapter.unSelectAll();
        adapter.notifyDataSetChanged();
    }

    public void deleteSelectedItems() {
        trackManager.trackLink("history>delete>multiple");
        // The message reports the current selectionCount.
        Toast.makeText(getActivity(),
                (selectionCount + " items deleted"), Toast.LENGTH_LONG).show();
    }

    final void selectPosition(int position) {

        // Toggles the row and adjusts the count. When the count drops to zero or below, selection
        // mode ends; otherwise the action-mode title shows the new count. actionMode must already
        // be set when this runs.
        boolean val = !adapter.isSelected(position);
        adapter.setSelected(position, val);
        selectionCount += val ? 1 : -1;
        if (selectionCount <= 0) {
            cancelMultiselection();
            actionMode.finish();
        } else {
            actionMode
                    .setTitle(getResources().getString(
                            R.string.activity_list_selected, selectionCount));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void removeItem(int position, Run run) {
        // onDeleteRunListener must be set through setOnDeleteListener before a non-null run is
        // removed. The swiped row is closed whether or not a run was forwarded.
        if (run != null) {
            onDeleteRunListener.onDelete(run);
        }else {
            Log.e(TAG, "removeItem failed, run is null!" );
        }
       
        listView.closeAnimate(position);
    }

    @Override
    public void undoItem(int position) {
        // Undo leaves the data untouched and only animates the swiped row back closed.
        listView.closeAnimate(position);
    }

    @Override
    public void downloadAllRuns() {
        LoadAllRunsDialog loadAllRunsDialog = new LoadAllRunsDialog(
                getActivity());
        loadAllRunsDialog.show("history");
    }

}
