/*
 * Starts, stops and cancels cheering for one run by building the matching share command and
 * executing it at once. Every action does nothing unless the run allows cheers. The adapter keeps
 * the run and the SocialProvider it obtained at construction and passes them to the commands, so
 * the run handed in must be the one being recorded.
 */
package com.jalsalix.plusgps.run2.service;

import android.content.Context;

import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.share.ShareMessageFactory;
import com.jalsalix.plusgps.share.command.CancelCheers;
import com.jalsalix.plusgps.share.command.StartCheers;
import com.jalsalix.plusgps.share.command.StopCheers;
import com.jalsalix.temp.Log;

public class CheersAdapter {
    private static final String TAG = CheersAdapter.class.getSimpleName();

    private final Context mContext;
    private final Run mCurrentRun;
    private final SocialProvider mSocialProvider;

    public CheersAdapter(Context context, Run currentRun) {
        mContext = context;
        mCurrentRun = currentRun;
        mSocialProvider = SocialProvider.getInstance(mContext);
    }

    public void startCheeringService() {
        if (mCurrentRun.isAllowCheers()) {
            Log.v(TAG, "start cheering service");
            StartCheers startCheersCommand = new StartCheers(mCurrentRun, mSocialProvider,
                    mContext, ShareMessageFactory.getInstance());
            startCheersCommand.execute();
        }
    }

    public void stopCheeringService() {
        // Stopping also needs an existing cheers post, and the post is linked back to the current
        // run before StopCheers runs, since that command is given no run.
        if (mCurrentRun.isAllowCheers() && mCurrentRun.getCheersPost() != null) {
            Log.v(TAG, "stop cheering service");
            mCurrentRun.getCheersPost().setRun(mCurrentRun);
            StopCheers stopCheersCommand = new StopCheers(mSocialProvider, mContext);
            stopCheersCommand.execute();
        }
    }

    public void cancelCheering() {
        if (mCurrentRun.isAllowCheers()) {
            Log.v(TAG, "cancel cheers");
            CancelCheers cancelCheersCommand = new CancelCheers(mSocialProvider,mContext);
            cancelCheersCommand.execute();
        }
    }
}
