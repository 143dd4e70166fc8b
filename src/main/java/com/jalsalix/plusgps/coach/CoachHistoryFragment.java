/*
 * Shows the user's coaching program history as a list. A cached program list is loaded
 * asynchronously, the latest program is pulled out as an in-progress entry when it is still
 * pending, and the rest become completed rows. fetchEntities starts the load from onCreateView,
 * then hops to the UI thread to build the adapter in setupListView and, when asked, to open the
 * active program. Header, in-progress and completed rows are each built as a HistoryItem and bound
 * by populateHistoryItemRow. The fields programs, isInProgress and inProgressProgram are written
 * by the load callback and read only after it posts setupListView.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.CoachRedButton;
import com.jalsalix.plusgps.CoachShieldLayout;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CoachHistoryFragment extends RoboSpiceBaseFragment
{

    //*************************************************
    // Private Static Final Members
    //*************************************************

    private static final DateFormat df = new SimpleDateFormat("MMM d, yyyy");

    /**
     * The three row types double as adapter view types, so they must stay within
     * 0..getViewTypeCount()-1, that is 0 to 2.
     */
    private static final int HISTORY_ITEM_TYPE_HEADER = 0;

    private static final int HISTORY_ITEM_TYPE_INPROGRESS = 1;

    private static final int HISTORY_ITEM_TYPE_COMPLETED = 2;

    //*************************************************
    // Protected Members
    //*************************************************

    protected List<ProgramEntity> programs;

    /**
     * Set to true only when the latest program is pending and was found in the loaded list; it
     * decides between an in-progress section and the start-program footer.
     */
    protected boolean isInProgress;

    /**
     * The pending program, removed from programs so it is not listed twice.
     */
    protected ProgramEntity inProgressProgram;

    //*************************************************
    // Private Members
    //*************************************************

    private ProfileProvider profileProvider;

    private RunProvider runProvider;

    private NslDao nslDao;

    private TrackManager trackManager;

    private ProfileDao profileDao;

    private NotificationsProvider notificationsProvider;

    private CoachProvider coachProvider;

    /**
     * Rebuilt on each setupListView call; onItemClick reads rows from it by position.
     */
    ArrayAdapter<HistoryItem> adapter;

    private ListView listView;

    private boolean isImperial;

    /**
     * Read by navigateToActive as the program id passed to CoachInProgressActivity.
     */
    String inProgressProgramID;

    /**
     * Checked by navigateToActive after each successful load; when false, the history list simply
     * stays on screen.
     */
    boolean goToActiveProgram = false;

    //*************************************************
    // UI Lifecycle Methods
    //*************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = inflater.inflate(R.layout.coach_history_fragment, container, false);

        // The providers are fetched before fetchEntities because its callback and the row binders
        // use them.
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        nslDao = NslDao.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        coachProvider = CoachProvider.getInstance(getActivity());

        listView = (ListView) v.findViewById(R.id.coach_history_list_view);

        // The profile's distance unit, used for conversion and shield setup. It is read again
        // before each row is bound.
        isImperial = profileDao.getDistanceUnit() == Unit.mi;

        // The list is filled only when the asynchronous load reports back, so the view is returned
        // empty first.
        fetchEntities();

        return v;
    }


    private void fetchEntities()
    {
        coachProvider.getProgramsDetailsFromCacheAsync(new ResultListener<List<ProgramEntity>>()
        {

            @Override
            public void onResponse(List<ProgramEntity> response, HitType type)
            {
                // The cached list is kept as is and edited in place below, so a program removed
                // here also disappears from this field.
                programs = response;

                coachProvider.sortCoachProgramsByDate(
                        programs,
                        false, false);

                // Get the current program and check if it is in progress
                ProgramEntity mostRecentProgram = coachProvider.getLatestProgram(spiceManager);
                if (mostRecentProgram != null)
                {
                    if (mostRecentProgram.programPending())
                    {
                        // Scans from the end and stops at the first id match, so at most one entry
                        // is removed; if the pending program is absent from the cache,
                        // isInProgress stays false and the footer is shown instead.
                        for (int i = programs.size() - 1; i >= 0; --i)
                        {
                            if (programs.get(i).getProgramId().equals( mostRecentProgram.getProgramId() ))
                            {
                                isInProgress = true;
                                inProgressProgram = programs.get(i);
                                programs.remove(i);
                                break;
                            }
                        }

                    }
                }
                // Both calls post to the UI thread because this callback may arrive off it.
                runSetupUpList();
                navigateToActive();


            }

            @Override
            public void onFailure(Exception e)
            {
                Log.d(CoachHistoryFragment.class.getSimpleName(), "Exception", e);
                // On failure programs keeps its previous value, null on a first load, so the list
                // shows only the Completed header plus the start-program footer.
                runSetupUpList();
            }
        });
    }

    final void runSetupUpList()
    {
        // The fragment may already be detached when the load finishes; getActivity is checked
        // again inside the runnable because detaching can also happen between posting and running.
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() == null)
                {
                    return;
                }
                setupListView();
            }
        });
    }

    final void navigateToActive()
    {
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() == null)
                {
                    return;
                }
                if (goToActiveProgram)
                {
                    Intent intent = new Intent(getActivity(), CoachInProgressActivity.class);
                    intent.putExtra("programId",
                            inProgressProgramID);
                    startActivity(intent);

                }

            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuInflater inflater = activity.getMenuInflater();
        // Clearing first keeps repeated prepare calls from stacking duplicate menu items.
        menu.clear();
        inflater.inflate(R.menu.coach_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Press back button in action bar
        if (id == android.R.id.home)
        {
            homeButton();
        }
        else if (id == R.id.menu_run)
        {
            Intent intent = new Intent(activity, RunSetupActivity.class);
            // The run screen receives a template built from the profile stats, the last run and
            // the profile's distance unit, with minutes as the time unit.
            intent.putExtra("runTemplate", new ProfileRunTemplate(
                    profileProvider.getProfileStats(),
                    runProvider.getLastRun(),
                    profileDao.getDistanceUnit(),
                    Unit.min));
            trackManager.trackLink("coach>run");
            startActivity(intent);
        }
        else if (id == R.id.settings_menu_button)
        {
            // Show settings page
            Intent intent = new Intent(activity, PreferencesActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.menu_notification)
        {
            if (getActivity() != null && getActivity() instanceof MainFragmentActivity)
            {
                ((MainFragmentActivity) getActivity()).toggleSecondary();
            }
        }

        // Every branch still falls through to the superclass, and its return value is what the
        // menu system receives.
        return super.onOptionsItemSelected(item);
    }

    final void setupListView()
    {
        // Resource id 0 is passed because getView is overridden and always inflates its own
        // layouts.
        adapter = new ArrayAdapter<HistoryItem>(getActivity(), 0,
                new ArrayList<HistoryItem>())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                HistoryItem item = getItem(position);
                // A recycled view is reused only when null is not passed in; since getItemViewType
                // separates the three types, a recycled view always has the layout its type needs.
                if (convertView == null)
                {
                    convertView = getViewForHistoryItem(item, parent);
                }
                populateHistoryItemRow(convertView, item);

                return convertView;
            }


            @Override
            public int getItemViewType(int position)
            {
                return getItem(position).type;
            }

            @Override
            public int getViewTypeCount()
            {
                return 3;
            }

            @Override
            public boolean isEnabled(int position)
            {
                // Headers are disabled, so they take no clicks and draw no selector.
                return getItem(position).type != HISTORY_ITEM_TYPE_HEADER;
            }
        };

        // With no program in progress, a footer offers to start one; it is added before setAdapter
        // and made non-selectable, so item clicks only ever see adapter positions.
        if (!isInProgress)
        {
            View footer = getActivity().getLayoutInflater().inflate(
                    R.layout.coach_history_list_footer, listView, false);
            CoachRedButton startProgramButton = (CoachRedButton) footer
                    .findViewById(R.id.footer_coach_start_program);
            startProgramButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().startActivity(
                            new Intent(activity, ChooseDistanceActivity.class));
                }
            });
            listView.addFooterView(footer, null, false);
        }


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id)
            {

                HistoryItem historyItem = adapter.getItem(position);

                // Header rows cannot arrive here because isEnabled returns false for them.
                switch (historyItem.type)
                {
                    case HISTORY_ITEM_TYPE_HEADER:
                        // Don't do anything, header view item
                        break;
                    case HISTORY_ITEM_TYPE_INPROGRESS:
                    case HISTORY_ITEM_TYPE_COMPLETED:
                        Intent p = new Intent(activity, CoachInProgressActivity.class);
                        p.putExtra("programId", historyItem.programId);
                        startActivity(p);
                        hideLoadingDialog();
                        // The host activity is finished after starting the program screen, so
                        // going back does not return to this history list.
                        getActivity().finish();
                }

            }
        });

        populateAdapter();

    }

    private void populateAdapter()
    {
        // Row order: optional in-progress header and row, then the completed header, then one row
        // per remaining program in the order the sort left them.
        if (isInProgress)
        {
            adapter.add(HistoryItem
                    .createHeader(getString(R.string.coach_in_progress_section_title)));
            adapter.add(HistoryItem.createInProgress(inProgressProgram));
        }
        adapter.add(HistoryItem.createHeader(getString(R.string.coach_completed_section_title)));
        if (programs != null)
        {
            for (ProgramEntity pe : programs)
            {
                adapter.add(HistoryItem.createCompletedProgress(pe));
            }
        }
        // The Completed header is always added, even when programs is null or empty.
        adapter.notifyDataSetChanged();
    }

    final View getViewForHistoryItem(HistoryItem item, ViewGroup parent)
    {

        View v = null;

        // In-progress and completed rows share one layout and differ only in how they are bound.
        switch (item.type)
        {

            case HISTORY_ITEM_TYPE_HEADER:
                v = getActivity().getLayoutInflater().inflate(R.layout.coach_history_list_header,
                        parent, false);
                break;

            case HISTORY_ITEM_TYPE_INPROGRESS:
            case HISTORY_ITEM_TYPE_COMPLETED:
                v = getActivity().getLayoutInflater().inflate(R.layout.coach_history_list_row,
                        parent, false);
                break;
        }

        return v;
    }

    final void populateHistoryItemRow(View v, final HistoryItem item)
    {
        // Refreshing the unit here means a unit change in settings shows on the next bind without
        // reloading programs.
        isImperial = profileDao.getDistanceUnit() == Unit.mi;
        switch (item.type)
        {
            case HISTORY_ITEM_TYPE_HEADER:
                ((TextView) v).setText(item.text);
                break;
            case HISTORY_ITEM_TYPE_INPROGRESS:
                bindInProgress(item, v);
                break;
            case HISTORY_ITEM_TYPE_COMPLETED:
                bindCompleted(item, v);
                break;
        }
    }

    private void bindInProgress(HistoryItem item, View v)
    {
        // Today is truncated to midnight so the day difference compares calendar days rather than
        // times of day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);

        int daysRemaining = CalendarHelper.daysDifference(today, item.startDate);

        final CoachShieldLayout shield = (CoachShieldLayout) v.findViewById(
                R.id.coach_history_item_icon);
        TextView title = (TextView) v.findViewById(R.id.coach_history_item_title);
        TextView distance = (TextView) v.findViewById(R.id.coach_history_item_distance);
        TextView time = (TextView) v.findViewById(R.id.coach_history_item_time);

        title.setText(item.text);
        shield.setupShield(item.coachDistance, isImperial, true, 1);

        // Distances are truncated by the int cast: with a 10000 m goal and 4500 m run, imperial
        // shows 2/6 mi (2.796 and 6.214 truncated) and metric shows 4/10 km.
        int goalDistance = (int) convToUnit(item.goalDistance);
        int actualDistance = (int) convToUnit(item.actualDistance);
        // The in-progress row uses the short unit labels, while completed rows use the full ones.
        String units = getString(profileDao.getDistanceUnit() == Unit.km
                ? R.string.units_km_short : R.string.units_mi_short);

        distance.setText(String.format("%d/%d %s", actualDistance, goalDistance, units));

        // A positive difference shows a countdown to the start, using a singular string for
        // exactly 1 day and a plural one otherwise; zero or less shows current week versus total
        // weeks.
        if (daysRemaining > 0)
        {
            if (daysRemaining != 1)
            {
                time.setText(getString(R.string.coach_days_remaining_until_program_starts, daysRemaining));
            }
            else
            {
                time.setText(getString(R.string.coach_day_remaining_until_program_starts, daysRemaining));
            }
        }
        else
        {
            time.setText(getString(R.string.coach_week_current_vs_total, item.actualWeeks,
                    item.totalWeeks));
        }

    }

    private void bindCompleted(HistoryItem item, View v)
    {
        final CoachShieldLayout shield = (CoachShieldLayout) v.findViewById(
                R.id.coach_history_item_icon);
        TextView title = (TextView) v.findViewById(R.id.coach_history_item_title);
        TextView distance = (TextView) v.findViewById(R.id.coach_history_item_distance);
        TextView time = (TextView) v.findViewById(R.id.coach_history_item_time);

        shield.setupShield(item.coachDistance, isImperial, true, 4);
        title.setText(item.text);

        int goalDistance = (int) convToUnit(item.goalDistance);
        int actualDistance = (int) convToUnit(item.actualDistance);
        String units = getString(profileDao.getDistanceUnit() == Unit.km
                ? R.string.units_km : R.string.units_mi);

        distance.setText(String.format("%d/%d %s", actualDistance, goalDistance, units));

        if (item.type == HISTORY_ITEM_TYPE_INPROGRESS)
        {
            time.setText(getString(R.string.coach_week_current_vs_total, item.actualWeeks,
                    item.totalWeeks));
        }
        else
        {
            // Completed rows show the program's end date, formatted with df.
            time.setText(df.format(item.endDate.getTime()));
        }
    }

    // Metres to kilometres, or to miles when the profile uses imperial units
    private float convToUnit(float meters)
    {
        // The unit comes from isImperial, which is read from the profile before each row is bound.
        // The unit label is likewise read from the profile on every bind.
        return (isImperial ? meters / 1000.0F * 0.621371F :
                meters / 1000.0F);
    }

    /**
     * A flat row model for the adapter; headers fill only text and type, program rows copy their
     * display data from a ProgramEntity.
     */
    protected static class HistoryItem
    {

        public int type;

        public String programId;

        /**
         * Copied from the entity but not read by the binders in this fragment.
         */
        public CoachDifficulty coachDifficulty;

        public CoachDistance coachDistance;

        public String text;

        public Calendar endDate;

        public Calendar startDate;

        public int totalWeeks;

        /**
         * Comes from ProgramEntity.currentWeek and is shown as the current week out of totalWeeks.
         */
        public int actualWeeks;

        /**
         * Kept in metres; convToUnit turns it into km or miles when a row is bound.
         */
        public float actualDistance;

        public float goalDistance;

        public static HistoryItem createHeader(String text)
        {
            HistoryItem hi = new HistoryItem();
            hi.text = text;
            hi.type = HISTORY_ITEM_TYPE_HEADER;
            return hi;
        }

        public static HistoryItem createInProgress(
                ProgramEntity programEntity
        )
        {
            HistoryItem hi = new HistoryItem();
            hi.programId = programEntity.getProgramId();
            hi.coachDifficulty = programEntity.getCoachDifficulty();
            hi.coachDistance = programEntity.getCoachDistance();
            hi.type = HISTORY_ITEM_TYPE_INPROGRESS;
            hi.totalWeeks = programEntity.getTotalWeeks();
            hi.text = programEntity.getName();
            // GregorianCalendar treats its month argument as zero-based (0 is January); the time
            // fields are left at midnight.
            hi.endDate = new GregorianCalendar(
                    programEntity.getEndDateYear(),
                    programEntity.getEndDateMonth(),
                    programEntity.getEndDateDay());

            hi.startDate = new GregorianCalendar(
                    programEntity.getStartDateYear(),
                    programEntity.getStartDateMonth(),
                    programEntity.getStartDateDay());

            hi.actualWeeks = programEntity.currentWeek();
            hi.goalDistance = programEntity.getTargetMetres();
            hi.actualDistance = programEntity.getActualMetres();
            return hi;
        }

        /**
         * Fills the same fields as createInProgress and differs only in the row type it sets.
         */
        public static HistoryItem createCompletedProgress(
                ProgramEntity programEntity
                )
        {
            HistoryItem hi = new HistoryItem();
            hi.programId = programEntity.getProgramId();
            hi.coachDifficulty = programEntity.getCoachDifficulty();
            hi.coachDistance = programEntity.getCoachDistance();
            hi.type = HISTORY_ITEM_TYPE_COMPLETED;
            hi.totalWeeks = programEntity.getTotalWeeks();
            hi.text = programEntity.getName();
            hi.endDate = new GregorianCalendar(
                    programEntity.getEndDateYear(),
                    programEntity.getEndDateMonth(),
                    programEntity.getEndDateDay());

            hi.startDate = new GregorianCalendar(
                    programEntity.getStartDateYear(),
                    programEntity.getStartDateMonth(),
                    programEntity.getStartDateDay());

            hi.actualWeeks = programEntity.currentWeek();
            hi.goalDistance = programEntity.getTargetMetres();
            hi.actualDistance = programEntity.getActualMetres();
            return hi;
        }
    }

}
