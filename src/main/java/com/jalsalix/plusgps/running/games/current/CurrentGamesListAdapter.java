/*
 * Fills list rows for the current-games screen from one mixed item list, with pending invites
 * first and then games. addAllGameInviteItems copies invites into a private list, and
 * setAllGameItems rebuilds the shared items list from that copy. The invite count therefore
 * decides each row's view type and which populate method reads it. Game rows get a banner built
 * from the game's freshly updated status: a countdown before the start, or the user's distance
 * ahead of or behind a neighbouring rank while the game runs, plus a target and time-left
 * subtitle. Invite rows show the inviter's photo and name, the game name and its start time.
 */
package com.jalsalix.plusgps.running.games.current;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.AbstractGamesListAdapter;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.util.GamesUtil;
import com.jalsalix.plusgps.running.util.PlayerUtil;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for current games. In addition to the games, this adapter also shows pending invites to games
 * that were sent to this user.
 */
public class CurrentGamesListAdapter extends AbstractGamesListAdapter
{
    private static final String USER = "user";

	private ImageManager imageManager;
    private UserFriendsProvider friendsProvider;
    /**
     * Source of the distance unit used for the banner's distance text.
     */
    private ProfileDao profileDao;
    /**
     * Private copy of the latest invites; its size is the boundary between invite rows and game
     * rows in items.
     */
    private List<GameInvite> invites;

    /**
     * friendsProvider is kept here as well as passed to the base class, because it supplies the
     * user's own friend id for status updates and rank lookups.
     */
    public CurrentGamesListAdapter(Context context, LayoutInflater inflater, int layout, ValueUtil valueUtil,
            UserFriendsProvider friendsProvider, GamesProvider gameProvider)
    {
        super(context, inflater, layout, valueUtil, friendsProvider, gameProvider);
        this.imageManager = ImageManager.getInstance(context);
        this.friendsProvider = friendsProvider;
        this.profileDao = ProfileDao.getInstance(context);
        this.invites = new ArrayList<GameInvite>();
    }
    
    /**
     * You must pass a non-null list of invites (better just to pass an empty list than null)
     */
    public void addAllGameInviteItems(List<GameInvite> invites)
    {
        // Clearing first makes this a replacement, not an append. Neither items nor the view is
        // touched here, so setAllGameItems must follow for the new invites to appear.
        this.invites.clear();
        this.invites.addAll(invites);
    }
    
    /**
     * Pass a non-null list of games; an empty list just updates the invites (set using the {@link #addAllGameInviteItems(List)} method).
     * This puts the invites at the top of the list
     */
    @Override
    public void setAllGameItems(List<Game> games)
    {
        // Invites go in first so that positions 0 to invites.size()-1 are invites, matching
        // getItemViewType. Example: 2 invites and 3 games give invite rows at 0 and 1 and game
        // rows at 2 to 4.
        items.clear();
        items.addAll(invites);
        items.addAll(games);
        
        notifyDataSetChanged();
    }

    /**
     * Correct only while items was last built from the current invites. If addAllGameInviteItems
     * runs without a following setAllGameItems, the boundary moves away from the rows actually in
     * items.
     */
    @Override
    public int getItemViewType(int position)
    {
        // 1 for an invite row, 0 for a game row
        return (position < invites.size()) ? TYPE_GAME_INVITE : TYPE_GAME_CURRENT;
    }

    @Override
    protected void populateGameListItem(ViewHolder holder, int position)
    {
        super.populateGameListItem(holder, position);
        
        // Positions at or after invites.size() hold Game objects, so the cast holds for game rows.
        Game game = (Game) items.get(position);
        long now = Calendar.getInstance().getTime().getTime();
        Date beginningDate = game.getStartTime();
        Date endDate = game.getEndTime();

        // The status is updated against now and the user's own friend id before it is read, so the
        // switch below works on that updated value.
        GamesUtil.updateGameStatus(gamesProvider, game, now, friendsProvider.getMyself().getFriendId());
        GameStatus status = game.getStatus();

        // Default UI
        int backgroundResourceId = R.drawable.game_current_banner_red;
        int textColorResourceId = R.color.nike_darkgray;
        boolean showQuestionMark = false;
        String bannerText = "";
        String subtitle = "";

        switch (status)
        {
        	case COMPLETED:
        		// Default banner
        		break;
        		
            case INITIAL:
                backgroundResourceId = R.drawable.game_current_banner_gray;
                showQuestionMark = false;
                bannerText = context.getResources().getString(R.string.games_banner_startsin);
                textColorResourceId = R.color.nike_lightgray;
                // The subtitle formats the milliseconds from now until the game's start time.
                subtitle = GamesUtil.getFormattedTimeFrame(beginningDate.getTime() - now, context, R.string.games_banner_time_remaining);
                showQuestionMark = false;
                break;

            case GRACE_PERIOD:
            case ACTIVE:
                // Starts at zero in the target's unit. The branches below set its value from
                // player scores, which are used as if they were in that unit.
                UnitValue userDistance = new UnitValue(game.getTargetUnitValue().unit, 0f);
                List<GameUser> players = game.getPlayers();
                // Ranks are recomputed and players sorted by them before the one-rank-above and
                // one-rank-below neighbours are looked up.
                gamesProvider.reorderRanks(game);
                GamesUtil.sortGamePlayersByRank(players);

                String myFriendId = friendsProvider.getMyself().getFriendId();
                GameUser player = GamesUtil.getGameUserById(players, myFriendId);
                String ordinal = null;
                boolean inTie = false;

                // With no matching user or no runs yet, the banner gets a question mark and
                // userDistance stays 0, which the text code below shows as 0.0 plus the unit.
                if (player != null && game.didAtLeastOneUserRun())
                {
                    boolean female = PlayerUtil.getInstance().isFemale(game, player, profileDao);
                    inTie = GamesUtil.isPlayerInTie(game, player);

                    if (inTie)
                    {
                        // A tied user's banner names the shared rank instead of a distance; inTie
                        // also skips the distance text further down.
                        bannerText = context.getResources().getString(R.string.games_banner_tied);

                        int rank = player.getRank();
                        ordinal = getOrdinal(rank, female);
                        if (ordinal == null)
                        {
                            showQuestionMark = true;
                        }
                        else
                        {
                            subtitle = context
                                    .getResources()
                                    .getString(
                                            R.string.games_banner_tied_subtitle,
                                            context.getResources().getString(R.string.ordinal_position, rank, ordinal));
                        }
                    }
                    else if (player.getRank() == 1)
                    {
                        // There's only one player coming in first
                        GameUser playerBelow = GamesUtil.getGameUserOneRankBelow(players, player);
                        int nextRank = player.getRank() + 1;
                        ordinal = getOrdinal(nextRank, female);

                        // Without a player below or a known ordinal, the banner falls back to a
                        // question mark and the user's own score.
                        if (playerBelow == null || ordinal == null)
                        {
                            showQuestionMark = true;
                            userDistance.value = player.getScore();
                        }
                        else
                        {
                            // Example: a leader at 12.0 with the next player at 9.5 shows a lead
                            // of 2.5, and the subtitle uses rank 2 with its ordinal.
                            userDistance.value = player.getScore() - playerBelow.getScore();
                            subtitle = context.getResources().getString(
                                    R.string.games_banner_ahead,
                                    context.getResources().getString(R.string.ordinal_position, nextRank, ordinal));
                        }
                    }
                    else
                    {
                        // The user is coming in second place or worse
                        GameUser playerAbove = GamesUtil.getGameUserOneRankAbove(players, myFriendId);
                        int prevRank = player.getRank() - 1;
                        ordinal = getOrdinal(prevRank, female);

                        if (playerAbove == null || ordinal == null)
                        {
                            showQuestionMark = true;
                            userDistance.value = player.getScore();
                        }
                        else
                        {
                            // The player above is counted only up to the target, so the gap never
                            // exceeds what the user needs to reach the target. Example: target 10,
                            // player above at 11, user at 7 gives 10 - 7 = 3.
                            float distance = playerAbove.getScore();

                            if (distance > game.getTargetValue().floatValue())
                            {
                                distance = game.getTargetValue().floatValue();
                            }

                            userDistance.value = distance - player.getScore();
                            subtitle = context
                                    .getResources()
                                    .getString(
                                            R.string.games_banner_behind,
                                            context.getResources().getString(R.string.ordinal_position, prevRank, ordinal));
                        }
                    }
                }
                else
                {
                    showQuestionMark = true;
                }

                // Get the time remaining string
                long msTimeLeft = endDate.getTime() - now;
                String timeToGo = GamesUtil.getFormattedTimeFrame(msTimeLeft, context, R.string.games_current_time_to_go);
                // In the grace period, or once the end time has passed, the countdown text is
                // replaced by a results-pending message.
                if (status == GameStatus.GRACE_PERIOD || msTimeLeft < 0)
                {
                    timeToGo = context.getResources().getString(R.string.games_current_results_pending);
                }

                // The target in the subtitle uses the settings distance unit, while the banner
                // distance below uses the profile's unit.
                UnitValue targetDistance = new UnitValue(settings.getDistanceUnit(), game.getTargetUnitValue().convertTo(settings.getDistanceUnit()));
                String targetAndTime = valueUtil.format(targetDistance, true, 2, false, true) + " / " + timeToGo;

                holder.gameSubtitle.setText(targetAndTime);

                if (!inTie)
                {
                	// Values under 0.1 are rounded up at two decimals and larger ones rounded
                	// down, so a small nonzero gap does not round away to zero.
                	float convertedDistance = userDistance.convertTo(profileDao.getDistanceUnit());
                	
                	// Rounding logic
                	float distance = Utils.roundNumber(convertedDistance, 2, convertedDistance < 0.1 ? RoundingMode.UP : RoundingMode.DOWN);
                	
                	// Under 10, one decimal is shown: 3.478 rounds down to 3.47 and prints as 3.5.
                	// From 10 to below 999.5 the value is rounded half up to a whole number, so
                	// 123.46 prints as 123. The 999.5 bound keeps that whole number at 999 or
                	// less. Anything larger shows 999+.
                	if (convertedDistance < 10F)
                	{
                		bannerText = String.format(Locale.getDefault(), "%.1f", distance);
                		bannerText += context.getString(profileDao.getDistanceUnit() == Unit.km ? R.string.units_km_short : R.string.units_mi_short);
                	}
                	else if (distance >= 10F && distance < 999.5)
                	{
                		distance = Utils.roundNumber(distance, 0, RoundingMode.HALF_UP);
                		bannerText = String.format(Locale.getDefault(),  "%.0f", distance);
                		bannerText += context.getString(profileDao.getDistanceUnit() == Unit.km ? R.string.units_km_short : R.string.units_mi_short);
                	}
                	else
                	{
                		bannerText = "999+";
                		bannerText += context.getString(profileDao.getDistanceUnit() == Unit.km ? R.string.units_km_short : R.string.units_mi_short);
                	}                
                }

                backgroundResourceId = R.drawable.game_current_banner_red;
                textColorResourceId = R.color.nike_darkgray;

                break;

            default:
                backgroundResourceId = R.drawable.game_current_banner_red;
                textColorResourceId = R.color.nike_darkgray;

                break;
        }

        holder.gameBanner.update(backgroundResourceId, bannerText, textColorResourceId, showQuestionMark, subtitle);
    }

    /**
     * GamesUtil.getOrdinal returns a resource id, and 0 means there is no ordinal. That case
     * becomes null here, and the callers show a question mark instead.
     */
    protected String getOrdinal(int rank, boolean female)
    {
        String ordinal = null;
        int ordinalResourceId = GamesUtil.getOrdinal(rank, female);

        if (ordinalResourceId != 0)
        {
            ordinal = context.getResources().getString(ordinalResourceId);
        }

        return ordinal;
    }

    @Override
    protected void populateGameInviteListItem(ViewHolder holder, int position)
    {
        // Positions below invites.size() hold GameInvite objects.
        GameInvite invite = (GameInvite) items.get(position);
        UserContact inviter = invite.getInviter();
        Game game = invite.getGame();

        imageManager.displayImage(inviter != null ? inviter.getAvatarUrl() : null, holder.friendPhoto, R.drawable.avatar);

        // With no inviter the photo is the default avatar and the name is left empty. With no
        // game, the name is empty and the start date is the current time.
        String displayName = "";

        if (inviter != null)
        {
            displayName = inviter.getAppDisplayName(true);
        }

        // With no game, the name stays empty and the start date is the moment the row is bound.
        String gameName = "";
        Date beginningDate = new Date();

        if (game != null)
        {
            gameName = game.getName();
            beginningDate = game.getStartTime();
        }

        // Only the display name is wrapped in a white font tag. Html.fromHtml then turns that
        // markup into styled text for the title.
        String inviteTitle = context.getResources().getString(R.string.games_invite_pending_title,
                "<font color='white'>" + displayName + "</font>", gameName);

        holder.inviteTitle.setText(Html.fromHtml(inviteTitle));

        // The start time is passed as epoch milliseconds for formatting into the invite subtitle.
        String formattedDate = GamesUtil.getFormattedGameStartTime(context, beginningDate.getTime());
        String subtitle = context.getResources().getString(R.string.games_invite_pending_subtitle, formattedDate);

        holder.inviteBody.setText(subtitle);
    }
}
