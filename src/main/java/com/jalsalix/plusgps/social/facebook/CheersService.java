/*
 * Plays a spoken cheer track during a workout whenever a shared workout post gains Facebook
 * comments or likes. publishStartWorkout resets state and shares the message, but the message is
 * stored only when the share listener reports completion. From then on, each execute call requests
 * the post's comments and likes and compares their sizes with the last ones seen. Ending or
 * cancelling a workout reuses that stored message to share again or to delete the post.
 */
package com.jalsalix.plusgps.social.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.FacebookComment;
import com.jalsalix.plusgps.model.social.FacebookLike;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.WorkoutStartMessage;
import com.jalsalix.plusgps.util.DefaultObservableImpl;
import com.jalsalix.plusgps.util.ThreadableService;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Arrays;
import java.util.List;

/**
 * This will handle playing cheers. It periodically polls Facebook for updates.
 */
public class CheersService extends DefaultObservableImpl<CheerServiceObserver> implements ThreadableService {
    private static final String TAG = CheersService.class.getSimpleName();

    private SocialProvider socialProvider;
    private final MusicDeviceWithSpeechSupport musicDevice;
    private final AudioTrack cheersTrack;
    private TrackManager trackManager;
    /**
     * These hold the list sizes from the last response that grew. They stay zero until the first
     * comments or likes arrive.
     */
    int commentCount = 0;
    int likeCount = 0;

    WorkoutStartMessage shareMessage;

    public CheersService(
            SocialProvider socialProvider,
            MusicDeviceWithSpeechSupport musicDevice,
            AudioTrack cheersTrack,
            TrackManager trackManager) {
        this.socialProvider = socialProvider;
        this.musicDevice = musicDevice;
        this.cheersTrack = cheersTrack;
        this.trackManager = trackManager;
    }

    @Override
    public void execute() {
        // Polling does nothing until a share has completed and the stored message has a non-empty
        // published id.
        if( shareMessage != null && !TextUtils.isEmpty(shareMessage.getPublishedId())) {
            final String postId = shareMessage.getPublishedId();
            Log.d(TAG, "Polling Facebook looking for cheers... Post Id: " + postId);
            // Get comments
            socialProvider.getFacebookComments(null, postId, new FacebookProvider.OnFacebookRequestComplete<List<FacebookComment>>() {

                @Override
                public void onResponse(List<FacebookComment> comments) {
                    // A single cheer plays for any increase, however large: with commentCount at
                    // 2, a response of 5 comments gives one cheer and sets the count to 5. A
                    // shrinking list leaves the count as it was.
                    if (comments.size() > commentCount) {
                        playCheer();
                        shareMessage.setFacebookComments(comments);
                        commentCount = comments.size();
                    }
                }

            });
            //get likes
            socialProvider.getFacebookLikes(null, postId, new FacebookProvider.OnFacebookRequestComplete<List<FacebookLike>>() {

                @Override
                public void onResponse(List<FacebookLike> likes) {
                    // Likes are tracked apart from comments, so one poll can play two cheers.
                    if (likes.size() > likeCount) {
                        playCheer();
                        shareMessage.setFacebookLikes(likes);
                        likeCount = likes.size();
                    }
                }

            });
        }
    }

    void playCheer()
    {
        // Any exception is caught and logged, so a failed tracking call or failed playback never
        // reaches the code that called execute.
        try {
            Log.d(TAG, "Cheer received!");
            trackManager.trackPage(
                    "in_run>facebook>cheer",
                    "r.cheer",
                    "run>cheer");
            // speak takes a list, so the single cheer track is wrapped in one.
            musicDevice.speak(Arrays.asList(cheersTrack));
        } catch (Exception e) {
            Log.e(TAG, "Could not play the cheer sound. " + e.getMessage());
        }
    }

    private SocialProvider.OnShareStatusChangeListener onShareResultListener =
            new SocialProvider.OnShareStatusChangeListener() {

                @Override
                public void onLoggedOut(SocialNetwork socialNetwork) {

                }

                @Override
                public void onLoggedIn(SocialNetwork socialNetwork) {

                }

                @Override
                public void onShareStarted(ShareMessage shareMessage) {

                }

                @Override
                public void onShareCompleted(ShareMessage shareMessage) {
                    // The cast holds because both share calls in this class pass a
                    // WorkoutStartMessage. Storing the message here is what starts polling.
                    shareMessage.setSent(true);
                    CheersService.this.shareMessage = (WorkoutStartMessage) shareMessage;
                }

                @Override
                public void onShareFailed(ShareMessage shareMessage) {

                }

            };


    @Override
    public void shutdown() {
    }

    public void publishStartWorkout(Context context, WorkoutStartMessage message) {
        // Clearing the previous post and counts stops polling until the new share completes, and
        // counting then restarts from zero.
        shareMessage = null;
        commentCount = 0;
        likeCount = 0;
        socialProvider.share(context, message, onShareResultListener,false);
    }

    public void publishEndWorkout(Context context) {
        // The message is shared again only if the start share completed and the message received a
        // published id.
        if (shareMessage != null && shareMessage.getPublishedId() != null) {
            socialProvider.share(context, shareMessage, onShareResultListener,false);
        }
    }

    public void cancelWorkout(Context context) {
        // This deletes the message recorded by the last completed share.
        socialProvider.deletePost(context, shareMessage);
    }
}
