/*
 * Builds a profile screen that shows either the signed-in user's own profile or another user's
 * profile, depending on whether a friend contact arrived in the hosting activity's intent.
 * onViewCreated binds the widgets, sets up photo changing and starts FetchProfileScreenDataTask,
 * which asks the profile controller for a ProfileScreenData. When that data arrives,
 * loadProfileData decides between the full set of sections (top, level, personal bests,
 * activities, latest activity, trophies, friends) and a reduced "not sharing" view. For other
 * users, nested LoadingAsyncTask subclasses send, answer or remove friend requests and write the
 * new friend state back to the local friends store. Subclasses supply the user, controller,
 * friends provider, distance unit, level section and trophy filter through abstract hooks.
 */
package com.jalsalix.plusgps.running.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.UserPhotoGenerator;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.profile.NikeFuelInfoDialogFragment;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.running.profile.FetchListener;
import com.jalsalix.plusgps.running.profile.IProfileCtrl;
import com.jalsalix.plusgps.running.profile.MilestoneView;
import com.jalsalix.plusgps.running.profile.NavigationListener;
import com.jalsalix.plusgps.running.profile.model.DataItem;
import com.jalsalix.plusgps.running.profile.model.DataType;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.NikeActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.PersonalBestsDataItem;
import com.jalsalix.plusgps.running.profile.model.ProfileScreenData;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.plusgps.running.profile.rows.LatestActivityRow;
import com.jalsalix.plusgps.running.profile.rows.ProfileFriendsRow;
import com.jalsalix.plusgps.running.profile.rows.ProfileNikeActivityRow;
import com.jalsalix.plusgps.running.profile.rows.ProfilePersonalBestsRow;
import com.jalsalix.plusgps.running.profile.rows.ProfileTrophiesRow;
import com.jalsalix.plusgps.running.profile.rows.TrophyResourceHelper;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Abstract base for the profile screen. The personal-best rows report clicks back to it through
 * OnPersonalBestClick, and it is also passed to the trophies row as its TrophyResourceHelper.
 * Whether the own or another user's profile is shown depends only on friendContact being null or
 * not.
 */
public abstract class ProfileFragment extends RoboSpiceBaseFragment implements NavigationListener,
        ProfilePersonalBestsRow.OnPersonalBestClick, TrophyResourceHelper {

    public static final String PARENT_ACTIVITY_EXTRA = "PARENT_ACTIVITY";
    public static final String EXTRA_FRIEND = "extra_friend";
    /**
     * Dialog id that showDialog recognises; any other id makes showDialog do nothing.
     */
    public static final int UPDATE_PHOTO_DIALOG = 1;


    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance, and it is replaced on each onViewCreated. It is
     * bound to the main looper and is used both for the delayed milestone fill and as the callback
     * handler passed to the profile controller.
     */
    private static Handler handler = null;

    /**
     * Set in onCreateView. It loads avatar images by URL and caches bitmaps set after a photo
     * upload.
     */
    protected ImageManager imageManager;

    /**
     * Last data delivered by FetchProfileScreenDataTask. It stays null until the first fetch
     * completes, and the load* methods all read it.
     */
    protected ProfileScreenData profileData;
    /**
     * Profile owner when viewing someone else; null means the signed-in user's own profile (see
     * isMe).
     */
    protected UserContact friendContact;

    // Widgets
    private RelativeLayout rlAvatarFrame;
    protected ImageView imgvwAvatar;
    ProgressBar avatarLoading;
    private TextView txvwFuelAmt;
    private TextView txvwAvgDistance;
    private TextView txvwAvgPace;

    MilestoneView vwMilestone;
    protected RelativeLayout vwLevel;

    private ProfilePersonalBestsRow vwFarthestRun;
    private ProfilePersonalBestsRow vwLongestDuration;
    private ProfilePersonalBestsRow vwFastestMile;
    private ProfilePersonalBestsRow vwFastest1k;
    private ProfilePersonalBestsRow vwFastest5k;
    private ProfilePersonalBestsRow vwFastest10k;
    private ProfilePersonalBestsRow vwFirstMarathon;
    private ProfilePersonalBestsRow vwHalfMarathon;

    private ProfileNikeActivityRow vwRunningActivity;
    private ProfileNikeActivityRow vwFuelBandActivity;
    private ProfileNikeActivityRow vwTrainingActivity;
    private ProfileNikeActivityRow vwBasketballActivity;

    private LatestActivityRow vwLatestActivity;
    private ProfileTrophiesRow vwTrophies;
    private ProfileFriendsRow vwFriends;

    private ValueUtil valueUtil;

    /**
     * Created in onViewCreated for the current user. It handles picking or taking a photo and
     * reports progress through the listener set there.
     */
    UserPhotoGenerator userPhotoGenerator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Widget lookups happen in onViewCreated, because they go
        // through getView(), which is only set after this method returns.
        View view = inflater.inflate(R.layout.profile_activity, container, false);
        imageManager = ImageManager.getInstance(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // In case this activity was started with special instructions from an Intent, pass it.
        valueUtil = new ValueUtil(activity);
        // The friend arrives as a Parcelable in the hosting activity's intent, so the same
        // fragment class serves both own and friend profiles.
        friendContact = activity.getIntent().getParcelableExtra(EXTRA_FRIEND);

        if (friendContact != null) {
            // The parcelled contact may hold an outdated friend state, so the state and local id
            // saved in the friends store take precedence when a saved row exists. If no row
            // exists, the parcelled values are kept.
            UserContact friendContactSaved = getFriendsProvider().getContactFromDB(friendContact.getFriendId());
            if (friendContactSaved != null) {
                friendContact.setFriendState(friendContactSaved.getFriendState());
                friendContact.setId(friendContactSaved.getId());
            }
        }

        // Refresh the menu.
        getActivity().invalidateOptionsMenu();

        final View v = getView();
        rlAvatarFrame = (RelativeLayout) v.findViewById(R.id.pa_imgvw_avatar_frame);
        imgvwAvatar = (ImageView) v.findViewById(R.id.pa_imgvw_avatar);
        avatarLoading = (ProgressBar) v.findViewById(R.id.pa_avatar_loading);
        txvwFuelAmt = (TextView) v.findViewById(R.id.pa_txvw_fuel_amount);
        txvwAvgDistance = (TextView) v.findViewById(R.id.pa_txvw_avgdistance_val);
        txvwAvgPace = (TextView) v.findViewById(R.id.pa_txvw_avgpace_val);
        vwMilestone = (MilestoneView) v.findViewById(R.id.pa_progress);
        vwLevel = (RelativeLayout) v.findViewById(R.id.pa_level);

        vwFarthestRun = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_farthest_run);
        vwLongestDuration = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_longest_duration);
        vwFastestMile = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_fastest_mile);
        vwFastest1k = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_fastest_1k);
        vwFastest5k = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_fastest_5k);
        vwFastest10k = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_fastest_10k);
        vwFirstMarathon = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_first_marathon);
        vwHalfMarathon = (ProfilePersonalBestsRow) v.findViewById(R.id.pa_best_half_marathon);

        vwRunningActivity = (ProfileNikeActivityRow) v.findViewById(R.id.pa_nike_activity_running);
        vwFuelBandActivity = (ProfileNikeActivityRow) v.findViewById(R.id.pa_nike_activity_fuelband);
        vwTrainingActivity = (ProfileNikeActivityRow) v.findViewById(R.id.pa_nike_activity_training);
        vwBasketballActivity = (ProfileNikeActivityRow) v.findViewById(R.id.pa_nike_activity_basketball);

        vwLatestActivity = (LatestActivityRow) v.findViewById(R.id.pa_latest_activity);
        vwTrophies = (ProfileTrophiesRow) v.findViewById(R.id.pa_trophies);
        vwFriends = (ProfileFriendsRow) v.findViewById(R.id.pa_friends);

        // The latest-activity row needs the subclass's distance unit before any data is bound to
        // it.
        vwLatestActivity.setDistanceUnit(getDistanceUnit());

        // The handler must exist before the fetch below starts, because the fetch task passes it
        // to the controller and loadTopSection posts to it.
        handler = new Handler(Looper.getMainLooper());

        // Subclass hook. It runs after all widgets are bound but before the click listeners and
        // the first data fetch.
        configure();

        // Only the owner of the profile may change the avatar; friend profiles get no click
        // listener on the avatar frame.
        if (isMe()){
            // Set the change photo listener
            rlAvatarFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    showDialog(UPDATE_PHOTO_DIALOG);
                }
            });
        }

        userPhotoGenerator = new UserPhotoGenerator(activity, getUser());
        // photoSelected shows the spinner while the new picture is being handled. photoUpdated
        // always hides it again, whether or not the upload succeeded.
        userPhotoGenerator.setUserPhotoGeneratorListener(new UserPhotoGenerator.UserPhotoGeneratorListener() {
            @Override
            public void photoSelected() {
                avatarLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void photoUpdated(Bitmap newPhoto, String imageUrl) {

                // A null URL is how the generator signals failure; the bitmap is then ignored and
                // an error toast is shown.
                if (imageUrl != null)
                {
                    // Update the imageview and resource
                    imgvwAvatar.setImageBitmap(newPhoto);
                    // The bitmap is stored under the same transformed key ("LRG" replaced by
                    // "200") that loadTopSection later passes to displayImage. setUserAvatar lets
                    // the subclass persist the untransformed URL.
                    imageManager.setUrlImage(imageUrl.replace("LRG", "200"), newPhoto);
                    setUserAvatar(imageUrl);
                } else {
                    // Something went wrong. Show the corresponding message.
                    Toast.makeText(activity, R.string.photo_update_error, Toast.LENGTH_LONG).show();
                }
                avatarLoading.setVisibility(View.GONE);
            }
        });

        // Info button that opens the fuel explanation dialog, tagged "fuel_info" in the activity's
        // fragment manager.
        ImageView showNikeFuelInfo = (ImageView) v.findViewById(R.id.pa_show_nikefuel_info);
        showNikeFuelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikeFuelInfoDialogFragment fuelInfoDialog = new NikeFuelInfoDialogFragment();
                fuelInfoDialog.show(activity.getFragmentManager(), "fuel_info");
            }
        });

        // Load the content of the view
        getFetchProfileScreenDataTask().execute();
    }
    
    /**
     * Empty by default. Subclasses override it to adjust the view after the widgets are bound.
     */
    public void configure() { }
    
    /**
     * Each call returns a fresh task, so every refresh (first load or after accepting a friend
     * request) runs its own fetch.
     */
    protected FetchProfileScreenDataTask getFetchProfileScreenDataTask()
    {
        return new FetchProfileScreenDataTask(activity);
    }

    /**
     * Load values in to the top section of the view.
     */
    private void loadTopSection() {
        // Load the profile image
		if (!TextUtils.isEmpty(profileData.getAvatar())) {
			// The avatar is only requested when the profile has a URL, so an empty URL leaves
			// whatever image the layout already shows.
			imageManager.displayImage(profileData.getAvatar().replace("LRG", "200"), imgvwAvatar);
		}
		// The fuel total is formatted with grouping separators of the default locale. For example,
		// 12345 becomes "12,345" in an English locale.
		txvwFuelAmt.setText(String.format("%1$,d",profileData.getTotalNikeFuel()));

        // Load milestone section
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fill fraction is fuel divided by goal, computed as floats; for example 1500
                // of 3000 gives 0.5. It is posted 100 ms later instead of being set immediately.
                float progress = ((float)profileData.getTotalNikeFuel())/((float)profileData.getFuelGoal());
                vwMilestone.setFill(progress);
            }
        }, 100);

        // The averages are computed only when the profile reports a total distance; otherwise both
        // text views keep their layout defaults.
        if(profileData.hasTotalDistance()) {
            float totalKmConverted;

            // Calculate and display average distance
            int numRuns = profileData.getNumberRuns();
            // For the own profile, the run count comes from the subclass's getNumberRuns() instead
            // of the fetched data. The base version returns 0.
            if(friendContact == null) {
                numRuns = getNumberRuns();
            }

            Unit unit = getDistanceUnit();

            // The average distance is computed in km from the stored total and then converted to
            // the display unit. For example, 50 km over 10 runs is 5 km per run, which is about
            // 3.11 when the unit is miles.
            float avgDistanceKm = Utils.getAvgDistance((float) profileData.getTotalDistance(), numRuns);
            float avgDistanceConverted = UnitValue.convert(Unit.km, avgDistanceKm, unit);
            UnitValue uvAvgDistance = new UnitValue(unit, avgDistanceConverted);
            txvwAvgDistance.setText(valueUtil.formatDistanceWithSmallUnit(uvAvgDistance, 2));

            // Calculate and display avg pace
            totalKmConverted = UnitValue.convert(Unit.km, (float)profileData.getTotalDistance(), getDistanceUnit());
            // Pace is the total duration converted from ms to minutes, measured against the total
            // distance in the display unit. For example, 3,000,000 ms is 50 min, and over 10 km
            // that is passed to formatPace as 50 and 10.
            String avgPaceFormatted = Utils.formatPace(UnitValue.convert(Unit.ms, profileData.getDuration(), Unit.min), totalKmConverted);
            txvwAvgPace.setText(avgPaceFormatted);
        }

        // A request banner is considered only for other users who are not yet friends;
        // setNotification then picks the variant from the exact state.
        if (friendContact != null && friendContact.getFriendState() != UserContact.FriendState.FRIEND ) {
            setNotification(friendContact);
        }

    }

    /**
     * Hook for the own profile's run count, used in place of the fetched count by loadTopSection.
     */
    protected int getNumberRuns() {
        return 0;
    }

    /**
     * Fills the friend-request banner for a non-friend. For any state other than INVITED, ADDED or
     * INVITER, the banner is left untouched.
     */
    private void setNotification(final UserContact contact) {
        View v = getView();
        TextView textRequest = (TextView) v.findViewById(R.id.pa_friend_request_text);

        String name = getFriendDisplayName();
        // A request already sent by this user shows informational text only, so the accept and
        // remove buttons are hidden.
        if (contact.getFriendState() == UserContact.FriendState.INVITED || contact.getFriendState() == UserContact.FriendState.ADDED) {
            v.findViewById(R.id.pa_friend_request_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.pa_friend_request_accept).setVisibility(View.GONE);
            v.findViewById(R.id.pa_friend_request_remove).setVisibility(View.GONE);
            textRequest.setText(getResources().getString(R.string.friend_request_sent, name));

        } else if (contact.getFriendState() == UserContact.FriendState.INVITER) {
            // A request received from the other user shows accept and reject buttons, each
            // launching a FriendInvitationAnswer for this contact.
            v.findViewById(R.id.pa_friend_request_layout).setVisibility(View.VISIBLE);
            textRequest.setText(getResources().getString(R.string.friend_request, name));

            View acceptButton = v.findViewById(R.id.pa_friend_request_accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new FriendInvitationAnswer(activity, FriendInvitationAnswer.ACCEPT_REQUEST, contact).execute();
                }
            });
            View rejectButton = v.findViewById(R.id.pa_friend_request_remove);
            rejectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new FriendInvitationAnswer(activity, FriendInvitationAnswer.REJECT_REQUEST, contact).execute();
                }
            });
        }


    }
    /**
     * Routes each personal-best item to its row by type; types without a case are ignored. Rows
     * with no matching item stay as laid out. This fragment is passed as the click callback,
     * together with the current distance unit.
     */
    private void loadPersonalBests() {
        if(profileData.contains(DataType.PERSONAL_BEST)) {

            Unit unit = getDistanceUnit();

            // Every item in the PERSONAL_BEST list is assumed to be a PersonalBestsDataItem; the
            // cast throws otherwise.
            for(DataItem item : profileData.getDataItemList(DataType.PERSONAL_BEST)) {
                PersonalBestsDataItem personalBest = (PersonalBestsDataItem)item;

                switch(personalBest.getType()) {
                    case FURTHEST:
                        vwFarthestRun.buildView(this, personalBest, unit);
                        break;
                    case LONGEST_DURATION:
                        vwLongestDuration.buildView(this, personalBest, unit);
                        break;
                    case FASTEST_MILE:
                        vwFastestMile.buildView(this, personalBest, unit);
                        break;
                    case FASTEST_1K:
                        vwFastest1k.buildView(this, personalBest, unit);
                        break;
                    case FASTEST_5K:
                        vwFastest5k.buildView(this, personalBest, unit);
                        break;
                    case FASTEST_10K:
                        vwFastest10k.buildView(this, personalBest, unit);
                        break;
                    // The FASTEST_MARATHON best is shown in the row bound to the first-marathon
                    // view.
                    case FASTEST_MARATHON:
                        vwFirstMarathon.buildView(this, personalBest, unit);
                        break;
                    case FASTEST_HALF_MARATHON:
                        vwHalfMarathon.buildView(this, personalBest, unit);
                        break;
                }
            }
        }
    }

    /**
     * Same routing as loadPersonalBests, but for activity summaries by sport; each item is cast to
     * NikeActivityDataItem and types without a case are skipped.
     */
    private void loadNikeActivities()
    {
        if(profileData.contains(DataType.NIKE_ACTIVITY)) {
            for(DataItem item : profileData.getDataItemList(DataType.NIKE_ACTIVITY)) {
                NikeActivityDataItem activity = (NikeActivityDataItem)item;
                switch(activity.getType()) {
                    case RUNNING:
                        vwRunningActivity.buildView(activity);
                        break;
                    case FUELBAND:
                        vwFuelBandActivity.buildView(activity);
                        break;
                    case TRAINING:
                        vwTrainingActivity.buildView(activity);
                        break;
                    case BASKETBALL:
                        vwBasketballActivity.buildView(activity);
                        break;
                }
            }
        }
    }

    /**
     * Load and display latest activity information, if available, and attach the
     * "go to lastest activities" handler when the data item is clicked.
     */
    private void loadLatestActivity()
    {
        LatestActivityDataItem latestActivity = profileData.getLatestActivity();
        // A missing or empty item swaps the section title for the "no activity" placeholder, and
        // no click listener is attached.
        if(latestActivity != null && !latestActivity.isEmpty()) {
            vwLatestActivity.buildView(latestActivity);
            vwLatestActivity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Navigation is delegated to the NavigationListener method implemented
                    // elsewhere in the class hierarchy.
                    handleGotoLatestActivitiesList();
                }
            });

            getView().findViewById(R.id.pa_latest_no_activity).setVisibility(View.GONE);
            getView().findViewById(R.id.pa_latest_activity_title).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.pa_latest_activity_title).setVisibility(View.GONE);
            getView().findViewById(R.id.pa_latest_no_activity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unit used for every distance and pace shown on this screen.
     */
    protected abstract Unit getDistanceUnit();

    /**
     * Load trophy information, if available, and assign a handler for trophy clicks.
     */
    private void loadTrophies()
    {
        TextView tv = (TextView)getView().findViewById(R.id.pa_hdrtxvw_trophies);

        // Without trophy data, only the header is hidden; the trophies row itself keeps its layout
        // visibility.
        if(profileData.contains(DataType.TROPHY)) {
            List<DataItem> trophies = profileData.getDataItemList(DataType.TROPHY);
            // filter the trophies
            trophies = filterTrophies(trophies);
            // The list is first filtered by the subclass, and the header count uses the filtered
            // size, so hidden trophies are not counted. This fragment serves as both the click
            // listener and the TrophyResourceHelper.
            vwTrophies.buildView(trophies, this, this);

            String title = getString(R.string.profile_hdr_trophies, trophies.size());
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Load friend information, if available, and show the friends header with the friend count.
     */
    private void loadFriends()
    {
        // Unlike trophies, the friends header shows the total friend count from the profile, which
        // can differ from the number of friend items passed to the row.
        TextView tv = (TextView)getView().findViewById(R.id.pa_hdrtxvw_friends);

        if(profileData.contains(DataType.FRIEND)) {
            List<DataItem> friends = profileData.getDataItemList(DataType.FRIEND);
            vwFriends.buildView(friends, this);
            String title = getString(R.string.profile_hdr_friends, profileData.getFriendsCount());
            tv.setText(title);
        } else {
            // Without friend data, both the header and the row are hidden.
            tv.setVisibility(View.GONE);
            vwFriends.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the reduced and the full profile once data has arrived, or after a fetch
     * produced nothing.
     */
    protected void loadProfileData(){
        if (profileData != null){
            // The reduced view applies only to another user who is not a friend and whose privacy
            // level is not PUBLIC. It still shows the top section (avatar, fuel, averages, request
            // banner) and then replaces the details with the "not sharing" message.
            if (!isMe() && !isMe() && friendContact.getFriendState() != UserContact.FriendState.FRIEND && profileData.getPrivacyLevel() != PrivacyLevel.PUBLIC){
                loadTopSection();
                showFriendIsNotSharingData();
            }else{
                loadDetailedView();
                getView().findViewById(R.id.pa_friend_no_data).setVisibility(View.GONE);
                getView().findViewById(R.id.pa_friend_data_layout).setVisibility(View.VISIBLE);
            }
        }else if (friendContact != null){
            // With no data at all for another user, only the "not sharing" view is shown. With no
            // data for the own profile, nothing changes.
            showFriendIsNotSharingData();
        }
    }



    /**
     * Show the change photo dialog
     */
    protected void changePhoto()
    {
        // Same dialog the avatar frame opens; it lets subclasses trigger it, for example from a
        // menu.
        showDialog(UPDATE_PHOTO_DIALOG);
    }

    /**
     * Remove this user as a friend
     */
    protected void removeFriend()
    {
        // Removing makes sense only on another user's profile, so this is a no-op on the own
        // profile.
        if(friendContact != null)
        {
            removeFriendDialog();
        }
    }


    /**
     * Add this user as a friend
     */
    protected void addFriend()
    {
        if(friendContact != null)
        {
            // Sends the invitation in the background. It reads the fetched profile's email and
            // avatar, so it relies on profileData having been loaded.
            new AddFriendAsyncTask(activity).execute();
        }
    }


    /**
     * Display a dialog that asks if we want to remove this user as a friend
     */
    private void removeFriendDialog() {
        // The confirmation dialog starts RemoveFriendAsyncTask only from the positive button;
        // cancel just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setTitle(R.string.remove_friend_dialog_title)
                .setMessage(this.getString(R.string.remove_friend_dialog_message))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RemoveFriendAsyncTask(activity).execute();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
        AlertDialog removeFriendDialog = builder.create();
        removeFriendDialog.show();
    }

    /**
     * Thin pass-through to the subclass's friends provider.
     */
    protected  UserContact getFriendFromDB(String friendId) {
        return getFriendsProvider().getContactFromDB(friendId);
    }

    /**
     * Own profile exactly when no friend contact was passed in the intent.
     */
    protected boolean isMe()
    {
        return friendContact == null;
    }

    protected boolean isFriend()
    {
        return friendContact != null && friendContact.getFriendState() == UserContact.FriendState.FRIEND;
    }

    /**
     * True only for the explicit NOT_FRIEND state. Pending states such as INVITED or INVITER are
     * neither friend nor not-friend here.
     */
    protected boolean isNotFriend()
    {
        return friendContact != null && friendContact.getFriendState() == UserContact.FriendState.NOT_FRIEND;
    }

    protected String getFriendDisplayName()
    {
        // Returns an empty string on the own profile.
        String friendName = "";
        if (friendContact != null)
        {
            // The app display name is used only when both name parts are empty. Otherwise the
            // parts are joined with a space, so "Ana" with an empty last name gives "Ana ".
            if(TextUtils.isEmpty(friendContact.getFirstName()) && TextUtils.isEmpty(friendContact.getLastName())) {
                friendName = friendContact.getAppDisplayName(false);
            } else {
                friendName = friendContact.getFirstName() + " " + friendContact.getLastName();
            }
        }

        return friendName;
    }

    protected String getUserUpmid()
    {
        // The friend's id, or null for the own profile.
        return friendContact != null ? friendContact.getFriendId() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera or gallery intents started in showDialog are handed to
        // userPhotoGenerator. That generator then reports back through the listener set in
        // onViewCreated.
        switch (requestCode)
        {
            case UserPhotoGenerator.SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK)
                {
                    try
                    {
                        // The photo is processed with the returned data. An IOException is logged,
                        // shown as a toast if the fragment is still attached, and reported to
                        // Crittercism instead of propagating.
                        userPhotoGenerator.processResultGalleryImage(data);
                    } catch (IOException e) {
                        // Something went wrong
                        Log.e(TAG, "onActivityResult " + e.getMessage());
                        if(getActivity()!= null) {
                            Toast.makeText(getActivity(), R.string.photo_update_error, Toast.LENGTH_LONG).show();
                        }
                        Crittercism.logHandledException(e);
                    }
                } else {
                    // A cancelled or failed pick is only logged; the avatar spinner state is not
                    // changed here.
                    Log.e(TAG, "There was an error processing the image requested from the gallery");
                }
                break;
            case UserPhotoGenerator.TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK)
                {
                    try {
                        userPhotoGenerator.processResultPhotoTaken(data);
                    } catch (IOException e) {
                        // Something went wrong
                        Log.e(TAG, "onActivityResult " + e.getMessage());
                        if(getActivity()!= null) {
                            Toast.makeText(getActivity(), R.string.photo_update_error, Toast.LENGTH_LONG).show();
                        }
                        Crittercism.logHandledException(e);
                    }
                } else {
                    Log.e(TAG, "There was an error processing the image taken by the camera");
                }
                break;
        }
    }

    /**
     * Answers a pending friend request from the other user, either accepting or rejecting it
     * depending on the type given.
     */
    private class FriendInvitationAnswer extends LoadingAsyncTask {

        public static final int ACCEPT_REQUEST = 1;
        public static final int REJECT_REQUEST = 2;

        /**
         * Written by the background step and read in onPostExecute. It stays false if the service
         * call throws before assigning it.
         */
        private boolean success = false;
        private int type;
        private FriendInvitation friendInvitation;

        public FriendInvitationAnswer(Activity activity, int answer, UserContact contact) {
            super(activity);
            this.type = answer;
            // The service needs a Contact built from the display name, email and friend id, with
            // the other fields left null.
            Contact account = new Contact(contact.getDisplayName(), null, null, null, contact.getEmail(), null, null,
                    contact.getFriendId(), null, null, null);

            // The invitation carries its original sent time and notification id, taken from the
            // stored contact.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(contact.getInviteDateSentInMillis());
            friendInvitation = new FriendInvitation(account, date, contact.getInviteNotificationId());
        }

        @Override
        protected void executeOnBackground() {
            // Any type other than ACCEPT_REQUEST is sent as a rejection.
            if(type == ACCEPT_REQUEST) {
                success = getUser().getFriendsService().acceptInvitation(friendInvitation);
            } else {
                success = getUser().getFriendsService().rejectInvitation(friendInvitation);
            }
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            if (success) {
                // The banner is hidden only after a successful answer, so a failure leaves the
                // buttons available to try again.
                getView().findViewById(R.id.pa_friend_request_layout).setVisibility(View.GONE);
                if(type == ACCEPT_REQUEST) {
                    // After accepting, the new state is saved locally and the profile is fetched
                    // again. loadProfileData can then show the full view, since the non-friend
                    // restriction no longer applies.
                    friendContact.setFriendState(UserContact.FriendState.FRIEND);
                    getFriendsProvider().saveUserContactToDB(friendContact);
                    getFetchProfileScreenDataTask().execute();
                } else if(type == REJECT_REQUEST) {
                    friendContact.setFriendState(UserContact.FriendState.NOT_FRIEND);
                    getFriendsProvider().saveUserContactToDB(friendContact);
                }

                // Rebuilds the options menu so it reflects the new friend state.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    // TASKS
    private class AddFriendAsyncTask extends LoadingAsyncTask {

        /**
         * Built on the background thread from the friend contact and the fetched profile's email
         * and avatar.
         */
        private Contact contact;
        boolean success = false;

        public AddFriendAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void executeOnBackground() {
            contact = new Contact(friendContact.getAppDisplayName(false), null, friendContact.getFirstName(), friendContact.getLastName(), profileData.getEmail(),
                    null, profileData.getAvatar(), friendContact.getFriendId(), null, null, null);
            success = getUser().getFriendsService().sendNikeInvitation(contact);
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            if (success) {
                Toast.makeText(activity, getString(R.string.friend_add_success), Toast.LENGTH_LONG).show();
                // On success, the contact becomes INVITED locally and setNotification switches the
                // banner to the "request sent" text without buttons.
                friendContact.setFriendState(UserContact.FriendState.INVITED);
                getFriendsProvider().saveUserContactToDB(friendContact);
                setNotification(friendContact);
            } else {
                Toast.makeText(activity, getString(R.string.friend_add_nosucces), Toast.LENGTH_LONG).show();
            }

        }
    }

    private class RemoveFriendAsyncTask extends LoadingAsyncTask {

        public RemoveFriendAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void executeOnBackground() {
            // Success is judged by whether the LoadingAsyncTask recorded errors, not by a return
            // value.
            getFriendsProvider().removeFriend(friendContact);
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            if (!hadErrors()) {
                Toast.makeText(activity, getString(R.string.friend_remove_success), Toast.LENGTH_LONG).show();
                // After a successful removal, the hosting activity is closed rather than
                // refreshed.
                activity.finish();
            } else {
                Toast.makeText(activity, getString(R.string.friend_remove_nosucces), Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * The sections are loaded in screen order; each one reads profileData, so this runs only after
     * a fetch has set it.
     */
    private void loadDetailedView() {
        loadTopSection();
        loadLevel();
        loadPersonalBests();
        loadNikeActivities();
        loadLatestActivity();
        loadTrophies();
        loadFriends();
    }

    /**
     * Used both when data is withheld and when no data arrived, so profileData may be null here.
     */
    private void showFriendIsNotSharingData() {

        // The avatar comes from the contact rather than the profile, because profileData may be
        // missing.
        if(!TextUtils.isEmpty(friendContact.getAvatarUrl())) {
            imageManager.displayImage(friendContact.getAvatarUrl().replace("LRG", "200"), imgvwAvatar);
        }
        getView().findViewById(R.id.pa_friend_data_layout).setVisibility(View.GONE);

        // For INVITED or ADDED contacts the message stays hidden and only the data layout is
        // removed.
        if (friendContact != null && friendContact.getFriendState() != UserContact.FriendState.INVITED && friendContact.getFriendState() != UserContact.FriendState.ADDED) {
            TextView tv = (TextView) getView().findViewById(R.id.pa_friend_no_data);
            tv.setVisibility(View.VISIBLE);
            String notSharingData;
            // Female profiles get the "her" wording. Any other gender, or no profile data, gets
            // the "him" wording.
            if (profileData != null && profileData.getGender() == Gender.FEMALE){
                notSharingData = getString(R.string.friend_no_share_data_her, getFriendDisplayName());
            } else {
                notSharingData = getString(R.string.friend_no_share_data_him, getFriendDisplayName());
            }

            tv.setText(notSharingData);
        }

    }




    protected abstract void setUserAvatar(String imageUrl);

    public abstract User getUser();

    protected abstract IProfileCtrl getProfileCtrl();

    protected abstract void loadLevel();

    protected abstract UserFriendsProvider getFriendsProvider();

    protected abstract List<DataItem> filterTrophies(List<DataItem> trophies);

    /**
     * Bridges the controller's FetchListener callbacks to this fragment. LoadingTask handles the
     * loading state, and each callback path ends with onPostExecute.
     */
    private final class FetchProfileScreenDataTask extends LoadingTask implements FetchListener
    {
        private FetchProfileScreenDataTask(Activity activity)
        {
            super(activity);
        }

        @Override
        public void execute() {
            // The base execute runs first, then the controller request is issued.
            super.execute();

            // The own profile uses the controller's no-id overload; a friend's profile is fetched
            // by friend id. Both pass the shared main-looper handler.
            if(friendContact == null) {
                getProfileCtrl().fetchProfileScreenData(this, handler);
            } else {
                getProfileCtrl().fetchProfileScreenData(friendContact.getFriendId(), this, handler);
            }
        }

        @Override
        public void onError(Exception e) {
            Log.d(TAG, "ProfileActivity.FetchProfileScreenDataTask error: " + e.getMessage());
            // Hide All views that are no longer valid
            getView().findViewById(R.id.pa_friend_data_layout).setVisibility(View.GONE);
            // The same no-data text view is reused to show the error, choosing the offline message
            // when there is no connection.
            TextView tv = (TextView)getView().findViewById(R.id.pa_friend_no_data);
            tv.setVisibility(View.VISIBLE);
            if (!Connectivity.isConnected(getActivity())){
                tv.setText(ProfileFragment.this.getString(R.string.error_offline_profile));
            } else {
                tv.setText(ProfileFragment.this.getString(R.string.error_profile));
            }
            // Called explicitly because the controller reports errors through this callback rather
            // than through LoadingTask's own completion.
            onPostExecute();
        }

        @Override
        public void handleProfileDataFetched(ProfileScreenData data) {

            // Results that arrive after the activity started finishing are dropped entirely,
            // including the onPostExecute call.
            if (!activity.isFinishing()) {

                profileData = data;

                // Data is stored even when the fragment is detached, but views are only populated
                // while it is added, because loadProfileData needs getView().
                if (isAdded()) {
                    loadProfileData();
                }

                onPostExecute();
            }
        }

        /**
         * This screen only uses the profile-data callback, so the other two callbacks do nothing.
         */
        @Override
        public void handleLatestActivitiesFetched(
                List<LatestActivityDataItem> latestActivities) {
        }

        @Override
        public void handleTrophiesFetched(List<TrophyDataItem> trophies) {
        }
    }

    /**
     * Dialog to provide options for getting a new profile picture
     * @param id The dialog ID to show
     */
    final void showDialog(int id)
    {
        // Only UPDATE_PHOTO_DIALOG is handled. The list has two items when a camera is present
        // (take photo, gallery) and only the gallery item otherwise.
        if(id == UPDATE_PHOTO_DIALOG)
        {
            // Let the user take a photo or select one from the gallery
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            // List of options
            Vector<String> items = new Vector<String>();

            // Add "Take Photo" option if camera is present
            if (userPhotoGenerator.hasCamera())
            {
                // The "take photo" option is added first, so its index is 0 whenever it is
                // present.
                items.add(getString(R.string.photo_dialog_take_photo));
            }

            // Add "Select from gallery" option
            items.add(getString(R.string.photo_dialog_choose_gallery));

            // Complete the dialog
            alert
                    .setTitle(R.string.photo_dialog_title)
                    .setItems(items.toArray(new CharSequence[0]),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Without a camera the gallery option is the first item
                                    int option = userPhotoGenerator.hasCamera() ? which : which + 1;
                                    // The tapped index is shifted by one when there is no camera,
                                    // so both layouts map to the same options. With a camera,
                                    // index 0 is camera and 1 is gallery; without one, index 0
                                    // becomes option 1, the gallery.
                                    switch (option)
                                    {
                                        // Camera
                                        case 0:
                                            // The request code tells onActivityResult which
                                            // processing path the returned data needs.
                                            startActivityForResult(userPhotoGenerator.createTakePhotoIntent(), UserPhotoGenerator.TAKE_PHOTO);
                                            break;
                                        // Gallery
                                        case 1:
                                            startActivityForResult(userPhotoGenerator.createGetGalleryImageIntent(), UserPhotoGenerator.SELECT_PHOTO);
                                        default:
                                            break;
                                    }
                                }
                            });

            // Display the dialog
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }
}
