/*
 * Command that posts a workout-start cheers message and attaches it to the current run. The
 * constructor reads the post text, title, picture link, caption and description from string
 * resources. doWork starts the provider's cheers service and builds the message from those strings
 * through the share message factory. It then publishes the message and stores that same object on
 * the run.
 */
package com.jalsalix.plusgps.share.command;

import android.content.Context;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.commands.AsyncCommand;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.WorkoutStartMessage;
import com.jalsalix.plusgps.share.ShareMessageFactory;

public class StartCheers extends AsyncCommand 
{
    private static final String TAG = StartCheers.class.getSimpleName();

    private String cheers;
    private String title;
    private String pictureUrl;
    private String linkCaption;
    private String linkDescription;
    private Context context;
    private WorkoutStartMessage message;

    private Run currentRun;
    private SocialProvider socialProvider;
    private ShareMessageFactory shareMessageFactory;

    public StartCheers(Run currentRun, SocialProvider socialProvider, Context context, ShareMessageFactory shareMessageFactory)
    {
        this.currentRun = currentRun;
        this.socialProvider = socialProvider;
        this.context = context;
        this.shareMessageFactory = shareMessageFactory;

        // These strings are read during construction, so getContext depends on the context field
        // having been assigned just above.
        cheers = getContext().getString(R.string.cheers_post);
        title = getContext().getString(R.string.share_post_cheers_title);
        pictureUrl = getContext().getString(R.string.share_post_cheers_picture);
        linkCaption = getContext().getString(R.string.share_post_cheers_caption);
        linkDescription = getContext().getString(R.string.share_post_cheers_description);
    }

    @Override
    protected void doWork()
    {
    		// The cheers service is started before getCheersService is used to publish, and the
    		// run keeps the exact message object that was published.
    		socialProvider.startCheersService();
        message = shareMessageFactory.buildCheerFacebookMessage(cheers, title, pictureUrl, linkCaption, linkDescription);
        socialProvider.getCheersService().publishStartWorkout(context, message);
        currentRun.setCheersMessage(message);
    }

    private Context getContext()
    {
        return context;
    }

}
