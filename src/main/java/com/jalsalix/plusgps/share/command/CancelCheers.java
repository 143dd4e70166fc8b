/*
 * Command that, when run, asks the social provider's cheers service to cancel the current workout,
 * passing along the context it was given at construction.
 */
package com.jalsalix.plusgps.share.command;

import android.content.Context;

import com.jalsalix.plusgps.commands.AsyncCommand;
import com.jalsalix.plusgps.dataprovider.SocialProvider;

public class CancelCheers extends AsyncCommand
{
    private SocialProvider socialProvider;
    private Context context;

    public CancelCheers(SocialProvider socialProvider, Context context)
    {

        this.socialProvider = socialProvider;
        this.context = context;
    }

    @Override
    protected void doWork()
    {
        socialProvider.getCheersService().cancelWorkout(context);
    }
}
