/*
 * Supplies profile screen data behind the IProfileCtrl interface. The current user's screen is
 * built from local profile, DAO and friends stores, with a server refresh started first when no
 * fuel goal is stored. Another user's screen is built from the SDK friends service, and latest
 * activities come from the SDK profile events. Each of these three fetches runs on a new thread
 * and posts its result to the listener, while trophies are built on the caller's thread.
 * initialize must supply a User before the upmId fetch is used.
 */
package com.jalsalix.plusgps.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.run.Event;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.running.profile.FetchListener;
import com.jalsalix.plusgps.running.profile.IProfileCtrl;
import com.jalsalix.plusgps.running.profile.ProfileDataBuilder;
import com.jalsalix.plusgps.running.profile.model.DataType;
import com.jalsalix.plusgps.running.profile.model.FriendDataItem;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.NikeActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.NikeActivityType;
import com.jalsalix.plusgps.running.profile.model.PersonalBestsDataItem;
import com.jalsalix.plusgps.running.profile.model.ProfileScreenData;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ProfileDataProvider implements IProfileCtrl {

	/*
	 * ===========================================================
	 * Constants
	 * ===========================================================
	 */
    static final String TAG = ProfileDataProvider.class.getSimpleName();
    /*
	 * ===========================================================
	 * Fields
	 * ===========================================================
	 */
    Handler handler = new Handler(Looper.getMainLooper());
    //User object is only needed for fetching other users' profiles.
    User user;
    /**
     * This field and the three after it are per-context singletons taken once in the constructor.
     */
    OnePlusNikePlusApplication onePlusApplication;
    ProfileProvider profileProvider;
    ProfileDao profileDao;
    UserFriendsProvider friendsProvider;

    public ProfileDataProvider(Context context) {
        onePlusApplication = OnePlusNikePlusApplication.getInstance(context);
        profileProvider = ProfileProvider.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        friendsProvider = UserFriendsProvider.getInstance(context);
    }

    @Override
    public void initialize(User user, Unit distanceUnit) {
        this.user = user;
    }

	/*
	 * ===========================================================
	 * Methods
	 * ===========================================================
	 */
	@Override
	public void fetchProfileScreenData(final FetchListener listener, Handler ui) {
        // A fresh thread per call, with no cancellation or deduplication of overlapping requests.
        new Thread() {
            @Override
            public void run() {
                //No fuel goal stored yet, so pull the profile from the server.
                if (profileProvider.getProfileStats().getFuelGoal() == 0) {
                    profileProvider.getProfileFromServer(new ResultListener<Profile>() {
                        @Override
                        public void onResponse(Profile result) {
                            // refresh from server is successful. Update my friend info.
                            friendsProvider.updateMyself();
                        }

                        @Override
                        public void onFailure(int error) {
                            // Failures are ignored.
                        }
                    }, false);
                }

                // Now use the built data.  It may be old but that is okay if we are updating it from
                // the server in the background now.
                final ProfileScreenData psd = UserProfileDataBuilder.build(
                        profileProvider.getProfile(), profileDao, friendsProvider);

                // Posting through the main-looper handler makes the listener run on the UI thread;
                // the ui argument is not used here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleProfileDataFetched(psd);
                    }
                });
            }
        }.start();
	}

	@Override
	public void fetchProfileScreenData(final String upmId, final FetchListener listener, Handler ui) {
		new Thread() {
			@Override
			public void run() {
				final ProfileScreenData psd;

				// Thrown on the worker thread before the try, so it never reaches
				// listener.onError.
				if(user == null) {
					throw new IllegalStateException("User object is null!");
				}

				// The same upmId is used as both the UPM id and the friend id of the lookup key.
				Friend.Builder friendBuilder = new Friend.Builder();
				friendBuilder.upmId(upmId);
				friendBuilder.friendId(upmId);

				try {
					psd = ProfileDataBuilder.buildProfileScreenData(
							user.getFriendsService().getProfile(friendBuilder.build()), profileDao.getDistanceUnit());
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.handleProfileDataFetched(psd);
						}
					});
				} catch (final Exception e) {
                    Log.d(TAG, "Error obtaining profile: " + e.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
						}
					});
				}
					
			}
		}.start();
	}
	
	@Override
	public void fetchLatestActivities(final FetchListener listener, final Handler ui) {
		new Thread() {
			@Override
			public void run() {
                final ArrayList<LatestActivityDataItem> latestActivities = new ArrayList<LatestActivityDataItem>();
                final List<com.jalsalix.oneplussdk.user.Event> events = onePlusApplication.getUser().getProfileService().getEvents().loadMore();
                // A null event list still produces a callback, with an empty list.
                if (events != null) {
                    for (com.jalsalix.oneplussdk.user.Event e : events) {
                        latestActivities.add(new LatestActivityDataItem(e));
                    }
                }
                // Unlike the other fetches, this one posts through the caller's ui handler.
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleLatestActivitiesFetched(latestActivities);
                    }
                });
            }

		}.start();
	}

	@Override
	public void fetchTrophies(FetchListener listener, Handler ui) {
		// Runs synchronously, so the listener is called on whatever thread called this method.
		listener.handleTrophiesFetched(TrophiesDataBuilder.build(profileProvider, profileDao));
	}

	@Override
	public Unit getDistancePreference() {
		return profileDao.getDistanceUnit();
	}

	/**
	 * Converts the stored trophies into SDK Trophy objects, each wrapped in a TrophyDataItem, in
	 * the provider's order.
	 */
	private static class TrophiesDataBuilder {

		public static List<TrophyDataItem> build(ProfileProvider provider, ProfileDao profileDao) {

			List<TrophyDataItem> trophies = new Vector<TrophyDataItem>();

			for (Trophy trophy : provider.getProfileStats().getTrophies()) {

				getAchievementCode(trophy.getType());
				
				com.jalsalix.oneplussdk.user.Trophy.Builder sdkTrophyBuilder = new com.jalsalix.oneplussdk.user.Trophy.Builder();
				// setTime needs a non-null date; Calendar.setTime dereferences it, so a trophy
				// without a date throws.
				Calendar trophyDate = Calendar.getInstance();
				trophyDate.setTime(trophy.getDate());
				sdkTrophyBuilder.type(trophy.getType()).value(trophy.getValue()).count(trophy.getCount()).date(trophyDate);
				trophies.add(new TrophyDataItem(sdkTrophyBuilder.build()));
				
			}
			
			return trophies;
		}

	}

	@Override
	public void setBests(ArrayList<PersonalBestsDataItem> bests) {
		//No-op here; subclasses may override.
	}

	public static class UserProfileDataBuilder {
		/**
		 * Totals, records, trophies, activities and latest activity are added only when stats
		 * exist; avatar, email and friends are always added.
		 */
		public static ProfileScreenData build(Profile profile, ProfileDao profileDao, UserFriendsProvider friendsProvider) {
			Unit distanceUnit = profileDao.getDistanceUnit();
			ProfileStats stats = profile.getProfileStats();
			ProfileScreenData psd = new ProfileScreenData();

			if(stats != null) {
				//Add the totals
				psd.setTotalDistance(stats.getDistance());
				psd.setDuration((long) stats.getDuration());
				psd.setFuelGoal(stats.getFuelGoal());
				psd.setTotalNikeFuel(stats.getFuel());
				psd.setTrophiesCount(stats.getTrophiesCount());

				//Add the records
				addRecords(psd, stats.getOrderedRecords(), distanceUnit);

				//Add trophies
				addTrophies(psd, stats);

				//Add Activities
				addActivities(psd, stats);

				//Add the latest activity
				addLatestActivity(psd, stats);
			}

			//Add the avatar and email
			psd.setAvatar(profileDao.getUserPhoto());
			psd.setEmail(profileDao.getEmail());

			//Add the Friends list
			psd.setFriendsCount(friendsProvider.getNikeFriendsFromDB().size());
			addFriends(psd,friendsProvider);

			return psd;
		}

		private static void addFriends(ProfileScreenData psd, UserFriendsProvider friendsProvider) {
			List<UserContact> nikeFriends = friendsProvider.getNikeFriendsFromDB();
			for(UserContact nikeFriend : nikeFriends) {
				psd.addDataItem(DataType.FRIEND, new FriendDataItem(nikeFriend));
			}
		}

		private static void addActivities(ProfileScreenData psd, ProfileStats stats) {
            for(ActivityStats stat : stats.getActivityStats()) {
                // The type is uppercased with Locale.US so "running" becomes RUNNING under any
                // device locale; valueOf throws IllegalArgumentException for a type with no
                // matching enum constant.
                NikeActivityType type = NikeActivityType.valueOf(stat.getType().toUpperCase(Locale.US));
                NikeActivityDataItem item = new NikeActivityDataItem(type, stat.getValue());
                psd.addDataItem(DataType.NIKE_ACTIVITY, item);
            }

            // Logs only the first activity stat, as a debug trace.
            if(stats.getActivityStats().size() > 0) {
                ActivityStats as = stats.getActivityStats().get(0);
                Log.d(TAG,"mgmt4 activity stat id: "+as.getId() + "  " + as.getType() + " " + as.getValue());
            }
        }

        public static void addLatestActivity(ProfileScreenData psd, ProfileStats stats) {
            // Converts the stored latest event into its SDK form so it can be shown as a
            // LatestActivityDataItem.
            com.jalsalix.oneplussdk.user.Event sdkEvent = Event.buildSdkEvent(stats.getLastestEvent());
            LatestActivityDataItem item = new LatestActivityDataItem(sdkEvent);
            psd.setLatestActivity(item);
        }

        private static void addTrophies(ProfileScreenData psd, ProfileStats stats) {

            // As in TrophiesDataBuilder, each trophy keeps its type, value, count and date.
            for(Trophy trophy : stats.getTrophies()) {
                com.jalsalix.oneplussdk.user.Trophy.Builder trophyBuilder = new com.jalsalix.oneplussdk.user.Trophy.Builder();
                Calendar trophyDate = Calendar.getInstance();
                trophyDate.setTime(trophy.getDate());
                trophyBuilder.type(trophy.getType()).value(trophy.getValue()).count(trophy.getCount()).date(trophyDate);

                psd.addDataItem(DataType.TROPHY, new TrophyDataItem(trophyBuilder.build()));
            }

        }

        public static void addRecords(ProfileScreenData psd, List<Record> records, Unit distanceUnit) {
            // A null or empty list adds nothing.
            if(records != null && records.size() > 0) {
                for(Record record : records) {
                    String name = record.getName();
                    long date = 0;
                    int runId = 0;

                    // Without a date, date and runId stay 0 and the run is never read; with a
                    // date, the record must also have a run.
                    if(record.getDate() != null) {
                        date = record.getDate().getTime();
                        runId = record.getRun().getId();
                    }

                    // The record's own unit is kept; distanceUnit is not applied here.
                    UnitValue value = new UnitValue(record.getUnit(), record.getValue());
                    psd.addDataItem(DataType.PERSONAL_BEST, PersonalBestsDataItem.constructBest(name, value, date, runId));
                }
            }

        }
    }

    /**
     * Replaces dots with underscores and lowercases in the default locale, e.g. "a.B.c" gives
     * "a_b_c".
     */
    private static String getAchievementCode(String type) {
        return type.replace(".","_").toLowerCase();
    }

}
