package com.telnonex.support;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WakeLockManager
{

	private static final Logger log = Logger
			.getLogger(WakeLockManager.class);

	/** hold count on the the wake lock */
	private static int holdCount = 0;

	/** Wake lock tag for debugging */
	private static String wakeLockTag = "FULLPOWER_KEEP_ALIVE_WAKELOCK";

	/** instance of the wake lock manager */
	private static WakeLockManager instance = null;

	/** instance of the platform power manager */
	private static PowerManager powerManager = null;

	/** instance of the wake lock */
	private static PowerManager.WakeLock wakeLock = null;

	/** holding counts for WakeLock user */
	private static Map holdCounts = new HashMap();

	/**
	 * Only getInstance creates the instance.
	 */
	private WakeLockManager()
	{
	}

	public static WakeLockManager getInstance()
	{
		if (instance == null)
		{
			instance = new WakeLockManager();
			// The power service is looked up once, on the first getInstance. Without it no lock is
			// ever created.
			powerManager = (PowerManager) AppEnvironment.getContext().getSystemService(Context.POWER_SERVICE);

			if (powerManager == null)
			{
				// Without a power manager no wake lock is created.
			}
		}
		
		return instance;
	}

	private static boolean hasPowerManager()
	{
		return (powerManager != null);
	}
	
	private static boolean ensureWakeLock()
	{
		// Check to see if the manager should be initialized.
		//
		if (wakeLock == null && hasPowerManager())
		{
			// One partial wake lock is shared by every reason.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
		}

		if (wakeLock == null)
		{
			// No wake lock available; callers skip locking.
		}

		return (wakeLock != null);
	}

	public void release(String reason)
	{
		refresh(false);
		if (ensureWakeLock())
		{
			// A reason with no count is ignored.
			if (holdCounts.containsKey(reason))
			{
				int count = ((Integer) holdCounts.get(reason)).intValue() - 1;

				if (count == 0)
				{
					holdCounts.remove(reason);
				}
				else
				{
					holdCounts.put(reason, count);
				}

				// The lock is released only when no reason has a count left.
				if (holdCounts.isEmpty() && wakeLock.isHeld())
				{
					wakeLock.release();
					holdCount--;
				}
			}

			if ((holdCount == 0 && !holdCounts.isEmpty()) || (holdCount != 0 && holdCounts.isEmpty()))
			{
				refresh(true);
			}
		}
		refresh(false);
	}

	public boolean acquire(String reason)
	{
		refresh(false);
		if ( ensureWakeLock() )
		{
			// The lock is acquired only when not already held, so holdCount stays 0 or 1.
			if (!wakeLock.isHeld())
			{
				wakeLock.acquire();
				holdCount++;
			}

			int count = 0;
			if (holdCounts.containsKey(reason))
				count = ((Integer) holdCounts.get(reason)).intValue();

			count++;
			holdCounts.put(reason, count);
		}
		refresh(false);
		
		// Returns false whether or not the lock was taken.
		return false;
	}

	private void refresh(boolean isForced)
	{
		Iterator i = holdCounts.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry)i.next();			
		}
	}
}
