/*
 * Feeds a list of runs grouped under month summary rows and year rows, and can add one trailing
 * "load all runs" row at the end. getItemViewType and getCount decide the row kinds. The trailing
 * row is added only while the profile provider reports pending server run loads and
 * setDisableLoadMore has not switched it off. getView inflates one of four layouts per kind,
 * caches its widgets in a ViewHolder stored as the row tag, then fills in month totals, the year,
 * or a run's date, distance, pace, duration and icons. setActivityRemoveListener must be called
 * before the trailing row or a delete/undo view is tapped, because those clicks call the listener
 * directly. Selection flags live on the RunListItem objects themselves, so they are shared with
 * the caller's list.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.partner.PartnerAppContentProvider;
import com.jalsalix.plusgps.partner.model.PartnerAppSample;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ActivityListAdapter extends ArrayAdapter<ListItem> {

    /**
     * Row kinds returned by getItemViewType. ListView uses them as indexes, so they must stay
     * within 0 to getViewTypeCount() - 1, which is 0 to 3.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    public static final int TYPE_YEAR = 2;
    public static final int TYPE_LOAD_ALL_RUNS = 3;

    private static final String TAG = ActivityListAdapter.class.getSimpleName();

    /**
     * Pieces of drawable names built in setRecordDrawable. One achievement whose simple name is X
     * gives "X_small". Three achievements give "running_agg_3_records_small".
     */
    private static final String DRAWABLE = "drawable";
    private static final String RECORDS_SMALL = "_records_small";
    private static final String RUNNING_AGG = "running_agg_";
    private static final String SMALL = "_small";

    /**
     * Set only through setActivityRemoveListener and null until then. The load-all-runs row and
     * the delete and undo views call it without a null check.
     */
    ActivityListListener activityListListener;
    private LayoutInflater layoutInflater;
    /**
     * Count, item lookup and binding all read this field, so setItems changes what the list shows.
     */
    private List<ListItem> items;
    private SimpleDateFormat dateFormat;
    private final ProfileDao profileDao;
    private ProfileProvider profileProvider;
    /**
     * True when the profile provider reports more than zero pending server run loads. It is read
     * in the constructor and in each setItems, and is not refreshed anywhere else.
     */
    private boolean loadRunsActive;
    /**
     * When true, getCount drops the trailing load-all-runs row even if loadRunsActive is set.
     */
    private boolean disableLoadMore;

    /**
     * Reads the pending-load state once here so the first getCount already knows whether to add
     * the trailing row.
     */
    public ActivityListAdapter(Context context, int textViewResourceId, List<ListItem> items, ValueUtil valueUtil, ProfileDao profileDao, SimpleDateFormat dateFormat) {
        super(context, textViewResourceId, items);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
        this.dateFormat = dateFormat;
        this.profileDao = profileDao;
        profileProvider = ProfileProvider.getInstance(context);
        loadRunsActive = profileProvider.getServerPendingLoadRuns() > 0;
    }

    /**
     * Positions past the end of items are the trailing load-all-runs row. With an empty list every
     * position is the load-all-runs row.
     */
    @Override
    public int getItemViewType(int position) {
        // Rows that are neither header kind nor past the end are run rows.
        int type = TYPE_ITEM;

        // An empty list only reaches getView when getCount returned 1 for the trailing row, so
        // position 0 is that row.
        if (items.size() == 0) {
            type = TYPE_LOAD_ALL_RUNS;
        } else if (position >= items.size()) {
            type = TYPE_LOAD_ALL_RUNS;
        } else if (items.get(position).isYearHeader()) {
            type = TYPE_YEAR;
        } else if (items.get(position).isHeader()) {
            type = TYPE_SEPARATOR;
        }
        return type;
    }

    /**
     * Type 3 is only returned when getCount adds the extra row, but loadRunsActive can change after
     * the adapter is attached, so the fourth type is always declared.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Only run rows report enabled, so month, year and load-all-runs rows get no list selection or
     * item click.
     */
    @Override
    public boolean isEnabled(int position) {
        // Return true to alert Android that the list item with id position
        // is enabled.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public ListItem getItem(int position) {
        // Returns null instead of throwing for the trailing row's position, which lies one past
        // the end of items.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        // Example: 10 items with pending loads and load-more allowed gives 11, and position 10 is
        // the load-all-runs row. A null list gives 0 whatever the flags say.
        int count = 0;
        if (items != null) {
            count = items.size();
            if (loadRunsActive && !disableLoadMore) {
                count++;
            }
        }
        return count;
    }

    /**
     * Re-reads the pending-load count so the trailing row appears or disappears together with the
     * new data, then asks the list to redraw.
     */
    public void setItems(List<ListItem> list) {
        items = list;
        loadRunsActive = profileProvider.getServerPendingLoadRuns() > 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final int type = getItemViewType(position);

        ViewHolder viewHolder;
        // A recycled row is reused as is and its ViewHolder is read back from the tag. This relies
        // on ListView passing back only rows of the same view type.
        if (row == null) {
            Log.d(TAG, "ACTIVITY LIST CREATE NEW ROW!!!");
            viewHolder = new ViewHolder();
            Log.w(TAG, "THIS TYPE is: " + type);

            switch (type) {
                case TYPE_ITEM:
                    row = layoutInflater.inflate(R.layout.activity_list_item, parent, false);
                    viewHolder.frontView = row.findViewById(R.id.activity_list_front);
                    viewHolder.recordImage = (ImageView) row.findViewById(R.id.activitylist_item_record);
                    viewHolder.feltImage = (ImageView) row.findViewById(R.id.activitylist_item_felt);
                    viewHolder.terrainImage = (ImageView) row.findViewById(R.id.activitylist_item_terrain);
                    viewHolder.weatherImage = (ImageView) row.findViewById(R.id.activitylist_item_weather);
                    viewHolder.titleText = (TextView) row.findViewById(R.id.activitylist_date_text);
                    viewHolder.distanceText = (TextView) row.findViewById(R.id.activitylist_miles_text);
                    viewHolder.paceText = (TextView) row.findViewById(R.id.activitylist_item_pace_text);
                    viewHolder.durationText = (TextView) row.findViewById(R.id.activitylist_item_duration_text);
                    viewHolder.sync = (LinearLayout) row.findViewById(R.id.activitylist_item_sync);
                    viewHolder.deleteView = row.findViewById(R.id.activity_list_delete);
                    viewHolder.undoView = row.findViewById(R.id.activity_list_undo);
                    viewHolder.manualIcon = (ImageView) row.findViewById(R.id.manual_entry_activity_icon);
                    viewHolder.partnerName = (TextView) row.findViewById(R.id.partner_name);
                    viewHolder.partnerActivityIcon = (ImageView) row.findViewById(R.id.partner_activity_icon);

                    // Builds a vertical gradient from the top colour to the bottom colour across
                    // one text height, which paints the distance digits. CLAMP keeps the bottom
                    // colour for any pixels below textSize.
                    int colors[] = new int[]{getContext().getResources().getColor(R.color.orange_top_mirrortext), getContext().getResources().getColor(R.color.red_bottom_mirrortext)};
                    float levels[] = new float[]{0f, 1f};
                    float textSize = viewHolder.distanceText.getTextSize();

                    LinearGradient shader = new LinearGradient(0f, 0f, 0f, textSize, colors, levels, Shader.TileMode.CLAMP);
                    viewHolder.distanceText.getPaint().setShader(shader);
                    break;
                case TYPE_SEPARATOR:
                    row = layoutInflater.inflate(R.layout.activity_list_header_item, parent, false);
                    viewHolder.titleText = (TextView) row.findViewById(R.id.activitylist_header_title_text);
                    viewHolder.distanceText = (TextView) row.findViewById(R.id.activitylist_header_item_distance_text);
                    viewHolder.paceText = (TextView) row.findViewById(R.id.activitylist_header_item_pace_text);
                    viewHolder.fuelText = (TextView) row.findViewById(R.id.activitylist_header_item_fuel_text);
                    break;
                case TYPE_YEAR:
                    row = layoutInflater.inflate(R.layout.activity_list_year_header, parent, false);
                    viewHolder.titleText = (TextView) row.findViewById(R.id.activity_list_year_separator_text);
                    break;
                case TYPE_LOAD_ALL_RUNS:
                    row = layoutInflater.inflate(R.layout.load_all_runs_view, parent, false);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activityListListener.downloadAllRuns();
                        }
                    });
                    break;
            }

            // The switch has no default, so row stays null only for a type outside 0 to 3.
            if (row != null) {
                row.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The load-all-runs row has no data to bind, and its position can be past the end of
        // items, where items.get would throw.
        if (type != TYPE_LOAD_ALL_RUNS) {
            if (items.get(position).isHeader()) {
                MonthListItem headerItem = (MonthListItem) items.get(position);
                // The titleText check skips binding when the recycled holder has no title view.
                if (headerItem != null && viewHolder.titleText != null) {
                    viewHolder.titleText.setText(getMonthForInt(headerItem.month));
                    Log.w(TAG, "ACTIVITY LIST ADAPTER / TOTAL DISTANCE " + headerItem.totalDistance);

                    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                    nf.setMinimumFractionDigits(2);
                    // Cuts the month total toward zero at two decimals, then formats it for the
                    // default locale with at least two fraction digits. For example, 12.349
                    // becomes 12.34, shown as "12,34" in locales that use a comma.
                    BigDecimal roundedBigDecimal = new BigDecimal(headerItem.totalDistance).setScale(2, RoundingMode.DOWN);
                    Log.w(TAG, "roundedBigDecimal.floatValue() " + roundedBigDecimal.toString());
                    viewHolder.distanceText.setText(nf.format(roundedBigDecimal) + " " + ValueUtil.StringSource.getUnitName(getContext(),
                                    profileDao.getDistanceUnit()));
                    // Pace is worked out from the month's summed duration and summed distance, not
                    // by averaging per-run paces.
                    viewHolder.paceText.setText(Utils.formatPace(headerItem.totalDuration, headerItem.totalDistance));
                    viewHolder.fuelText.setText(String.valueOf(headerItem.totalFuel));
                }
            } else if (items.get(position).isYearHeader()) {
                Log.w(TAG, "SHOULD BE READING THIS");
                viewHolder.titleText.setText(String.valueOf(((YearListItem) items.get(position)).getYear()));
            } else if (items.get(position).isItem()) {
                final Run run = ((RunListItem) items.get(position)).run;

                if (run != null) {
                    String dateOfRunText;

                    // distanceText is only looked up for the run and month layouts, so this guards
                    // against binding a run into a holder of another layout.
                    if (viewHolder.distanceText != null) {
                        // A difference of 0 days shows the localized "today", 1 day shows
                        // "yesterday", and anything else uses the injected dateFormat.
                        int timeSinceLastRunInDays = Utils.getTimeSinceLastRunInDays(run.getDate().getTime());
                        if (timeSinceLastRunInDays == 0) {
                            dateOfRunText = getContext().getResources().getString(R.string.today);
                        } else if (timeSinceLastRunInDays == 1) {
                            dateOfRunText = getContext().getResources().getString(R.string.yesterday);
                        } else {
                            dateOfRunText = dateFormat.format(run.getDate());
                        }
                        viewHolder.titleText.setText(dateOfRunText);

                        // Renders the distance in bold with the unit name inside nested small
                        // tags, so the unit text is drawn much smaller than the number.
                        Spanned fromHtml = Html.fromHtml("<b>" + Utils.roundTwoDecimals(run.getDistanceValue(profileDao.getDistanceUnit()))
                                + "</b><small><small><small> "
                                + ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit())
                                + "</small><small><small>");

                        viewHolder.distanceText.setText(fromHtml);
                        viewHolder.durationText.setText(Utils.formatMinutesToHour(run.getDurationValue(Unit.min)));
                        // Duration and pace both use minutes, and pace also uses the distance in
                        // the profile's unit, so the pace follows the user's unit setting.
                        viewHolder.paceText.setText(Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(profileDao.getDistanceUnit())));

                        setRecordDrawable(run.getRecordAchievements(), viewHolder.recordImage);
                        setFeltNotesDrawable(run, run.getHowItFelt(), viewHolder.feltImage);
                        setTerrainNotesDrawable(run, run.getTerrain(), viewHolder.terrainImage);
                        setWeatherNotesDrawable(run, run.getWeather(), viewHolder.weatherImage);
                        // The sync indicator is shown only for runs that are not yet synced.
                        viewHolder.sync.setVisibility(run.isSynced() ? View.GONE : View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the manual icon's space, so the row
                        // layout does not shift between manual and other runs.
                        viewHolder.manualIcon.setVisibility(run.isManualRun() ? View.VISIBLE : View.INVISIBLE);

                        run.getPartner();
                        // The partner icon is hidden on every bind because rows are recycled. It
                        // is filled in only when the manual icon is hidden, so a manual run never
                        // shows a partner icon.
                        viewHolder.partnerActivityIcon.setVisibility(View.INVISIBLE);

                        if (viewHolder.manualIcon.getVisibility() == View.INVISIBLE) {
                            setPartnerNoteDrawable(run.getPartner(), viewHolder.partnerActivityIcon);
                        }

                        // Click listeners are set again on every bind so they capture this row's
                        // current position and run, not those of the row the view was recycled
                        // from.
                        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activityListListener.removeItem(position, run);
                            }
                        });

                        viewHolder.undoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activityListListener.undoItem(position);
                            }
                        });

                        // A selected run gets the highlight colour and any other run gets the
                        // default background. This is set on each bind so a recycled row drops an
                        // old highlight.
                        viewHolder.frontView.setBackgroundResource(((RunListItem) items.get(position)).isSelected() ? R.color.swipe_row_bg_selected : R.drawable.activity_list_item_back);
                    }
                }
            }
        }

        return row;
    }

    /**
     * No achievements hides the image. One achievement uses the drawable named after it plus
     * "_small". Several use an aggregate drawable chosen by count. The resource is looked up by
     * name at run time through getIdentifier.
     */
    private void setRecordDrawable(List<Achievement> achievementList, ImageView recordImage) {
        if (achievementList.size() > 0) {
            int recordDrawable = 0;
            if (achievementList.size() == 1) {
                String achievementType = achievementList.get(0).getSimpleName();
                recordDrawable = getContext().getResources().getIdentifier(achievementType + SMALL, DRAWABLE, getContext().getPackageName());
            } else if (achievementList.size() > 1) {
                recordDrawable = getContext().getResources().getIdentifier(RUNNING_AGG + achievementList.size() + RECORDS_SMALL, DRAWABLE, getContext().getPackageName());
            }
            recordImage.setVisibility(View.VISIBLE);
            recordImage.setImageResource(recordDrawable);
        } else {
            recordImage.setVisibility(View.GONE);
        }
    }

    /**
     * For an external partner code, the icon is shown and the partner content provider is queried
     * for the "icon_64" URL of the row whose app_id equals the code. That URL is handed to
     * ImageManager. When no row comes back, an error is logged and a handled exception is
     * reported. The cursor is closed on both paths. Other codes leave the icon invisible.
     */
    private void setPartnerNoteDrawable(String partnerCode, ImageView partnerActivityIcon) {
        if (PartnerAppContentProvider.isExternalPartner(partnerCode)) {
            partnerActivityIcon.setVisibility(View.VISIBLE);
            // The transparent placeholder clears the icon a recycled row may still show before the
            // image for this partner arrives.
            partnerActivityIcon.setImageResource(android.R.color.transparent);
            Cursor cursor = getContext().getContentResolver().query(PartnerAppSample.CONTENT_URI, new String[]{"icon_64"},
                    "app_id = ?", new String[]{partnerCode}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String imageUrl = cursor.getString(cursor.getColumnIndex("icon_64"));
                ImageManager.getInstance(getContext()).displayImage(imageUrl,
                        partnerActivityIcon, 0);
            } else {
                Log.e(TAG, "Partner icon query error");
                Crittercism.logHandledException(new NullPointerException("Icon query error for partner " + partnerCode));
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            partnerActivityIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The stored string is upper-cased with the English locale so it matches the enum constant
     * names whatever the device locale. A string that matches no constant makes valueOf throw
     * IllegalArgumentException. Many moods share five icons. With null, the view is left as it is.
     */
    private void setFeltNotesDrawable(Run run, String how, ImageView feltImage) {
        if (how != null) {
            feltImage.setVisibility(View.VISIBLE);
            Tags.HowItFelt howItFelt = Tags.HowItFelt.valueOf(how.toUpperCase(Locale.ENGLISH));

            switch (howItFelt) {
                case SUPERHERO:
                case AWESOME:
                case UNSTOPPABLE:
                    feltImage.setImageResource(R.drawable.felt_unstoppable);
                    break;
                case HAPPY:
                case GOOD:
                case GREAT:
                    feltImage.setImageResource(R.drawable.felt_great);
                    break;
                case OK:
                case SO_SO:
                    feltImage.setImageResource(R.drawable.felt_soso);
                    break;
                case OFF:
                case SLUGGISH:
                case EXHAUSTED:
                case TIRED:
                case SAD:
                    feltImage.setImageResource(R.drawable.felt_tired);
                    break;
                case SICK:
                case CRANKY:
                case ANGRY:
                case INJURED:
                    feltImage.setImageResource(R.drawable.felt_injured);
                    break;
                default:
                    feltImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sunny and partly sunny choose a day or night icon from run.isDaylight(). UNKNOWN and AMPED
     * hide the image. The string is matched to the enum in the same way as for felt notes.
     */
    private void setWeatherNotesDrawable(Run run, String weather, ImageView weatherImage) {
        if (weather != null) {

            weatherImage.setVisibility(View.VISIBLE);
            boolean isDay = run.isDaylight();

            Tags.Weather weatherTag = Tags.Weather.valueOf(weather.toUpperCase(Locale.ENGLISH));

            switch (weatherTag) {
                case SUNNY:
                    weatherImage.setImageResource(isDay ? R.drawable.weather_sunny : R.drawable.weather_moon);
                    break;
                case CLOUDY:
                    weatherImage.setImageResource(R.drawable.weather_cloudy);
                    break;
                case PARTLY_SUNNY:
                    weatherImage.setImageResource(isDay ? R.drawable.weather_partly_sunny : R.drawable.weather_moon_partly);
                    break;
                case RAINY:
                    weatherImage.setImageResource(R.drawable.weather_rainy);
                    break;
                case SNOWY:
                    weatherImage.setImageResource(R.drawable.weather_snowy);
                    break;
                case UNKNOWN:
                case AMPED:
                    weatherImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Each terrain maps to its own icon, and only BEACH has a night version chosen by
     * run.isDaylight(). UNKNOWN and AMPED hide the image.
     */
    private void setTerrainNotesDrawable(Run run, String terrain, ImageView terrainNotesImage) {
        if (terrain != null) {
            terrainNotesImage.setVisibility(View.VISIBLE);
            Tags.Terrain terrainTag = Tags.Terrain.valueOf(terrain.toUpperCase(Locale.ENGLISH));
            boolean isDay = run.isDaylight();

            switch (terrainTag) {
                case ROAD:
                    terrainNotesImage.setImageResource(R.drawable.terrain_road);
                    break;
                case TRAIL:
                    terrainNotesImage.setImageResource(R.drawable.terrain_mountains);
                    break;
                case TREADMILL:
                    terrainNotesImage.setImageResource(R.drawable.terrain_treadmill);
                    break;
                case BEACH:
                    terrainNotesImage.setImageResource(isDay ? R.drawable.terrain_beach : R.drawable.terrain_beach_night);
                    break;
                case TRACK:
                    terrainNotesImage.setImageResource(R.drawable.terrain_track);
                    break;
                case UNKNOWN:
                case AMPED:
                    terrainNotesImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Maps a zero-based month to the full month name in the default locale, with the first letter
     * upper-cased. For example, 2 gives "March" in English. Values outside 0 to 11 give "invalid",
     * also with its first letter upper-cased.
     */
    private String getMonthForInt(int num) {
        String month = "invalid";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return Utils.getFirstLetterUpperCase(month);
    }

    /**
     * Must be called before any load-all-runs, delete or undo click.
     */
    public void setActivityRemoveListener(ActivityListListener listener) {
        this.activityListListener = listener;
    }

    /**
     * removeItem is called from a row's delete view with its position and run. undoItem is called
     * from the undo view. downloadAllRuns is called from the trailing load-all-runs row.
     */
    public interface ActivityListListener {
        void removeItem(int position, Run run);

        void undoItem(int position);

        void downloadAllRuns();
    }

    /**
     * Only run rows can be selected. The position must name an entry in items, because getItem
     * returns null for the trailing row.
     */
    public boolean isSelected(final int position) {
        ListItem item = getItem(position);
        return item.isItem() ? ((RunListItem) item).isSelected() : false;
    }

    /**
     * Changes only the flag. The row background follows on its next bind in getView.
     */
    public void setSelected(final int position, final boolean selected) {
        ListItem item = getItem(position);
        if (item.isItem()) {
            ((RunListItem) item).selected = selected;
        }
    }

    /**
     * Clears the flag on every run item without notifying the list, so callers redraw when they
     * need to.
     */
    public void unSelectAll() {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.isItem()) {
                ((RunListItem) item).selected = false;
            }
        }
    }

    /**
     * Which fields are filled depends on the layout. Run rows fill the run widgets, month rows
     * fill title, distance, pace and fuel, year rows fill only the title, and the load-all-runs
     * row fills none.
     */
    static class ViewHolder {
        public View frontView;
        public ImageView recordImage;
        public ImageView feltImage;
        public ImageView terrainImage;
        public ImageView weatherImage;
        public TextView titleText;
        public TextView distanceText;
        public TextView durationText;
        public TextView paceText;
        public TextView fuelText;
        public LinearLayout sync;
        public View deleteView;
        public View undoView;
        public ImageView manualIcon;
        public ImageView partnerActivityIcon;
        public TextView partnerName;
    }

    /**
     * Takes effect through getCount only at the next redraw, because no change notification is
     * sent here.
     */
    public void setDisableLoadMore(boolean disableLoadMore) {
        this.disableLoadMore = disableLoadMore;
    }
}
