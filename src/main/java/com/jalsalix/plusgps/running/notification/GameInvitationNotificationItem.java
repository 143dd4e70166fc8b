/*
 * Handles clicks on game invitation notifications after the superclass reloads the game. If the
 * current user's status is CONFIRMATION_PENDING it opens the invite screen, otherwise the rank
 * list screen, and it passes the game id either way. What counts as valid depends on that status:
 * a pending invite is checked through GameInvite and a confirmed player through the game itself.
 * Any other status, a missing game or a missing current user fails, which shows an "expired" toast
 * and sets result 1.
 */
package com.jalsalix.plusgps.running.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.plusgps.running.games.invite.GamesInviteActivity;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.util.GamesUtil;

public class GameInvitationNotificationItem extends GameNotificationItem {
    public GameInvitationNotificationItem(Context context, Notification notification, NotificationEventType eventType) {
        super(context, notification, eventType);
    }

    @Override
    public void onClick(Context context) {
        super.onClick(context);
        Class userRankListActivityClass = GamesUtil.getUserRankListActivityClass(context);

        if (isNotificationValid() && userRankListActivityClass != null) {
            // findMe cannot return null here, because isNotificationValid returns true only after
            // it has found the current user.
            if (findMe(game).getGameUserStatus() == GameUserStatus.CONFIRMATION_PENDING) {
                // Only the target class changes, so the check further down tells which screen was
                // chosen by comparing against GamesInviteActivity.
                userRankListActivityClass = GamesInviteActivity.class;
            }

            Intent intent = null;
            if (isPushNotification) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, userRankListActivityClass);
            } else {
                intent = new Intent(context, userRankListActivityClass);
            }

            if (userRankListActivityClass == GamesInviteActivity.class) {
                // The invite screen also gets the inviter; the cast makes the Parcelable overload
                // of putExtra the one chosen.
                intent.putExtra("extra_inviter", (Parcelable) new GameInvite(game).getInviter());
            }

            intent.putExtra("extra_game_id", challengeId);

            context.startActivity(intent);
            this.result = 0;
        } else {
            Toast.makeText(context, context.getString(R.string.games_invite_expired), Toast.LENGTH_LONG).show();
            this.result = 1;
        }
    }

    /**
     * Helper method to determine if a notification item represents a valid game invitation
     * notification.
     * @return true if the notification is valid
     */
    private boolean isNotificationValid() {
        if (game == null) {
            return false;
        }

        GameUser me = findMe(game);

        if (me == null) {
            return false;
        }

        // Example: a CONFIRMED player whose game reports isValidToShow false yields false, so the
        // click ends in the toast.
        switch (me.getGameUserStatus()) {
            case CONFIRMATION_PENDING:
                return new GameInvite(game).isValidToShow();
            case CONFIRMED:
                return game.isValidToShow();
            default:
                break;
        }

        return false;
    }
}
