package com.jalsalix.plusgps.commands;

import com.crittercism.app.Crittercism;

/**
 * Execute a synchronous command.  Runs it on the current thread.
 *
 */
public abstract class SyncCommand extends Command
{
	@Override public void execute()
	{
		try
		{
			doWork();
			// Skipped when doWork throws; only onError runs then.
			onComplete();
		}
		catch (Exception e)
		{
			Crittercism.logHandledException(e);
			onError(e);
		}
	}
}
