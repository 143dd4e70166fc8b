/*
 * Command that makes sure cheers are turned on for the SocialNetwork.FACEBOOK network. The
 * constructor rejects any null dependency with InvalidParameterException before storing it. doWork
 * does nothing when the stored cheers flag is on and the provider reports a connection. Otherwise
 * it either sets the flag or starts a connect with this command as the share-status listener.
 */
package com.jalsalix.plusgps.share.command;

import android.app.Activity;

import com.jalsalix.plusgps.commands.SyncCommand;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;

import java.security.InvalidParameterException;

public class EnableCheers extends SyncCommand implements SocialProvider.OnShareStatusChangeListener 
{
    private SocialProvider socialProvider;
    private FacebookDao facebookDao;
    private Activity activity;

    public EnableCheers(FacebookDao facebookDao, Activity activity, SocialProvider socialProvider)
    {
        if (facebookDao == null)
            throw new InvalidParameterException("facebookDao was null");

        if (activity == null)
            throw new InvalidParameterException("activity was null");
        
        if (socialProvider == null)
            throw new InvalidParameterException("socialProvider was null");

        this.facebookDao = facebookDao;
        this.activity = activity;
        this.socialProvider = socialProvider;
    }

    @Override
    protected void doWork()
    {
        // Both conditions must hold to skip the work: a flag that is on while the static
        // connection check fails still reaches the branches below.
        if (!(facebookDao.isCheersOn() && FacebookProvider.isConnected()))
        {
            boolean isConnectedToFacebook = socialProvider.isConnectedTo(SocialNetwork.FACEBOOK);
            // Only an existing connection sets the flag directly here. The connect branch leaves
            // the flag as it is, and every listener callback in this class has an empty body.
            if (!isConnectedToFacebook)
                socialProvider.connect(activity, SocialNetwork.FACEBOOK, this);
            else
                facebookDao.setCheersOn(true);
        }
    }

    @Override
    protected void onError(Exception exception)
    {
    }

    @Override
    public void onShareStarted(ShareMessage message)
    {
    }

    @Override
    public void onShareCompleted(ShareMessage message)
    {
    }

    @Override
    public void onShareFailed(ShareMessage message)
    {
    }

    @Override
    public void onLoggedIn(SocialNetwork network)
    {
    }

    @Override
    public void onLoggedOut(SocialNetwork network)
    {
    }
}
