package com.telnonex.support;

/**
 * Debugging class used for logging exceptions as well as crashes or other related
 * issues.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler
{
	/**
	 * Created when the class loads, which also creates the log writer.
	 */
	private static final CrashLogger	instance		= new CrashLogger();

	/**
	 * Both builders are shared, which is why formatDouble holds the class lock.
	 */
	private static final StringBuilder	formatBuffer	= new StringBuilder();
	private static final StringBuilder	scratch			= new StringBuilder();
	private final FileLogWriter			reporter;
	
	/**
	 * Private constructor.
	 */
	private CrashLogger()
	{
		this.reporter = new FileLogWriter();
	}

	/**
	 * Called whenever an uncaught throwable gets to a Thread.
	 * 
	 * @param thread
	 *            The thread where the throwable occurred.
	 * @param exception
	 *            The uncaught throwable.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable exception)
	{
		// Only closes the writer. The throwable is not logged or passed on, and errors from close
		// are dropped.
		try
		{
			// Close the log writer, ignoring any errors.
			this.reporter.close();
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Log the specified message through the log writer.
	 * 
	 * @param tag
	 *            The tag of the message.
	 * @param message
	 *            The message to log.
	 * @param logTag
	 *            The log tag passed on to the writer.
	 */
	public synchronized static void log(String tag, String message, Logger.LogTag logTag)
	{
		// Deposit the message into the file.
		instance.reporter.log(tag, message, logTag);
	}

	/**
	 * Returns a string representation of the given double.
	 * 
	 * @param d				The double value to be converted to a string.
	 * @param numdigits		The number of digits after the decimal place requested.
	 * @return The integer part of d if {@code numdigits} is 0, otherwise d with
	 *         {@code numdigits} digits after the decimal point.
	 */
	public synchronized static String formatDouble(double d, int numdigits)
	{
		String s;
		// Truncates toward zero, so 2.7 gives "2" and -2.7 gives "-2".
		if (numdigits == 0)
		{
			s = Integer.toString((int) d);
		}
		else
		{
			scratch.setLength(0);
			formatBuffer.setLength(0);

			// Build up a format string.
			//
			formatBuffer.append('%');
			formatBuffer.append('.');
			formatBuffer.append(numdigits);
			formatBuffer.append('f');

			s = String.format(formatBuffer.toString(), d);
		}

		return s;
	}
}
