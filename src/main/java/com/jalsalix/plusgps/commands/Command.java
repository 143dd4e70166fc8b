package com.jalsalix.plusgps.commands;

/**
 * Base class from which all commands should be derived.  Override onComplete, onError as needed.
 * 
 */
public abstract class Command
{
	/**
	 * Does the command's work. An exception thrown here is routed to onError.
	 */
	protected abstract void doWork();
	
	protected void onComplete()
	{
		
	}
	
	protected void onError(Exception e)
	{
		
	}

	public abstract void execute();
}
