/*
 * Decides which home-screen cards are shown and in what order, and keeps a RoadAnimatorView in
 * step with that decision. createNextMoves reads the run count and takes the ordered type list
 * from getNextMovesPrioritized. For each type it asks isNextMoveNeeded, then builds or reuses a
 * card through the create method for that type's category and inserts it at the next visible
 * position. Types that fail the check are removed from the road by name. Finally
 * removeOldNextMoves drops every card whose type is not in the current list. Each public entry
 * point first calls init, which creates the shared singleton holding the data providers.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.calendar.CalendarProvider;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.FriendsDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ShoeProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.temp.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Class for creating Next Moves dynamically.
 * This class checks all possible next moves
 * and creates the ones that user should get
 */
public class NextMoveFactory {

    /**
     * Tag used for the debug line logged for every type that is checked.
     */
    private static final String TAG = NextMoveFactory.class.getSimpleName();

    /**
     * Created on the first call to init and reused afterwards, so every provider is taken from the
     * context of that first call.
     */
    private static NextMoveFactory instance;

    // data providers
    private ProfileDao profileDao;
    private FriendsDao friendsDao;
    private FacebookDao facebookDao;
    /**
     * Source of the tour, powersong and Facebook flags, and of the raw coach_viewed preference.
     */
    private SharedPreferencesWrapper settings;
    private UserFriendsProvider friendsProvider;
    private ProfileProvider profileProvider;
    private ShoeProvider shoeProvider;
    private ChallengeProvider challengeProvider;
    private GamesProvider gamesProvider;
    /**
     * Supplies the pending coach program, both for the in-progress check and for building its
     * card.
     */
    private CoachProvider coachProvider;

    // initialize this class as singleton
    private static NextMoveFactory init(Context ctx) {
        // Lazy creation, so both static entry points work whichever of them is called first.
        if (instance == null) {
            instance = new NextMoveFactory(ctx);
        }
        return instance;
    }

    /**
     * Each dependency is fetched once through its own getInstance and kept for the life of the
     * singleton.
     */
    private NextMoveFactory(Context ctx) {
        settings = SharedPreferencesWrapper.getInstance(ctx);
        profileDao = ProfileDao.getInstance(ctx);
        facebookDao = FacebookDao.getInstance(ctx);
        friendsProvider = UserFriendsProvider.getInstance(ctx);
        profileProvider = ProfileProvider.getInstance(ctx);
        shoeProvider = ShoeProvider.getInstance(ctx);
        challengeProvider = ChallengeProvider.getInstance(ctx);
        friendsDao = FriendsDao.getInstance(ctx);
        gamesProvider = GamesProvider.getInstance(ctx);
        coachProvider = CoachProvider.getInstance(ctx);
    }

    /**
     * This method tells if next move needs to be created.
     *
     * @param ctx context
     * @param move next move to check
     * @param runCount total number of runs
     * @return true if needs to be created. False otherwise.
     */
    public static boolean isNextMoveNeeded(Context ctx, NextMovesTypes move, int runCount) {

        // The method is public and static and may be the first call made, so the singleton has to
        // exist before any field is read.
        init(ctx);

        // Computed once up front because several friends cases depend on whether the profile is
        // private.
        boolean isPrivate = instance.profileDao.getGlobalPrivacy().equals(PrivacyLevel.PRIVATE);
        switch (move) {
            case PROFILE_SETTINGS:
                return runCount == 0 && instance.profileDao.getUserHasDefaultValues();
            // Shown only when no powersong is set and the prompt was not ignored, at run 2 and
            // then every tenth run: 2, 12, 22 and so on, because (runCount - 2) % 10 must be 0.
            case POWERSONG_SETTINGS:
                return !instance.settings.getMusicOptions().hasPowersong()
                        && !instance.settings.isPowersongIgnored() && runCount >= 2 && ((runCount - 2) % 10 == 0);
            case TOUR:
                return !instance.settings.getUserTakenTour() && runCount == 0;
            // Hidden when the default locale is simplified Chinese, when Facebook is connected,
            // when the prompt was ignored, or once the user has more than 20 runs.
            case FACEBOOK_CONNECTED:
                Locale locale = Locale.getDefault();
                return !FacebookProvider.isConnected() && !instance.settings.isFacebookSettingIngnored()
                        && !locale.equals(Locale.SIMPLIFIED_CHINESE) && runCount <= 20;
            case ADD_FRIENDS:
                return !isPrivate && !instance.friendsProvider.hasFriends();
            case ADD_MORE_FRIENDS:
                // Nudges users who already have friends but whose friend list from the database
                // has three entries or fewer.
                return !isPrivate && instance.friendsProvider.hasFriends() && instance.friendsProvider.getNikeFriendsFromDB().size() <= 3;
            case FRIENDS_LEADERBOARD_PRIVATE:
                return isPrivate;
            case PHOTO_UPLOAD:
                // A null or empty photo both count as missing, and the card is dropped after 20
                // runs or once Facebook is connected.
                return (instance.profileDao.getUserPhoto() == null || instance.profileDao.getUserPhoto().isEmpty())
                        && !FacebookProvider.isConnected()
                        && runCount <= 20;
            case ADD_SHOE:
                // Counts only non-null, non-retired shoes. The card appears only right after the
                // first run, and only when no such shoe exists.
                int counter = 0;
                for (Shoe shoe : instance.shoeProvider.getShoes()) {
                    counter = shoe != null && !shoe.isRetired() ? counter+1 : counter;
                }
                return runCount == 1 && counter < 1;
            case RUN_REMINDER:
               // Needs at least three runs and a calendar reported by CalendarProvider.
               return runCount >= 3 && new CalendarProvider(ctx).doesCalendarExist();
            case INVITE_FRIEND_TO_RUN:
                // True at run 4 and every third run after that: 4, 7, 10, because (runCount - 4) %
                // 3 must be 0.
                return runCount >= 4 && ((runCount - 4) % 3 == 0);
            case PERFORMANCE_OVERVIEW:
                return runCount >= 2;
            case CHALLENGE:
                // True after the first run and after every multiple of three: 1, 3, 6, 9. It is
                // false at 0, because of the runCount > 0 guard, and false at 2.
                return runCount == 1 || (runCount > 0 && runCount % 3 == 0);
            case FRIENDS_LEADERBOARD:
                return instance.friendsProvider.hasFriends();
            case LEVELS:
                // Shown when the level for the total distance is anything other than YELLOW and
                // the stored show-level state is still -1.
                boolean showLevelsNextMove = LevelType.getType(instance.profileProvider.getProfileStats().getDistance()) != LevelType.YELLOW
                        && instance.profileDao.getShowLevelState() == -1;
                return showLevelsNextMove;
            case NEXT_LEVEL:
                // A null close level means no card. Otherwise ORANGE is always shown, and any
                // other level only when the stored state equals the SHOW constant.
                LevelType closeLevel = LevelType.getCloseLevel(instance.profileProvider.getProfileStats().getDistance(),
                        runCount);
                showLevelsNextMove = closeLevel != null &&
                    (closeLevel == LevelType.ORANGE || instance.profileDao.getShowLevelState() == Constants.SHOW_LEVEL_STATE_SHOW);
                return showLevelsNextMove;
            case GAMES:
                // Always true here, so whether the games card appears depends only on the priority
                // list, which includes it from run 3 onward.
                return true;
            case COACH_FIRST_TIME:
                // A missing coach_viewed key counts as not viewed, so new users see the card until
                // the flag is stored as true.
                return !instance.settings.get().getBoolean("coach_viewed", false);
            case COACH_IN_PROGRESS:
                // Each nested check must pass: a pending program exists, today falls inside it,
                // and a phase covers today. Any miss reaches the final return false.
                if (instance.coachProvider != null) {
                    if (instance.coachProvider.hasPendingProgram()) {
                        ProgramEntity pendingProgram = instance.coachProvider.getPendingProgramFromCacheSync();
                        Calendar calendar = Calendar.getInstance();
                        if (pendingProgram.isDateWithinProgram(calendar)) {
                            PhaseEntity phase = pendingProgram.getPhaseByDate(calendar);
                            if (phase != null) {
                                Calendar phaseStartDate = CalendarHelper.parse(phase.getStartDate());
                                // Both calendars are zeroed to midnight before counting days, so
                                // the time of day does not shift the result.
                                CalendarHelper.zeroTimePart(phaseStartDate);
                                CalendarHelper.zeroTimePart(calendar);
                                // only during the first days of the current phase
                                if(CalendarHelper.daysDifference(phaseStartDate, calendar) + 1 <= 3) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
        }
        // Types with no case above fall through to here and are treated as not needed.
        return false;
    }

    /**
     * This method creates the right next move and adds to RoadAnimatorView
     *
     * @param ctx context
     * @param road RoadAnimatorView to create next move item
     * @param listener click listener
     */
    public static void createNextMoves(Context ctx, RoadAnimatorView road, View.OnClickListener listener) {
        // Needed because this static method can run before isNextMoveNeeded has ever been called.
        init(ctx);

        // The same run count chooses the priority list and feeds every visibility check below.
        int runCount = instance.profileProvider.getProfile().getProfileStats().getRunCount();
        // Counts visible types only, so each new card is inserted right after the visible cards
        // that precede it in priority order.
        int position = 0;

        // adding cards
        NextMovesTypes[] priorityMoves = instance.getNextMovesPrioritized(runCount);
        for(int i = 0; i < priorityMoves.length; i++) {
            NextMovesTypes type = priorityMoves[i];

            // Checked again on every call, so a card that was shown before is removed as soon as
            // its condition stops holding.
            boolean visible = isNextMoveNeeded(ctx, type, runCount);

            Log.d(TAG, "Next move: " + type + " : Visible " + visible);

            // check if adding or removing
            if (visible) {
                NextMoveItem nextMove = null;

                // ALERT has no branch here, so a visible type of that category leaves nextMove
                // null and nothing is added.
                switch (type.category) {
                    case SETTINGS:
                        nextMove = instance.createNextMoveSettingss(ctx, road, type);
                        break;
                    case INFORMAL:
                        nextMove = instance.createNextMoveInformal(ctx, road, type, listener);
                        break;
                    case CHALLENGE:
                        nextMove = instance.createNextMoveChallege(ctx, road, type, runCount);
                        break;
                    case GAMES:
                        nextMove = instance.createNextMoveGames(ctx, road, type);
                        break;
                    case COACH:
                        nextMove = instance.createNextMoveCoach(ctx, road, type);
                        break;
                }

                // let's add it if needed
                if (nextMove != null && nextMove.getParent() == null) {
                    // defining click listener
                    nextMove.setOnClickListener(listener);

                    // add view to road
                    road.addNextMoveItem(nextMove, position);
                }

                // Advances for every visible type, including ones whose create method returned
                // null because the card is already on the road, so later insert positions still
                // count the cards already in place.
                position++;
            } else {
                // remove views if needed.
                road.removeItem(type.name);
            }
        }

        // removing old next moves.
        instance.removeOldNextMoves(road, priorityMoves);
    }

    /**
     * Unlike the other create methods, this returns an existing card after refreshing it; the
     * caller's getParent check keeps a card that already has a parent from being added again.
     */
    private NextMoveItem createNextMoveGames(Context ctx, RoadAnimatorView road, NextMovesTypes type) {
        NextMoveItem nextMove;

        GameNextMove item = (GameNextMove)road.getItem(type.name);
        if (item == null){
            // The card is always keyed by the GAMES name, whichever type was passed in.
            nextMove = new GameNextMove(ctx, NextMovesTypes.GAMES.name, gamesProvider);
        } else {
            nextMove = item;
            nextMove.refresh();
        }
        return nextMove;
   }

    /**
     * Any informal type other than PERFORMANCE_OVERVIEW becomes an invite card keyed by that
     * type's name. Null is returned whenever the card is already on the road.
     */
    private NextMoveItem createNextMoveInformal(Context ctx, RoadAnimatorView road, NextMovesTypes type, View.OnClickListener listener){
        NextMoveItem nextMove = null;

        if (type == NextMovesTypes.PERFORMANCE_OVERVIEW) {
            PerformanceNextMove performance = (PerformanceNextMove) road.getItem(type.name);
            if (performance == null) {
                performance = new PerformanceNextMove(ctx);
                nextMove = performance;
            }
            // The listener is set here for both new and existing performance cards; the caller
            // sets it again only on a newly returned card.
            performance.setOnClickListener(listener);

        } else {
            // check if it exists on road first
            InviteFriendNextMove item = (InviteFriendNextMove)road.getItem(type.name);
            if (item == null) {
                nextMove = new InviteFriendNextMove(ctx, type.name);
            }
        }

        return nextMove;
    }

    /**
     * Create coach next moves
     * @param ctx application context
     * @param road Road Animator view
     * @param type next move type
     * @return Coach next move
     */
    private NextMoveItem createNextMoveCoach(Context ctx, RoadAnimatorView road, NextMovesTypes type) {
        // Only the two coach types are handled. An existing card is never rebuilt, so the program
        // passed in is the one cached when the card was first created.
        NextMoveItem nextMove = null;
        if (type == NextMovesTypes.COACH_IN_PROGRESS) {
            if (road.getItem(type.name) == null) {
                nextMove = new CoachInProgressNextMove(ctx, coachProvider.getPendingProgramFromCacheSync(), profileDao.getDistanceUnit());
            }
        } else if (type == NextMovesTypes.COACH_FIRST_TIME) {
            if (road.getItem(type.name) == null) {
                nextMove = new CoachFirstTimeNextMove(ctx);
            }
        }

        return nextMove;
    }

    /**
     * LEVELS and NEXT_LEVEL build level cards and CHALLENGE builds the challenge card. Every other
     * type in this category falls into the leaderboard branch. A non-null return always means a
     * newly created card.
     */
    private NextMoveItem createNextMoveChallege(Context ctx, RoadAnimatorView road, NextMovesTypes type, int runCount) {
        NextMoveItem nextMove = null;

        // next level description card
        if (type == NextMovesTypes.LEVELS) {
            nextMove = road.getItem(type.name);
            if (nextMove == null) {
                // The levels intro card needs no live data, so an anonymous item with empty
                // refresh methods and fixed title and description is enough.
                nextMove = new NextMoveItem(ctx, type.name, R.layout.levels_next_move) {
                    @Override
                    public void refresh() {
                    }

                    @Override
                    public void refresh(Bundle extras) {
                    }
                };
                nextMove.setTitle(R.string.levels_nextmove_title);
                nextMove.setDescription(R.string.levels_nextmove_description);
            } else {
                // already on road
                nextMove = null;
            }
        } else if (type == NextMovesTypes.NEXT_LEVEL) {
            // next level progress card
            LevelChallengeNextMove nextLevel = (LevelChallengeNextMove)road.getItem(type.name);
            if (nextLevel == null) {
                nextMove = new LevelChallengeNextMove(ctx);
                nextLevel = (LevelChallengeNextMove) nextMove;
            }
            // Called for both new and existing cards, so the remaining distance is recomputed on
            // every pass.
            nextLevel.update(runCount, profileProvider.getProfileStats().getDistance());
        } else if (type == NextMovesTypes.CHALLENGE) {
            // Even when isNextMoveNeeded said yes, the card is removed when there is no challenge
            // to suggest.
            RunChallenge suggestedChallenge = getSuggestedChallenge();

            // check if there are challenges
            if (suggestedChallenge != null) {
                // challenge card
                ChallengeNextMove challenge = (ChallengeNextMove)road.getItem(type.name);
                if (challenge == null) {
                    challenge = new ChallengeNextMove(ctx);
                    nextMove = challenge;
                }

                // Updated on both new and reused cards so the text matches the current run count.
                challenge.updateSuggestedChallenge(suggestedChallenge, runCount);
            } else {
                // remove from road
                road.removeItem(type.name);
            }
        } else {
            // Loads the current monthly leaderboard. The card is removed when the list is null or
            // empty, or when the profile is private.
            List<UserLeaderboard> userLeaderboard =
                    friendsProvider.getLeaderboardFromDB(LeaderboardFrequency.MONTH, friendsDao.getLeaderboardType(), LeaderboardTime.CURRENT);

            // check if there are friends
            if (userLeaderboard != null && userLeaderboard.size() > 0 && !profileDao.getGlobalPrivacy().equals(PrivacyLevel.PRIVATE)) {
                // leaderboard card
                LeaderboardNextMove leaderboard = (LeaderboardNextMove)road.getItem(type.name);
                if (leaderboard == null) {
                    leaderboard = new LeaderboardNextMove(ctx, userLeaderboard);
                    nextMove = leaderboard;
                }
                // Runs for new cards too, right after construction with the same list.
                leaderboard.updateLeaderboard(userLeaderboard);
            } else {
                // remove from road
                road.removeItem(type.name);
            }
        }

        return nextMove;
    }

    /**
     * A reused reminder card is refreshed through updateNextMove. Any other settings type gets a
     * generic card keyed by its name, created only if it is not already on the road.
     */
    private NextMoveItem createNextMoveSettingss(Context ctx, RoadAnimatorView road, NextMovesTypes type) {
        NextMoveItem nextMove = null;

        if (type == NextMovesTypes.RUN_REMINDER) {
            ReminderNextMove reminder = (ReminderNextMove)road.getItem(type.name);
            if (reminder == null) {
                nextMove = new ReminderNextMove(ctx, type.name);
            } else {
                reminder.updateNextMove();
            }
        } else {
            // check if it already exists on road
            if (road.getItem(type.name) == null) {
                nextMove = new SettingsNextMove(ctx, type.name);
            }
        }

        return nextMove;
    }

    /**
     * with this method we know in which order to display next moves
     */
    private NextMovesTypes[] getNextMovesPrioritized(int runCount) {
        // Array order is display order. Run counts 0 to 4 each have a fixed list, and higher
        // counts switch between two lists by parity. For example, run 5 puts FRIENDS_LEADERBOARD
        // before GAMES, while run 6 puts GAMES first.
        NextMovesTypes[] nextMoves;

        switch (runCount) {
            // The list for a new user has no level, leaderboard, challenge or games cards.
            case 0:
                // main prio
                nextMoves = new NextMovesTypes[] {
                    // Coach
                    NextMovesTypes.COACH_FIRST_TIME,
                    // zero order
                    NextMovesTypes.TOUR,
                    // first prio
                    NextMovesTypes.PROFILE_SETTINGS,
                    NextMovesTypes.PHOTO_UPLOAD,
                    NextMovesTypes.FACEBOOK_CONNECTED,
                    NextMovesTypes.ADD_FRIENDS,
                    NextMovesTypes.ADD_MORE_FRIENDS
                };
                break;
            // Some types appear twice in this list. The later entry finds the card already on the
            // road, so nothing new is added, but position still advances.
            case 1:
                // new junior social
                nextMoves = new NextMovesTypes[] {
                    // Coach
                    NextMovesTypes.COACH_FIRST_TIME,
                    NextMovesTypes.COACH_IN_PROGRESS,
                    //leaderboard and levels
                    NextMovesTypes.NEXT_LEVEL,
                    NextMovesTypes.LEVELS,
                    NextMovesTypes.FRIENDS_LEADERBOARD,
                    //challenges
                    NextMovesTypes.CHALLENGE,
                    //first prio
                    NextMovesTypes.PHOTO_UPLOAD,
                    NextMovesTypes.FACEBOOK_CONNECTED,
                    NextMovesTypes.ADD_SHOE,
                    NextMovesTypes.ADD_FRIENDS,
                    NextMovesTypes.ADD_MORE_FRIENDS,
                    NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE,
                    //second priority
                    NextMovesTypes.POWERSONG_SETTINGS,
                    NextMovesTypes.PHOTO_UPLOAD,
                    NextMovesTypes.ADD_SHOE,
                    //third prio
                    NextMovesTypes.RUN_REMINDER,
                    NextMovesTypes.INVITE_FRIEND_TO_RUN,
                    //last prio
                    NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE,
                    NextMovesTypes.PERFORMANCE_OVERVIEW,
                    //challenges
                    NextMovesTypes.CHALLENGE,
                    //leaderboards
                    NextMovesTypes.FRIENDS_LEADERBOARD
                };
                break;
            case 2:
                // leaderboard and levels
                nextMoves = new NextMovesTypes[] {
                        // Coach
                        NextMovesTypes.COACH_FIRST_TIME,
                        NextMovesTypes.COACH_IN_PROGRESS,
                        NextMovesTypes.NEXT_LEVEL,
                        NextMovesTypes.LEVELS,
                        NextMovesTypes.FRIENDS_LEADERBOARD,
                        // first prio
                        NextMovesTypes.ADD_FRIENDS,
                        NextMovesTypes.ADD_MORE_FRIENDS,
                        NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE,
                        // second priority
                        NextMovesTypes.PERFORMANCE_OVERVIEW,
                        // third priority;
                        NextMovesTypes.POWERSONG_SETTINGS,
                        NextMovesTypes.PHOTO_UPLOAD,
                        NextMovesTypes.FACEBOOK_CONNECTED
                };
                break;
            // GAMES first enters the lists at this count.
            case 3:
                nextMoves = new NextMovesTypes[] {
                        // Coach
                        NextMovesTypes.COACH_FIRST_TIME,
                        NextMovesTypes.COACH_IN_PROGRESS,
                        // games
                        NextMovesTypes.GAMES,
                        // top prio
                        NextMovesTypes.NEXT_LEVEL,
                        NextMovesTypes.LEVELS,
                        // sec prio, item 1
                        NextMovesTypes.RUN_REMINDER,
                        // sec prio, item 2
                        NextMovesTypes.FRIENDS_LEADERBOARD,
                        // third prio
                        NextMovesTypes.PERFORMANCE_OVERVIEW,
                        NextMovesTypes.POWERSONG_SETTINGS,
                        // last prio
                        NextMovesTypes.CHALLENGE,
                        NextMovesTypes.PHOTO_UPLOAD,
                        NextMovesTypes.FACEBOOK_CONNECTED,
                        NextMovesTypes.ADD_FRIENDS,
                        NextMovesTypes.ADD_MORE_FRIENDS,
                        NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE
                };
                break;
            case 4:
                nextMoves = new NextMovesTypes[] {
                        // Coach
                        NextMovesTypes.COACH_FIRST_TIME,
                        NextMovesTypes.COACH_IN_PROGRESS,
                        // top prio, item1
                        NextMovesTypes.NEXT_LEVEL,
                        // games
                        NextMovesTypes.GAMES,
                        // top prio, item 2
                        NextMovesTypes.LEVELS,
                        // sec prio, item 1
                        NextMovesTypes.RUN_REMINDER,
                        // sec prio, item 2
                        NextMovesTypes.FRIENDS_LEADERBOARD,
                        // third prio
                        NextMovesTypes.PERFORMANCE_OVERVIEW,
                        NextMovesTypes.POWERSONG_SETTINGS,
                        // last prio
                        NextMovesTypes.CHALLENGE,
                        NextMovesTypes.INVITE_FRIEND_TO_RUN,
                        NextMovesTypes.PHOTO_UPLOAD,
                        NextMovesTypes.FACEBOOK_CONNECTED,
                        NextMovesTypes.ADD_FRIENDS,
                        NextMovesTypes.ADD_MORE_FRIENDS,
                        NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE
                };
                break;
            default:
                // even and odd run counts swap the order of leaderboard and games
                if (runCount % 2 == 0) {
                    nextMoves = new NextMovesTypes[] {
                            // Coach
                            NextMovesTypes.COACH_FIRST_TIME,
                            NextMovesTypes.COACH_IN_PROGRESS,
                            // games
                            NextMovesTypes.GAMES,
                            // main prio, card 1
                            NextMovesTypes.FRIENDS_LEADERBOARD,
                            // main prio card 2
                            NextMovesTypes.NEXT_LEVEL,
                            NextMovesTypes.LEVELS,
                            // second prio
                            NextMovesTypes.PERFORMANCE_OVERVIEW,
                            // third prio
                            NextMovesTypes.POWERSONG_SETTINGS,
                            // sixth prio
                            NextMovesTypes.CHALLENGE,
                            NextMovesTypes.INVITE_FRIEND_TO_RUN,
                            NextMovesTypes.RUN_REMINDER,
                            // last prio
                            NextMovesTypes.PHOTO_UPLOAD,
                            NextMovesTypes.FACEBOOK_CONNECTED,
                            NextMovesTypes.ADD_FRIENDS,
                            NextMovesTypes.ADD_MORE_FRIENDS,
                            NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE
                    };
                } else {
                    nextMoves = new NextMovesTypes[] {
                            // Coach
                            NextMovesTypes.COACH_FIRST_TIME,
                            NextMovesTypes.COACH_IN_PROGRESS,
                            // main prio, card 1
                            NextMovesTypes.FRIENDS_LEADERBOARD,
                            // games
                            NextMovesTypes.GAMES,
                            // main prio card 2
                            NextMovesTypes.NEXT_LEVEL,
                            NextMovesTypes.LEVELS,
                            // second prio
                            NextMovesTypes.PERFORMANCE_OVERVIEW,
                            // third prio
                            NextMovesTypes.POWERSONG_SETTINGS,
                            // sixth prio
                            NextMovesTypes.CHALLENGE,
                            NextMovesTypes.INVITE_FRIEND_TO_RUN,
                            NextMovesTypes.RUN_REMINDER,
                            // last prio
                            NextMovesTypes.PHOTO_UPLOAD,
                            NextMovesTypes.FACEBOOK_CONNECTED,
                            NextMovesTypes.ADD_FRIENDS,
                            NextMovesTypes.ADD_MORE_FRIENDS,
                            NextMovesTypes.FRIENDS_LEADERBOARD_PRIVATE
                    };
                }
                break;
        }
        return nextMoves;
    }

    /**
     * delete old next moves from RoadAnimatorView
     * @param road view holding the next move cards
     * @param nextMoves next moves currently prioritized
     */
    private void removeOldNextMoves(RoadAnimatorView road, NextMovesTypes[] nextMoves) {
        // Every enum value is checked against the current list, so cards left over from an earlier
        // run count are cleared. For example, at run 0 any GAMES card is removed.
        NextMovesTypes[] typeNames = NextMovesTypes.values();

        // iterating all possible NextMoves, and compare with prioritized
        for(int i = 0; i < typeNames.length; i++) {
            int j = 0;
            // Linear search that stops at the first match, so duplicate entries in the list make
            // no difference.
            while (j < nextMoves.length && typeNames[i] != nextMoves[j]) {
                j++;
            }

            // check if this item is really old and must be removed
            if (j == nextMoves.length) {
                // Reaching the end of the list means this type is not prioritized for the current
                // run count.
                road.removeItem(typeNames[i].name);
            }
        }
    }

    /**
     * Uses the profile's current challenge whenever a profile exists, even if that challenge is
     * null. Only without a profile does it fall back to the provider's first challenge.
     */
    private RunChallenge getSuggestedChallenge() {
        RunChallenge suggestedChallenge = null;

        if (profileProvider.getProfile() != null) {
            suggestedChallenge = profileProvider.getProfile().getCurrentChallenge();
        } else {
            suggestedChallenge = challengeProvider.getFirst();
        }

        return suggestedChallenge;
    }

}
