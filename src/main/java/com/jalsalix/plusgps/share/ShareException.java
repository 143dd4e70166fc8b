package com.jalsalix.plusgps.share;

/**
 * Exception through which share commands report failure, such as DisableCheers.doWork. It is
 * unchecked, so a command's doWork can throw it and SyncCommand routes it to onError.
 */
public class ShareException extends RuntimeException
{
	public ShareException(String message)
	{
		super(message);
	}
}
