/*
 * Keeps a local games database in step with the remote games service and serves game, player,
 * comment and friend data to callers. Remote operations are sent through a RunningSpiceManager,
 * and each has a small RequestListener inner class that turns the service reply into a
 * ResultListener callback, onResponse with HitType.SERVER or onFailure. The list sync runs
 * getGames, then the cache's storeInCache, then persistModel, which parses each challenge,
 * recomputes ranks and status, saves games and players, and prunes games and players no longer
 * returned. Several listeners answer from the database after a request succeeds instead of from
 * the reply, and getComments and getHeadToHead also deliver the stored copy straight away as
 * HitType.DATABASE. Local runs are folded into active games by addRunToGames.
 */
package com.jalsalix.plusgps.running.games.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.database.ExecuteMode;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.CreateGameRequest;
import com.jalsalix.plusgps.running.games.GamesCommentCreateRequest;
import com.jalsalix.plusgps.running.games.GamesCommentsListRequest;
import com.jalsalix.plusgps.running.games.GamesFriendsRequest;
import com.jalsalix.plusgps.running.games.GamesHeadToHeadRequest;
import com.jalsalix.plusgps.running.games.GamesInviteAcceptRequest;
import com.jalsalix.plusgps.running.games.GamesInviteDeclineRequest;
import com.jalsalix.plusgps.running.games.GamesListRequest;
import com.jalsalix.plusgps.running.games.GamesQuitRequest;
import com.jalsalix.plusgps.running.games.SpiceRequestListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameType;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.model.json.CommentCreateResponse;
import com.jalsalix.plusgps.running.games.model.json.CommentsListResponse;
import com.jalsalix.plusgps.running.games.model.json.CreateGameResponse;
import com.jalsalix.plusgps.running.games.model.json.FriendsResponse;
import com.jalsalix.plusgps.running.games.model.json.GamesGenericResponse;
import com.jalsalix.plusgps.running.games.model.json.GamesHeadToHeadResponse;
import com.jalsalix.plusgps.running.games.model.json.GamesListResponse;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class GamesProvider {
	private static final String TAG = GamesProvider.class.getSimpleName();

	public static final boolean ENABLE_LATE_ACCEPT = true;

	/**
	 * Volatile so the unsynchronized first check in getInstance sees a fully built instance
	 * published by another thread.
	 */
	private static volatile GamesProvider sInstance;
	private static final Object sLock = new Object();

	/**
	 * Upper bound passed, together with 0, to findAllGames when the cached list is served.
	 */
	private static final long MAX_GAMES = 100;

	/**
	 * Preference key of the id of the last completed game shown by the next move.
	 */
	private static final String LAST_COMPLETE_SHOWN_GAME = "last_complete_shown_game";
	
	/**
	 * Package-private and replaceable through setGamesDatabaseProvider, so every database step in
	 * this class goes through whichever provider is set last.
	 */
	GamesDatabaseProvider gamesDatabaseProvider;
	private NikeServiceHostConfiguration nikeServiceHostConfiguration;
	private NslDao nslDao;
	private UserFriendsProvider friendsProvider;
    private ProfileDao profileDao;
	/**
	 * Read here only for the LAST_COMPLETE_SHOWN_GAME key.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Double-checked lazy singleton that stores the application context, so the instance never
	 * keeps a reference to the caller's Context.
	 */
	public static GamesProvider getInstance(Context context) {
		if (sInstance != null) {
			return sInstance;
		}

		// Checked again under the lock because another thread may have created the instance
		// between the first check and acquiring the lock.
		synchronized (sLock) {
			if (sInstance != null) {
				return sInstance;
			}

			sInstance = new GamesProvider(context.getApplicationContext());
			return sInstance;
		}
	}
	
	private GamesProvider(Context context) {
		gamesDatabaseProvider = GamesDatabaseProvider.getInstance(context);
		nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        nslDao = NslDao.getInstance(context);
        friendsProvider = UserFriendsProvider.getInstance(context);
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
        profileDao = ProfileDao.getInstance(context);
	}
	
	public User getUser() {
		return null;
	}
	
	private String getCacheKey(String suffix) {
        final String plusId = nslDao.getPlusId();
        return plusId + suffix;
    }
	
	/**
	 * Serves the games list through cachingBackedExecute in SELECT mode. The anonymous
	 * RunningCache reads games from the database and persists fresh replies. Any exception thrown
	 * while building or submitting the request is passed to onFailure and nothing is queued.
	 */
	public void getGames(RunningSpiceManager spiceManager, ResultListener<List<Game>> resultListener) {
        try {
            GamesListRequest gamesListRequest = new GamesListRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString());
            spiceManager.cachingBackedExecute(
                    gamesListRequest,
                    ExecuteMode.SELECT,
                    new SpiceRequestListener<GamesListResponse, List<Game>>(
                            resultListener,
                            new RunningSpiceManager.RunningCache<GamesListResponse, List<Game>>(resultListener) {

                                @Override
                                public List<Game> extractFromCache() {
                                    // Cached answer, read with 0 and MAX_GAMES as the bounds.
                                    return gamesDatabaseProvider.findAllGames(0, MAX_GAMES);
                                }

                                @Override
                                public void storeInCache(GamesListResponse data) {
                                    // Each reply that reaches the cache is written to the database
                                    // through the same path that external callers of persistModel
                                    // use.
                                    persistModel(data);

                                }

                            })
            );

        } catch (Exception e) {
            Log.e(TAG, "Error getting the games list request");
            resultListener.onFailure(e);
        }
    }

    /**
     * A null reply leaves the database untouched. Games are stored before old ones are removed so
     * that the removal pass compares against the fresh list. A reply whose data is null parses to
     * an empty list, so removeOldGames then deletes every game that findAllGames(false) returns.
     */
    public void persistModel(GamesListResponse data) {
        if (data != null) {
            Log.d(TAG, "ChallengesRequestListener success");
            List<Game> games = parseGames(data);
            storeGames(games);
            removeOldGames(games);
        }
    }

    public void persistGame(Game game)  {
    	gamesDatabaseProvider.save(game);
    	
    }

	/**
	 * Keeps the service order, and a null data field yields an empty list instead of null.
	 */
	private List<Game> parseGames(GamesListResponse gamesObj) {
		List<Game> rets = new Vector<Game>();
		if (gamesObj.data != null) {
			for (GamesListResponse.ChallengeData gameObj : gamesObj.data) {
				Game game = parseGame(gameObj);
				rets.add(game);
			}
		}
		return rets;
	}

	/**
	 * Builds one Game from a challenge entry. A targetMetric of "DISTANCE" maps to km and any
	 * other value, including null, maps to fuel. GameType.valueOf and GameStatus.valueOf throw
	 * IllegalArgumentException on strings that are not enum constants.
	 */
	private Game parseGame(GamesListResponse.ChallengeData gameObj) {
		final Date startDate = CalendarHelper.parse(gameObj.startTime).getTime();
        final Date endDate = CalendarHelper.parse(gameObj.endTime).getTime();
        final Unit unit = "DISTANCE".equals(gameObj.targetMetric) ? Unit.km : Unit.fuel;
        Game gameRet = new Game(gameObj.id, gameObj.name, startDate, endDate, gameObj.targetValue.floatValue(), unit,
                GameType.valueOf(gameObj.type), GameStatus.valueOf(gameObj.status));
        // Ends up holding the GameUser of the last member whose contact reports getIsMe, or null
        // when no member does.
        GameUser user = null;
        if (gameObj.members != null && gameObj.members.data != null) {
            for (GamesListResponse.Member memberObj : gameObj.members.data) {
            	// A locally stored contact is preferred. Otherwise a contact is built from the
            	// member's name and avatar and marked NOT_FRIEND.
            	UserContact contact = friendsProvider.getContactFromDB(memberObj.id);
                if (contact == null) {
	                contact = new UserContact(memberObj.id, null, null, memberObj.firstName, memberObj.lastName, null,
	                		memberObj.avatar, null, null);
	        		contact.setFriendState(UserContact.FriendState.NOT_FRIEND) ;
                }
                GameUser gameUser = new GameUser(contact, GameUserStatus.valueOf(memberObj.status), memberObj.score, memberObj.rank);
                user = contact.getIsMe() ? gameUser : user;
                gameUser.setWins(memberObj.wins);
                gameUser.setLoses(memberObj.loses);
                if (!TextUtils.isEmpty(memberObj.targetHitDate)) {
                    gameUser.setTargetHitDate(CalendarHelper.parse(memberObj.targetHitDate).getTime());
                }
                gameRet.addPlayer(gameUser);
                // The creator is matched by comparing the challenge's creator string with each
                // member id, so a game whose creator is not among the members gets no creator.
                if (gameObj.creator != null && gameObj.creator.equals(memberObj.id)) {
                	gameRet.setCreator(gameUser);
                }
            }
        }
        // Ranks are fixed before the status is computed, and the status is only recomputed when
        // the current user is a member, using the current time.
        reorderRanks(gameRet);
        if(user != null) {
            gameRet.setStatus(gameRet.getUpdatedStatus(new Date().getTime(), user));
        }
        return gameRet;
	}

	/**
	 * Sorts players with RankComparator and then walks adjacent pairs. When both scores are
	 * non-null, equal by haveSameScore and neither player has finished, a positive score shares
	 * the previous player's rank and a score of zero or less takes the player count as its rank.
	 * For example, two unfinished players at 5.004 and 5.009 km, with a km profile, both round to
	 * 5.00, so the second takes the first's rank. setLastPlace then rewrites ranks from the first
	 * zero score onward.
	 */
	public void reorderRanks(Game game) {
		List<GameUser> players = game.getPlayers();
		if (players != null) {
			Collections.sort(players, new GameUser.RankComparator());
			GameUser previous = null;
	        for (GameUser user : players) {
                if (previous != null && previous.getScore() != null && user.getScore() != null
                        && haveSameScore(previous, user) && !previous.hasFinished() && !user.hasFinished()) {
                    if (user.getScore() > 0) {
                        user.setRank(previous.getRank());
                    } else {
                        user.setRank(players.size());
                    }
                }

	            previous = user;   
	        }
	        setLastPlace(players);
		}
	}


    /**
     * Counts i from 1 for each player before the first score equal to exactly 0, and then gives
     * every player from that point on rank i, whatever their own score. For example, list scores
     * 10, 7, 0, 0 move i to 3, so both zero scorers get rank 3. The result depends on the list
     * order from the earlier sort.
     */
    private void setLastPlace(List<GameUser> players) {
        int i = 1;
        boolean add = false;
        for (GameUser gameUser : players) {
	        if(!add && gameUser != null && gameUser.getScore() != null && gameUser.getScore().floatValue() == 0f) {
	        	add = true;
	        }
	        if(add) {
	            gameUser.setRank(i);
	        } else {
	            i++;
	        }
        }
    }

    /**
     * Treats both scores as kilometres, converts them to the profile's distance unit, truncates to
     * two decimals with RoundingMode.DOWN and compares them with Utils.doubleEquals. The profile
     * unit is read on every call.
     */
    protected boolean haveSameScore(GameUser user1, GameUser user2){
            float score1 = UnitValue.convert(Unit.km, user1.getScore(), profileDao.getDistanceUnit());
            float score2 = UnitValue.convert(Unit.km, user2.getScore(), profileDao.getDistanceUnit());
            return Utils.doubleEquals(Utils.roundNumber(score1, 2, RoundingMode.DOWN), Utils.roundNumber(score2, 2, RoundingMode.DOWN));
    }
    
    /**
     * Synchronized on the provider so concurrent syncs do not interleave their lookups and saves.
     */
    private synchronized void storeGames(List<Game> games) {
    	for(Game game:games) {
    		Game gameDB = gamesDatabaseProvider.findGame(game.getGameId());
    		// A game that is already stored keeps its database row id and its stored creator, so
    		// the creator parsed from the reply is not saved again.
    		if (gameDB != null) {
    			game.setId(gameDB.getId());
                game.setCreator(gameDB.getCreator());
    		} else if (game.getCreator() != null){
				// A contact id of 0 is taken to mean the contact has no row yet, so it is saved
				// before the GameUser that references it.
				if (game.getCreator().getUser().getId() == 0){
					friendsProvider.saveUserContactToDB(game.getCreator().getUser());
				}
    			gamesDatabaseProvider.save(game.getCreator());
    		}
			gamesDatabaseProvider.save(game);
    		for(GameUser user:game.getPlayers()) {
    			// Matching stored players, found by friend id, give their row id and the locally
    			// kept wins, loses, average fuel, best day fuel and most active time. This
    			// overwrites the wins and loses parsed from the reply.
    			if(gameDB != null) {
        			GameUser userDB = findGameUser(gameDB.getPlayers(), user);
        			if(userDB != null) {
        				user.setId(userDB.getId());
        				user.setWins(userDB.getWins());
        				user.setLoses(userDB.getLoses());
        				user.setAverageNikeFuel(userDB.getAverageNikeFuel());
        				user.setBestDayFuel(userDB.getBestDayFuel());
        				user.setMostActiveTime(userDB.getMostActiveTime());
        			}
    			}
				if (user.getUser().getId() == 0){
					friendsProvider.saveUserContactToDB(user.getUser());
				}
    			gamesDatabaseProvider.save(user);
    		}
    		// Runs after the players are saved, so the stored game reread there already holds this
    		// round's players.
    		removeOldPlayers(game);
    	}    	
    }

	/**
	 * Deletes every stored game, as returned by findAllGames(false), whose gameId does not appear
	 * in newGames. A failed delete is printed and skipped so the remaining games are still
	 * checked.
	 */
	private void removeOldGames(List<Game> newGames){
		List<Game> oldGames = gamesDatabaseProvider.findAllGames(false);
		for (Game oldGame : oldGames){
			boolean deleteGame = true;
			for(Game newGame : newGames){
				if(newGame.getGameId().equals(oldGame.getGameId()))
			deleteGame = false;
			}
			if (deleteGame)
				try {
					gamesDatabaseProvider.delete(oldGame);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
	}

	public void removeAllGames(){
		gamesDatabaseProvider.deleteAll();
	}
    
    /**
     * Rereads the stored game and deletes each stored player whose friend id matches none of the
     * friend ids in the incoming game. Stored players with a null user or a null friend id are
     * never deleted.
     */
    private void removeOldPlayers(Game game) {
    	Game gameDB = gamesDatabaseProvider.findGame(game.getGameId());
    	if (gameDB != null) {
    		for (GameUser user : gameDB.getPlayers()) {
    			if (user != null && user.getUser() != null && user.getUser().getFriendId() != null) {
	    			boolean found = false;
			    	for (Iterator<GameUser> i = game.getPlayers().iterator(); 
			    			i.hasNext() && !found; ) {
			    		GameUser gameUser = i.next();
			    		found = (gameUser != null && gameUser.getUser() != null && gameUser.getUser().getFriendId() != null && gameUser.getUser().getFriendId().equals(user.getUser().getFriendId()));
			    	}
			    	if (!found) {
			    		try {
			    			gamesDatabaseProvider.delete(user);
				    	}
				        catch (Exception e) {
				        	e.printStackTrace();
				        }
			    	}
    			}
    		}
    	}
    }
    
    /**
     * Matches on equal non-null friend ids. The loop does not stop at the first hit, so with
     * duplicate friend ids the last match wins, and null inputs or no match return null.
     */
    GameUser findGameUser(List<GameUser> gameusers, GameUser user) {
    	GameUser ret = null;
    	if (gameusers != null && user != null) {
    		for (GameUser gameUser : gameusers) {
    			UserContact contactGameUser = gameUser.getUser();
    			UserContact contactUser = user.getUser();
    			if (contactGameUser != null && contactUser != null) {
        			String friendIdDB = contactGameUser.getFriendId();
        			String friendId = contactUser.getFriendId();
        			ret = (friendIdDB != null && friendId != null && friendId.equals(friendIdDB)) ? gameUser : ret;
    			}
    		}
    	}
    	return ret;
    }
    
    public Game getGameFromDB(String gameId) {
    	return gamesDatabaseProvider.findGame(gameId);
    }
    
    public List<Game> getAllGamesFromDB() {
    	return gamesDatabaseProvider.findAllGames();
    }

	/**
	 * Intersects the service's friend list with the user's locally stored friends. A local contact
	 * is kept when its friend id equals an entry's upmId and that entry is eligible. Results
	 * follow the service order, and each entry adds at most one contact. A null reply or friend
	 * list is reported as onFailure(null).
	 */
	private class FriendsRequestListener implements RequestListener<FriendsResponse> {
		private final ResultListener<List<UserContact>> resultListener;

		public FriendsRequestListener(ResultListener<List<UserContact>> resultListener) {
			this.resultListener = resultListener;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "FriendsRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(FriendsResponse friendsObj) {
			if (friendsObj != null && friendsObj.friends != null) {
				Log.d(TAG, "FriendsRequestListener success");
				List<UserContact> friends = new Vector<UserContact>();
				List<UserContact> userFriends = friendsProvider.getNikeFriendsFromDB();
				Log.d(TAG, "FriendsRequestListener number of user friends: " + userFriends.size());
				Log.d(TAG, "FriendsRequestListener number of admisible friends returned by the service: " + friendsObj.friends.size());
				for (FriendsResponse.Friend friendObj : friendsObj.friends) {
					for (Iterator<UserContact> i = userFriends.iterator(); i.hasNext(); ) {
						UserContact user = i.next();
						if (user.getFriendId() != null && user.getFriendId().equals(friendObj.upmId) && friendObj.isEligible) {
			    			friends.add(user);
			    			break;
						}
					}
				}
				resultListener.onResponse(friends, HitType.SERVER);
			} else {
				Log.d(TAG, "FriendsRequestListener failed");
				resultListener.onFailure(null);
			}
		}
	}
	
	/**
	 * Sent with plain execute, without a cache fallback, so the listener only hears from the
	 * server path or the exception handler.
	 */
	public void getAdmisibleFriends(RunningSpiceManager spiceManager, ResultListener<List<UserContact>> resultListener) {
		try {
			GamesFriendsRequest friendsRequest = new GamesFriendsRequest(nikeServiceHostConfiguration, nslDao);
            spiceManager.execute(
                    friendsRequest,
                    new FriendsRequestListener(resultListener)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the admisible friends request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * On success, reports the game stored under the returned challengeId. The reply itself
	 * supplies only that id.
	 */
	private class CreateGameListener implements RequestListener<CreateGameResponse> {
		private final ResultListener<Game> resultListener;

		public CreateGameListener(ResultListener<Game> resultListener) {
			this.resultListener = resultListener;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "CreateGameListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(CreateGameResponse response) {
			if (response != null) {
				Game game = gamesDatabaseProvider.findGame(response.challengeId);
				resultListener.onResponse(game, HitType.SERVER);
			} else {
				Log.d(TAG, "CreateGameListener failed");
				resultListener.onFailure(null);
			}
		}
	}
	
	public void createGame(Game game, RunningSpiceManager spiceManager, ResultListener<Game> resultListener) {
		try {
			// The request receives the database provider, and CreateGameListener then reads the
			// new game from the database by id.
			CreateGameRequest createGameRequest = new CreateGameRequest(game, nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), gamesDatabaseProvider);
			spiceManager.execute(
                    createGameRequest,
                    new CreateGameListener(resultListener)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the games list request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * Holds the game so that, on success, the comments are read from the database for that game.
	 * The reply content is not used beyond the null check.
	 */
	private class CommentsListRequestListener implements RequestListener<CommentsListResponse> {
		private final ResultListener<List<GameComment>> resultListener;
		private final Game game;
		
		public CommentsListRequestListener(Game game, ResultListener<List<GameComment>> resultListener) {
			this.resultListener = resultListener;
			this.game = game;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e(TAG, "CommentsListRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(CommentsListResponse response) {
			if (response != null) {
				List<GameComment> comments = gamesDatabaseProvider.findComments(game);
				resultListener.onResponse(comments, HitType.SERVER);
			} else {
				Log.d(TAG, "CommentsListRequestListener failed");
				resultListener.onFailure(null);
			}
		}
	}
	
	/**
	 * On success, echoes the locally built comment that was saved before the request was sent, not
	 * anything parsed from the reply.
	 */
	private class CommentCreateRequestListener implements RequestListener<CommentCreateResponse> {
		private final ResultListener<GameComment> resultListener;
		private final GameComment comment;
		
		public CommentCreateRequestListener(GameComment comment, ResultListener<GameComment> resultListener) {
			this.resultListener = resultListener;
			this.comment = comment;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.e(TAG, "CommentCreateRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(CommentCreateResponse response) {
			if (response != null) {
				resultListener.onResponse(comment, HitType.SERVER);
			} else {
				Log.d(TAG, "CommentCreateRequestListener failed");
				resultListener.onFailure(null);
			}
		}
	}
	
	/**
	 * Starts the remote request and then, within this call, always delivers the stored comments as
	 * HitType.DATABASE. The listener can therefore receive both a database and a server response,
	 * or an onFailure followed by the database response when the request setup threw.
	 */
	public void getComments(Game game, RunningSpiceManager spiceManager, ResultListener<List<GameComment>> resultListener) {
		try {
			GamesCommentsListRequest request = new GamesCommentsListRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), game, gamesDatabaseProvider, friendsProvider);
			spiceManager.execute(
                    request,
                    new CommentsListRequestListener(game, resultListener)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the games list request");
			resultListener.onFailure(e);
		}
		List<GameComment> comments = gamesDatabaseProvider.findComments(game);
		resultListener.onResponse(comments, HitType.DATABASE);
	}

	public void addComment(GameComment comment, RunningSpiceManager spiceManager, ResultListener<GameComment> resultListener) {
		try {
			// The comment is saved locally before the request is built. If saving throws, no
			// request is sent and onFailure receives the exception.
			gamesDatabaseProvider.save(comment);
			GamesCommentCreateRequest commentCreateRequest = new GamesCommentCreateRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), comment, gamesDatabaseProvider);
			spiceManager.execute(
                    commentCreateRequest,
                    new CommentCreateRequestListener(comment, resultListener)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the games list request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * Counts rather than returns the unread comments.
	 */
	public int getUnreadComments(Game game) {
		return gamesDatabaseProvider.findUnreadComments(game).size();
	}
	
	public void markCommentsAsRead(Game game) {
		gamesDatabaseProvider.markCommentsAsRead(game);
	}
	
	/**
	 * Loads each game's players, because the games returned by getCompletedGames are used with
	 * their players filled in here.
	 */
	public List<Game> getCompletedGames() {
		List<Game> completedGames = gamesDatabaseProvider.getCompletedGames();
		for (Game game : completedGames) {
			populatePlayers(game);
		}
		return completedGames;
	}

	public Game getLastOnGoingGame() {
		Game game = gamesDatabaseProvider.getLastOnGoingGame();
		populatePlayers(game);
		return game;
	}

	public Game getLastOnGoingGameWithoutSyncs() {
		Game game = gamesDatabaseProvider.getLastOnGoingGameWithoutSyncs();
		populatePlayers(game);
		return game;
	}

	/**
	 * Unlike the other last-game getters, replaces the player list with only the players that
	 * findPlayersPlaying returns, and it skips that step for a null game.
	 */
	public Game getLastOnGoingGameWithSyncs() {
		Game game = gamesDatabaseProvider.getLastOnGoingGameWithSyncs();
		if(game != null) {
			game.setPlayers(getPlayersPlaying(game));
		}
		return game;
	}

	/**
	 * The id of the last completed game that the home screen's next move shows, null when none is
	 * stored.
	 */
	public String getLastCompleteShownGame() {
		return sharedPreferences.getString(LAST_COMPLETE_SHOWN_GAME, null);
	}

	public boolean hasOngoingGames() {
		return gamesDatabaseProvider.hasOngoingGames();
	}

	/**
	 * Null-safe. A SQLException is logged and the game keeps whatever players it already had.
	 */
	public void populatePlayers(Game game) {
		if (game != null) {
			try {
				gamesDatabaseProvider.loadPlayers(game);
			} catch (SQLException e) {
				Log.e(TAG, "getLastGame fail to load players", e);
			}
		}
	}
	
	/**
	 * Returns an empty list, never null from this method, when the game is null or the query
	 * fails.
	 */
	public List<GameUser> getPlayersPlaying(Game game) {
		List<GameUser> players = new Vector<GameUser>();
		if (game != null) {
			try {
				players = gamesDatabaseProvider.findPlayersPlaying(game);
			} catch (SQLException e) {
				Log.e(TAG, "getLastGame fail to load players", e);
			}
		}
		return players;
	}
	
	/**
	 * Protected, and also handed out through getGamesHeadToHeadRequestListener, so code outside
	 * the class can attach it to its own requests.
	 */
	protected class GamesHeadToHeadRequestListener implements RequestListener<GamesHeadToHeadResponse> {
		private final ResultListener<List<GameUser>> resultListener;

		public GamesHeadToHeadRequestListener(ResultListener<List<GameUser>> resultListener) {
			this.resultListener = resultListener;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "GamesHeadToHeadRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(GamesHeadToHeadResponse gameObj) {
			if(gameObj != null) {
				Log.d(TAG, "GamesHeadToHeadRequestListener suceess");
				// The players come from the stored game with the returned challenge id. If no such
				// game exists, the listener gets a failure.
				Game game = gamesDatabaseProvider.findGame(gameObj.challengeId);
				if(game != null) {
					final List<GameUser> players = game.getPlayers();
					resultListener.onResponse(players, HitType.SERVER);
				} else {
					Log.d(TAG, "Game does not exist " + game);
					resultListener.onFailure(null);
				}
			} else {
				Log.d(TAG, "GamesHeadToHeadRequestListener FAILED");
				resultListener.onFailure(null);
			}
		}
	}
	
	/**
	 * Like getComments, this starts the request and then delivers the stored players as
	 * HitType.DATABASE. It does so only when a game with that gameId is stored.
	 */
	public void getHeadToHead(Game game, RunningSpiceManager spiceManager, ResultListener<List<GameUser>> resultListener) {
		try {
			GamesHeadToHeadRequest request = new GamesHeadToHeadRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), game, friendsProvider, gamesDatabaseProvider);
			spiceManager.execute(
                    request,
                    new GamesHeadToHeadRequestListener(resultListener)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the head to head request");
			resultListener.onFailure(e);
		}
		
		final Game persistedGame = gamesDatabaseProvider.findGame(game.getGameId());
		if (persistedGame != null) {
			final List<GameUser> persistedPlayers = persistedGame.getPlayers();
			resultListener.onResponse(persistedPlayers, HitType.DATABASE);
		}
	}
	
	/**
	 * Success requires a result of exactly "success". The current user is then saved as CONFIRMED.
	 * onResponse still fires with null when no current user was given.
	 */
	private class GamesInviteAcceptRequestListener implements RequestListener<GamesGenericResponse> {
		private final ResultListener<GameUser> resultListener;
		private GameUser currentUser;

		public GamesInviteAcceptRequestListener(ResultListener<GameUser> resultListener, GameUser currentUser) {
			this.resultListener = resultListener;
			this.currentUser = currentUser;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "GamesInviteAcceptRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(GamesGenericResponse gameObj) {
			if (gameObj != null && gameObj.result != null && gameObj.result.equals("success")) {
				Log.d(TAG, "GamesInviteAcceptRequestListener suceess");
				if (currentUser != null) {
					currentUser.setGameUserStatus(GameUserStatus.CONFIRMED);
					gamesDatabaseProvider.save(currentUser);
				}
				resultListener.onResponse(currentUser, HitType.SERVER);
			} else {
				Log.d(TAG, "GamesInviteAcceptRequestListener FAILED");
				resultListener.onFailure(null);
			}
		}
	}

	/**
	 * Only the remote request is issued here. The local status changes in the listener after the
	 * server reports success.
	 */
	public void acceptInvite(Game game, GameUser currentUser, RunningSpiceManager spiceManager, ResultListener<GameUser> resultListener) {
		try {
			GamesInviteAcceptRequest inviteAcceptRequest = new GamesInviteAcceptRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), game);
			spiceManager.execute(
                    inviteAcceptRequest,
                    new GamesInviteAcceptRequestListener(resultListener, currentUser)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the invite accept request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * Same success rule as the accept listener, but the user is saved with DENIED.
	 */
	private class GamesInviteDeclineRequestListener implements RequestListener<GamesGenericResponse> {
		private final ResultListener<GameUser> resultListener;
		private GameUser currentUser;

		public GamesInviteDeclineRequestListener(ResultListener<GameUser> resultListener, GameUser currentUser) {
			this.resultListener = resultListener;
			this.currentUser = currentUser;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "GamesInviteDeclineRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(GamesGenericResponse gameObj) {
			if (gameObj != null && gameObj.result != null && gameObj.result.equals("success")) {
				Log.d(TAG, "GamesInviteDeclineRequestListener suceess");
				if (currentUser != null) {
					currentUser.setGameUserStatus(GameUserStatus.DENIED);
					gamesDatabaseProvider.save(currentUser);
				}
				resultListener.onResponse(currentUser, HitType.SERVER);
			} else {
				Log.d(TAG, "GamesInviteDeclineRequestListener FAILED");
				resultListener.onFailure(null);
			}
		}
	}
	
	public void declineInvite(Game game, GameUser currentUser, RunningSpiceManager spiceManager, ResultListener<GameUser> resultListener) {
		try {
			GamesInviteDeclineRequest inviteDeclineRequest = new GamesInviteDeclineRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), game);
			spiceManager.execute(
                    inviteDeclineRequest,
                    new GamesInviteDeclineRequestListener(resultListener, currentUser)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the invite decline request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * On success, deletes the whole local game, but only when a current user was given. The reply
	 * is still forwarded when none was.
	 */
	private class GamesQuitRequestListener implements RequestListener<GamesGenericResponse> {
		private final ResultListener<GameUser> resultListener;
		private GameUser currentUser;
		private Game game;

		public GamesQuitRequestListener(ResultListener<GameUser> resultListener, Game game, GameUser currentUser) {
			this.resultListener = resultListener;
			this.currentUser = currentUser;
			this.game = game;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.d(TAG, "GamesQuitRequestListener failure");
			resultListener.onFailure(e);
		}

		@Override
		public void onRequestSuccess(GamesGenericResponse gameObj) {
			if (gameObj != null && gameObj.result != null && gameObj.result.equals("success")) {
				Log.d(TAG, "GamesQuitRequestListener suceess");
				if (currentUser != null) {
					gamesDatabaseProvider.delete(game);
				}
				resultListener.onResponse(currentUser, HitType.SERVER);
			} else {
				Log.d(TAG, "GamesQuitRequestListener FAILED");
				resultListener.onFailure(null);
			}
		}
	}

	public void quitGame(Game game, GameUser currentUser, RunningSpiceManager spiceManager, ResultListener<GameUser> resultListener) {
		try {
			GamesQuitRequest quitRequest = new GamesQuitRequest(nikeServiceHostConfiguration, nslDao, Locale.getDefault().toString(), game);
			spiceManager.execute(
                    quitRequest,
                    new GamesQuitRequestListener(resultListener, game, currentUser)
            );
		} catch (Exception e) {
			Log.e(TAG, "Error getting the invite accept request");
			resultListener.onFailure(e);
		}
	}
	
	/**
	 * Predicts, without saving anything, which games a run of this distance would finish. A game
	 * qualifies when it is ACTIVE, the current user is CONFIRMED, score plus distance reaches the
	 * target and more than one player is eligible. For example, a score of 8 plus 2.5 against a
	 * target of 10 gives 10.5, which qualifies with at least two eligible players.
	 */
	public List<Game> completeGamesByDistance(float distance) {
		List<Game> completeGames = new ArrayList<Game>();
		List<Game> games = gamesDatabaseProvider.findAllGames(true);
		for(Game game : games) {
			if(game.getStatus() == GameStatus.ACTIVE) {
				GameUser gameUser = game.findMe();
                if(gameUser != null) {
                    if(gameUser.getGameUserStatus() == GameUserStatus.CONFIRMED) {
                        final float score = gameUser.getScore() + distance;
                        if(score >= game.getTargetValue() && game.getNumOfEligiblePlayers() > 1) {
                            completeGames.add(game);
                        }
                    }
                }
			}
		}
		return completeGames;
	}
	public GamesHeadToHeadRequestListener getGamesHeadToHeadRequestListener(ResultListener<List<GameUser>> resultListener) {
		return new GamesHeadToHeadRequestListener(resultListener);
	}
	
	/**
	 * Replaces the database provider used by every method and listener from this point on.
	 */
	public void setGamesDatabaseProvider(GamesDatabaseProvider gamesDatabaseProvider) {
		this.gamesDatabaseProvider = gamesDatabaseProvider;
	}
	
	/**
	 * Applies a run to each active game where the current user is CONFIRMED. The score is raised
	 * first so the status recomputation at the current time counts the run. Only when that makes
	 * the game COMPLETED is the target hit date set to now and the game saved. The player is saved
	 * in every applied case.
	 */
	public void addRunToGames(float distance) {
		List<Game> activeGames = gamesDatabaseProvider.getActiveGames();
		for(Game activeGame : activeGames){
			GameUser gameUser = activeGame.findMe();
            if(gameUser != null && gameUser.getGameUserStatus() == GameUserStatus.CONFIRMED){
				final float score = gameUser.getScore() + distance;
				gameUser.setScore(score);
				activeGame.setStatus(activeGame.getUpdatedStatus(new Date().getTime(), gameUser));

				if (activeGame.getStatus() == GameStatus.COMPLETED) {
					gameUser.setTargetHitDate(new Date());
					gamesDatabaseProvider.save(activeGame);
				}
				gamesDatabaseProvider.save(gameUser);
			}
		}
	}

    /**
     * Replaces the profile source that haveSameScore uses for its distance unit.
     */
    protected void setProfileDao(ProfileDao profileDao){
        this.profileDao = profileDao;
    }
}
