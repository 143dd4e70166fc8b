package com.jalsalix.plusgps.running.notification;

import android.content.Context;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * NotificationItem for game related notifications.
 * Contains information used to build a view and perform an action when the item is clicked.
 */
public class GameNotificationItem extends NotificationItem {
    /** Result that indicates that the user should be taken to the games screen. */
    public static final int RESULT_GO_TO_GAMES = 1;

    /** The games provider. */
    protected GamesProvider gamesProvider;

    /** Used to track link clicks. */
    private TrackManager trackManager;

    /** Game challenge id */
    protected String challengeId;

    /** The game corresponding to challengeId. */
    protected Game game;

    /**
     * The icon is fixed for all game items. challengeId stays null when the notification has no
     * template params, and getGameFromDB is still called with it.
     */
    public GameNotificationItem(Context context, Notification notification, NotificationEventType eventType) {
        super(context, notification, eventType);

        trackManager = TrackManager.getInstance(context);
        gamesProvider = GamesProvider.getInstance(context);

        this.icon = R.drawable.notification_type_game;

        //populate game and challenge id
        if (notification.getTemplateParams() != null) {
            // The cast throws if challengeId is present but is not a String.
            challengeId = notification.getTemplateParams().get("challengeId");
        }

        game = gamesProvider.getGameFromDB(challengeId);
    }

    /**
     * Helper method to find current user
     * @param game selected game
     * @return GameUser object of current user
     */
    protected GameUser findMe(Game game) {
        // Returns the first player marked as the current user. Returns null when the game is null
        // or no such player exists.
        if (game != null) {
            for (GameUser user: game.getPlayers()) {
                if (user.getUser().getIsMe()) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Every click is tracked and the game is reloaded, so subclasses must call super before
     * checking game.
     */
    @Override
    public void onClick(Context context) {
        trackManager.trackLink("push>challenges");
        game = gamesProvider.getGameFromDB(challengeId);
    }
}
