/*
 * Opens the rank list screen for the game named in a game-detail notification. If the game is
 * missing, is not valid to show, or no rank list activity class comes back, it shows a "not
 * available" toast and sets result 1 instead. The superclass onClick runs first and reloads the
 * game from the database, so the check uses fresh data.
 */
package com.jalsalix.plusgps.running.notification;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.plusgps.running.util.GamesUtil;

public class GameDetailNotificationItem extends GameNotificationItem {
    public GameDetailNotificationItem(Context context, Notification notification, NotificationEventType eventType) {
        super(context, notification, eventType);
    }

    @Override
    public void onClick(Context context) {
        super.onClick(context);
        Class userRankListActivityClass = GamesUtil.getUserRankListActivityClass(context);

        if (isNotificationValid() && userRankListActivityClass != null) {
            Intent intent = null;
            // Push-notification clicks start the activity as a main action in a new task; in-app
            // clicks use a plain explicit intent.
            if (isPushNotification) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, userRankListActivityClass);
            } else {
                intent = new Intent(context, userRankListActivityClass);
            }

            intent.putExtra("extra_game_id", challengeId);

            context.startActivity(intent);
            // Result 0 marks that the screen was opened; the failure branch sets 1.
            this.result = 0;
        } else {
            Toast.makeText(context, context.getString(R.string.games_not_available), Toast.LENGTH_LONG).show();
            this.result = 1;
        }
    }

    /**
     * Helper method to determine if a notification item represents a valid game detail
     * notification.
     * @return true if the notification is valid
     */
    private boolean isNotificationValid() {
        return (game != null && game.isValidToShow());
    }
}
