/*
 * Binds a list of LeaderBoardListItem rows to a list view, choosing one of four row layouts from
 * each item's type: a ranked user, a separator that summarises users without a score, a user
 * without data, and a hint to rotate the device. Callers set the list type, frequency, distance
 * unit, no-score count and no-data flag through the setters; getView reads these while binding, so
 * they are expected before rows are drawn. getCount drops the last item when the display is wider
 * than tall or the rotate hint is hidden. In landscape, setOldRankValues also fills a column with
 * each row's previous rank and value. Clicks on user rows are forwarded to
 * OnNikeContactClickedListener.
 */
package com.jalsalix.plusgps.running.leaderboard.list;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderBoardRankListAdapter extends BaseAdapter
{
    private static final String TAG = LeaderBoardRankListAdapter.class.getSimpleName();
    /**
     * TOTAL_DISTANCE makes user rows and old values show distances; any other type makes them show
     * run counts.
     */
    private LeaderboardType mListType;
    private LeaderboardFrequency mFrequency;
    /**
     * Target unit for distances, which the items hold in km; it also picks the km or mi label.
     */
    private Unit mDistanceUnit;
    private Context context;
    private LayoutInflater inflater;
    private ProfileDao mProfileDao;
    private ImageManager mImageManager;

    // Needed to get the display width of the device.
    private Display display;

    // List of leaderboard items.
    List<LeaderBoardListItem> items = new ArrayList<LeaderBoardListItem>();

    // Number of users that have no data.
    private int mLeaderBoardNoUsersSize;

    // User is in leaderboard but has no data.
    private boolean mUserHasNoData = false;

    // Hide the part that says to rotate the device in portrait.
    private boolean mHideRotate = true;

    /**
     * Overwritten on every ranked-user bind, so it only holds the state of the most recently bound
     * row.
     */
    private boolean isFriendMe = false;

    public interface OnFriendStatusChangeListener
    {
        /**
         * Callback used to invoke friends status change listeners
         *
         * @param index The index of the clicked item.
         */
        void onButtonClick(int index);
    }

    public interface OnNikeContactClickedListener
    {
        /**
         * Called when a contact is clicked.
         *  @param user The user on which was clicked.
         */
        void onClick(UserLeaderboard user);
    }

    /**
     * Called directly from row clicks without a null check, so it must be set before a user row
     * can be clicked.
     */
    OnNikeContactClickedListener onNikeContactClickedListener;

    /**
     * The default display is cached here so getCount can compare its width and height on each
     * call.
     */
    public LeaderBoardRankListAdapter(Context context, LayoutInflater inflater)
    {
        this.inflater = inflater;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        mProfileDao = ProfileDao.getInstance(context);
        mImageManager = ImageManager.getInstance(context);
    }

    /**
     * Appends to whatever list is currently held; after setLeaderboardList that is the caller's
     * own list object, so the caller's list grows too.
     */
    public void addLeaderboardList(List<LeaderBoardListItem> items)
    {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given reference rather than copying it, so later changes to that list show up on
     * the next refresh.
     */
    public void setLeaderboardList(List<LeaderBoardListItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Chooses the separator text: above 1 uses the plural strings with the count, 1 or 0 the
     * singular ones.
     */
    public void setLeaderboardListNoScoreSize(int size)
    {
        this.mLeaderBoardNoUsersSize = size;
    }

    public void setListType(LeaderboardType listType)
    {
        mListType = listType;
    }

    public void setListFrequency(LeaderboardFrequency frequency)
    {
        mFrequency = frequency;
    }

    /**
     * The string must match a Unit constant name exactly; otherwise valueOf throws
     * IllegalArgumentException.
     */
    public void setDistanceUnit(String unit)
    {
        mDistanceUnit = Unit.valueOf(unit);
    }

    public void setUserHasNoData(boolean userHasNoData)
    {
        mUserHasNoData = userHasNoData;
    }

    @Override
    public int getCount()
    {
        //If we need to show the rotate message, it is the last item in the list, and it can be only 1.
        Log.w(TAG, "ORIENTATION GET COUNT " + mHideRotate);
        // Example: with 10 items, a 1920 by 1080 display gives 9; a 1080 by 1920 display with
        // mHideRotate false gives 10.
        int finalValue;
        // Either landscape or a hidden hint hides the last position; Math.max keeps an empty list
        // at 0 instead of -1.
        if (display.getWidth() > display.getHeight() || mHideRotate)
        {
            finalValue = Math.max(0, items.size() - 1);
        }
        else
            finalValue = items.size();
        return finalValue;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Matches the four TYPE constants 0 to 3; since getItemViewType returns an item's type as
        // is, every type must stay in that range.
        return 4;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getItemType();
    }

    /**
     * Caches view lookups per row; separator holders only fill friendName and rotate holders fill
     * nothing.
     */
    static class ViewHolder
    {
        public ImageView friendPhoto;
        public NumericTextView rankPosition;
        public NumericTextView friendValue;
        public TextView friendName;
        public NumericTextView oldRank;
        public NumericTextView oldValue;
        public RelativeLayout oldRankLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Positions past the end of items get no view.
        if (position < items.size())
        {
            // Get type.
            int type = getItemViewType(position);

            // Initialise.
            String unit;
            ViewHolder viewHolder;

            //There is no view to reuse.
            if (null == convertView)
            {
                // Each layout gets a fresh holder with only the fields that its type's bind code
                // below reads.
                viewHolder = new ViewHolder();
                switch (type)
                {
                    case LeaderBoardListItem.TYPE_RANK_USER:
                        convertView = inflater.inflate(R.layout.leaderboard_rank_list_item, parent, false);
                        viewHolder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
                        viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
                        viewHolder.rankPosition = (NumericTextView) convertView.findViewById(R.id.rank_number);
                        viewHolder.friendValue = (NumericTextView) convertView.findViewById(R.id.friend_value);
                        viewHolder.oldRankLayout = (RelativeLayout) convertView.findViewById(R.id.old_rank_layout);
                        viewHolder.oldRank = (NumericTextView) convertView.findViewById(R.id.rank_number_old);
                        viewHolder.oldValue = (NumericTextView) convertView.findViewById(R.id.friend_value_old);
                        break;
                    case LeaderBoardListItem.TYPE_SEPARATOR:
                        convertView = inflater.inflate(R.layout.leaderboard_rank_list_separator, parent, false);
                        viewHolder.friendName = (TextView) convertView.findViewById(R.id.leaderboard_list_title);
                        break;
                    case LeaderBoardListItem.TYPE_RANK_USER_NO_DATA:
                        convertView = inflater.inflate(R.layout.leaderboard_rank_list_item, parent, false);
                        viewHolder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
                        viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
                        viewHolder.oldRankLayout = (RelativeLayout) convertView.findViewById(R.id.old_rank_layout);
                        viewHolder.oldRank = (NumericTextView) convertView.findViewById(R.id.rank_number_old);
                        viewHolder.oldValue = (NumericTextView) convertView.findViewById(R.id.friend_value_old);
                        break;
                    case LeaderBoardListItem.TYPE_ROTATE:
                        // The last item.
                        convertView = inflater.inflate(R.layout.leaderboard_rotation_layout, parent, false);
                        TextView text = (TextView) convertView.findViewById(R.id.leaderboard_rotation_text);
                        // The frequency text is set only when this view is inflated, so a recycled
                        // rotate view keeps the text it was first given.
                        text.setText(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_rotate_phone_month : R.string.leaderboard_rotate_phone_week);
                        break;
                }
                // Storing the holder in the tag lets a recycled view skip the findViewById
                // lookups.
                convertView.setTag(viewHolder);
            }
            //Reuse an existing view.
            else
            {
                // A recycled view arrives only for the same view type, so its holder has the
                // fields this type needs.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //Set up default unit values
            if (mDistanceUnit.equals(Unit.km))
            {
                // This lowercase label is only read by the separator branch, which may still
                // replace it.
                unit = context.getString(R.string.leaderboard_km_lower).toLowerCase();
            }
            else
            {
                unit = context.getString(R.string.leaderboard_mi_lower).toLowerCase();
            }

            //Find the type an inject the corresponding view.
            switch (type)
            {
                case LeaderBoardListItem.TYPE_RANK_USER:
                    // Get the item.
                    LeaderBoardListItem item = items.get(position);
                    final UserLeaderboard leaderboard = item.getLeaderBoardUser();
                    // Whether the row is the current user decides both the avatar source and the
                    // red colouring below.
                    isFriendMe = leaderboard.getFriend().getIsMe();
                    displayFriendImage(leaderboard.getFriend().getAvatarUrl(), viewHolder.friendPhoto, isFriendMe);

                    // For the current user this name is replaced with the "you" string a few lines
                    // below.
                    viewHolder.friendName.setText(leaderboard.getFriend().getAppDisplayName(true));

                    // Set the position, friendValue and name.
                    viewHolder.rankPosition.setText(String.valueOf(leaderboard.getRank()));

                    Spanned distanceHtml;

                    if (mListType.equals(LeaderboardType.TOTAL_DISTANCE))
                    {
                        // Converts the km distance into mDistanceUnit, rounds it with roundBy(…,
                        // 2, 1), and appends the upper-case unit name inside two nested small tags
                        // so the label renders smaller than the number.
                        distanceHtml = Html.fromHtml(UnitValue.roundBy(UnitValue.convert(Unit.km, (float) leaderboard.getDistance(), mDistanceUnit), 2, 1)
                                                     + "<small><small> " + ValueUtil.StringSource.getUnitName(context, mDistanceUnit).toUpperCase() + "</small></small>");
                    }
                    else
                    {
                        int nrOfRuns = leaderboard.getNumberRuns();
                        // Only counts above 1 use the plural string, so 2 runs reads as "runs"
                        // while 1 and 0 read as "run".
                        int formatId = nrOfRuns > 1 ? R.string.leaderboard_runs : R.string.leaderboard_run;
                        distanceHtml = Html.fromHtml(String.valueOf(nrOfRuns) + "<small><small><small> " + context.getResources().getString(formatId) + "</small></small></small>");
                    }

                    viewHolder.friendValue.setText(distanceHtml);

                    // Set the old rank.
                    setOldRankValues(viewHolder, item);

                    // Emphasise the colors for the user's data.
                    if (leaderboard.getFriend().getIsMe())
                    {
                        // Both branches set every colour because rows are recycled: a row that was
                        // last red for the user must be reset to grey for a friend.
                        int red = context.getResources().getColor(R.color.nike_red);
                        viewHolder.friendValue.setTextColor(red);
                        viewHolder.friendName.setTextColor(red);
                        viewHolder.friendName.setText(context.getResources().getString(R.string.leaderboard_you));
                        viewHolder.rankPosition.setTextColor(red);
                        viewHolder.oldRank.setTextColor(red);
                        viewHolder.oldValue.setTextColor(red);
                    }
                    else
                    {
                        int darkGrey = context.getResources().getColor(R.color.nike_darkgray);
                        int lightGrey2 = context.getResources().getColor(R.color.nike_lightgray2);
                        int lightGrey = context.getResources().getColor(R.color.nike_lightgray);
                        viewHolder.friendValue.setTextColor(darkGrey);
                        viewHolder.friendName.setTextColor(darkGrey);
                        viewHolder.rankPosition.setTextColor(darkGrey);
                        viewHolder.oldRank.setTextColor(lightGrey2);
                        viewHolder.oldValue.setTextColor(lightGrey);
                    }
                    break;
                case LeaderBoardListItem.TYPE_SEPARATOR:
                    // Run-count leaderboards use the runs label.
                    if (!mListType.equals(LeaderboardType.TOTAL_DISTANCE))
                    {
                        // Run-count lists label the separator with the runs string instead of the
                        // distance unit.
                        unit = context.getString(R.string.leaderboard_runs).toLowerCase();
                    }

                    // Korean locales use the km label.
                    Locale currentLocale = Locale.getDefault();
                    Locale korea = Locale.KOREA;
                    Locale korean = Locale.KOREAN;

                    // Matches either Korea or the bare Korean language; the km label then replaces
                    // any label chosen above, including the runs label.
                    if (currentLocale.equals(korea) || currentLocale.equals(korean))
                    {
                        unit = context.getString(R.string.leaderboard_km_lower);
                    }

                    // Set the description.
                    Resources resources = context.getResources();
                    String desc = "";
                    // Example: size 3 with mUserHasNoData set uses the "you and friends" string
                    // formatted with 3 and the unit; size 1 or 0 takes the singular branch below.
                    if (mLeaderBoardNoUsersSize > 1) // More than one user without score.
                    {
                        if (mUserHasNoData) // User is w/in leaderboard but data is empty.
                        {
                            desc = resources.getString(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_you_friends_no_score_month : R.string.leaderboard_you_friends_no_score_week,
                                                       mLeaderBoardNoUsersSize,
                                                       unit);
                        }
                        else
                        {
                            desc = resources.getString(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_friends_no_score_month : R.string.leaderboard_friends_no_score_week,
                                                       mLeaderBoardNoUsersSize,
                                                       unit);
                        }
                    }
                    else // At most one user without score.
                    {
                        if (mUserHasNoData) // User is w/in leaderboard but data is empty.
                        {
                            // With the user flagged as having no data, 1 means the user plus one
                            // friend and 0 means the user alone.
                            if (mLeaderBoardNoUsersSize > 0)
                            { // User+1
                                desc = resources.getString(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_you_friend_no_score_month : R.string.leaderboard_you_friend_no_score_week,
                                                           unit);
                            }
                            else
                            { // User only
                                desc = resources.getString(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_you_no_score_month : R.string.leaderboard_you_no_score_week,
                                                           unit);
                            }
                        }
                        else
                        {
                            desc = resources.getString(mFrequency.equals(LeaderboardFrequency.MONTH) ? R.string.leaderboard_friend_no_score_month : R.string.leaderboard_friend_no_score_week,
                                                       unit);
                        }
                    }
                    viewHolder.friendName.setText(desc);
                    break;
                case LeaderBoardListItem.TYPE_RANK_USER_NO_DATA:
                    // Get the item.
                    LeaderBoardListItem item2 = items.get(position);
                    // This item may lack a user or friend, so both are checked before reading
                    // avatar and identity.
                    UserLeaderboard leaderboard2 = item2.getLeaderBoardUser();
                    // present in list with no data
                    String profileImageUrl = null;
                    boolean isUserMe = false;
                    if (leaderboard2 != null && leaderboard2.getFriend() != null)
                    {
                        isUserMe = leaderboard2.getFriend().getIsMe();
                        profileImageUrl = leaderboard2.getFriend().getAvatarUrl();
                    }

                    displayFriendImage(profileImageUrl, viewHolder.friendPhoto, isUserMe);

                    // Only the user's own no-data row gets the "you" label, red colours and the
                    // landscape old-rank column.
                    if (isUserMe)
                    {
                        int red = context.getResources().getColor(R.color.nike_red);

                        viewHolder.friendName.setTextColor(red);
                        viewHolder.friendName.setText(context.getResources().getString(R.string.leaderboard_you));
                        viewHolder.oldRank.setTextColor(red);
                        viewHolder.oldValue.setTextColor(red);

                        // Set the old rank.
                        setOldRankValues(viewHolder, item2);
                    }

                    break;
            }

            // Both user row types forward clicks; position is final, so the listener reads the
            // item at the position this view was bound to.
            if (type == LeaderBoardListItem.TYPE_RANK_USER || type == LeaderBoardListItem.TYPE_RANK_USER_NO_DATA)
            {
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onNikeContactClickedListener.onClick(items.get(position).getLeaderBoardUser());
                    }
                });
            }
            else
            {
                // Clears any listener a recycled user row carried, so separator and rotate rows do
                // not react to clicks.
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
        return null;
    }

    /**
     * Applies the hide rotate screen message flag.
     *
     * @param hide Rotate flag.
     */
    public void setHideRotate(boolean hide)
    {
        //If there is a change in the value, then refresh the adapter to get the correct item size, otherwise do nothing.
        boolean refresh = (mHideRotate != hide);

        // Notifying only on change keeps repeated calls with the same value from rebuilding the
        // list.
        mHideRotate = hide;

        if (refresh)
        {
            // Update the View.
            notifyDataSetChanged();
        }
    }

    /**
     * Apply the listener that is used to listen for when a contact is clicked in the leaderboard screen.
     *
     * @param listener
     */
    public void setOnNikeContactClickedListener(OnNikeContactClickedListener listener)
    {
        // Replaces any listener set earlier; only one is held.
        onNikeContactClickedListener = listener;
    }

    /**
     * Sets the old rank values when the device is in landscape.
     *
     * @param viewHolder current view holder.
     * @param item       leaderboard item.
     */
    private void setOldRankValues(ViewHolder viewHolder, LeaderBoardListItem item)
    {
        //If we are in landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Make the old layout visible and inject old rank values.
            viewHolder.oldRankLayout.setVisibility(View.VISIBLE);
            // Written before the branches below, which may replace it with the "new" label or an
            // en dash.
            viewHolder.oldRank.setText(String.valueOf(item.getOldRank()));

            // The old value to display.
            CharSequence text = "";

            // Set the old value.
            if (item.getIsUserNew()) // User is new since users don't have score.
            {
                // A new user shows the "new" label in the rank column and leaves the value column
                // empty.
                viewHolder.oldRank.setText(context.getResources().getString(R.string.leaderboard_new));
            }
            else
            {
                // Zero runs and zero distance mean there is no previous score, so the rank column
                // shows an en dash and the value column stays empty.
                if (item.getOldNrRuns() == 0 && item.getOldDistance() == 0)
                {
                    text = "–"; // En dash, not an ASCII hyphen.
                    viewHolder.oldRank.setText(text);
                }
                else if (mListType.equals(LeaderboardType.TOTAL_DISTANCE))
                {
                    // Same formatting as the current distance in getView, applied to the previous
                    // distance.
                    text = Html.fromHtml(UnitValue.roundBy(UnitValue.convert(Unit.km, (float) item.getOldDistance(), mDistanceUnit), 2, 1) + "<small><small> "
                           + ValueUtil.StringSource.getUnitName(context, mDistanceUnit).toUpperCase() + "</small></small>");
                }
                else
                {
                    int nrOfRuns = item.getOldNrRuns();
                    // Same plural rule as the current run count: only values above 1 use the
                    // plural string.
                    int formatId = nrOfRuns > 1 ? R.string.leaderboard_runs : R.string.leaderboard_run;
                    text = Html.fromHtml(String.valueOf(nrOfRuns) + "<small><small><small> " + context.getResources().getString(formatId) + "</small></small></small>");
                }
            }
            // Always written, so a recycled row never keeps a previous row's old value.
            viewHolder.oldValue.setText(text);

        }
        else // The old layout stays behind.
        {
            // Outside landscape the column is hidden, and its texts are left as they were.
            viewHolder.oldRankLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Verify if the image is not null and load it using the {@link ImageManager}.
     *
     * @param imageUrl
     * @param imageView
     * @param isMe
     */
    public void displayFriendImage(String imageUrl, ImageView imageView, boolean isMe)
    {
        // The current user's avatar comes from the stored profile photo, not from the URL passed
        // in.
        if (isMe)
        {
            if (mProfileDao != null && !TextUtils.isEmpty(mProfileDao.getUserPhoto()))
            {
                // Every "LRG" in the path is replaced with "200" before the image is loaded.
                mImageManager.displayImage(mProfileDao.getUserPhoto().replace("LRG", "200"), imageView);
            }
            else
            {
                // No photo on file loads a null path into the view.
                mImageManager.displayImage(null, imageView);
            }
        }
        else
        {
            if (!TextUtils.isEmpty(imageUrl))
            {
                // Friends' URLs get the same "LRG" to "200" replacement as the user's own photo.
                mImageManager.displayImage(imageUrl.replace("LRG", "200"), imageView);
            }
            else
            {
                // An empty or null URL loads a null path, the same as for a user with no photo.
                mImageManager.displayImage(null, imageView);
            }
        }
    }
}
