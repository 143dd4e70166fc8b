/*
 * Command that, when run, tells the social provider's cheers service to publish the end of the
 * workout, using the context given at construction.
 */
package com.jalsalix.plusgps.share.command;

import android.content.Context;

import com.jalsalix.plusgps.commands.AsyncCommand;
import com.jalsalix.plusgps.dataprovider.SocialProvider;

public class StopCheers extends AsyncCommand 
{
	private SocialProvider socialProvider;
	private Context context;
	
	public StopCheers(SocialProvider socialProvider, Context context)
	{
		this.socialProvider = socialProvider;
		this.context = context;
	}
	
	@Override
	protected void doWork() 
	{
		socialProvider.getCheersService().publishEndWorkout(context);
	}

}
