package com.jalsalix.plusgps.share;

/**
 * Checked exception through which share commands report failure, such as DisableCheers.doWork.
 */
public class ShareException extends Exception
{
	public ShareException(String message)
	{
		super(message);
	}
}
