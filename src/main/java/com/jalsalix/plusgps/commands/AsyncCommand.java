package com.jalsalix.plusgps.commands;

import android.os.AsyncTask;
import android.os.Handler;

import com.crittercism.app.Crittercism;

/**
 * Class from which all long running actions should be derived.  Running the command will spawn
 * an AsyncTask that runs the stuff in doWork in a worker thread.
 */
public abstract class AsyncCommand extends Command
{
	/**
	 * Optional. When set, onError is posted to this handler's thread instead of running on the
	 * worker thread.
	 */
	Handler handler = null;
	
	public AsyncCommand()
	{
	}
	
	public AsyncCommand(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void execute()
	{
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					doWork();
				}
				catch (final Exception e)
				{
					Crittercism.logHandledException(e);
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								onError(e);
							}
						});
					}
					else
					{
						// With no handler, onError runs on the worker thread.
						onError(e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// Runs after the worker finishes, even when doWork threw, so onComplete follows
				// every run.
				onComplete();
			}
			
		}.execute();
	}
}
