package com.telnonex.support;

import com.telnonex.datasimulation.SensorFile;

import java.util.Vector;

import unnamed.TimePulseListener;

/**
 * Hands the time pulses of a sensor-file simulation (tag 6) on to the registered listeners.
 * Registering attaches the dispatcher to the current simulator.
 */
public final class TimePulseDispatcher
{
	private static final Vector listeners = new Vector();

	private static final TimePulseListener dispatcher = new TimePulseListener() {
		public void deliverTimePulse(double timeUtcSec)
		{
			Object[] current = listeners.toArray();
			for (int i = 0; i < current.length; i++) {
				((TimePulseListener) current[i]).deliverTimePulse(timeUtcSec);
			}
		}
	};

	private TimePulseDispatcher()
	{
	}

	public static void register(TimePulseListener listener)
	{
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		SensorFile simulator = SensorFile.getSimulator();
		if (simulator != null) {
			simulator.setPulseReceiver(dispatcher);
		}
	}

	public static void unregister(TimePulseListener listener)
	{
		listeners.remove(listener);
	}

	public static void reset()
	{
		listeners.clear();
	}
}
