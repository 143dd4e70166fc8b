package com.telnonex.support;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Engine logger. Messages go to the platform log under the class's simple name, filtered by a
 * global level and optional per-class levels from the qalogger properties (loadConfig). The audio
 * and matlab streams are diagnostic traces written to files through CrashLogger when the
 * properties turn them on.
 */
public class Logger
{
	public enum LogLevel
	{
		LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR
	}

	/** The stream a message belongs to; each stream other than LOG has its own file. */
	public enum LogTag
	{
		LOG, AUDIO, MATLAB
	}

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();
	private static LogLevel globalLevel = LogLevel.LOG_LEVEL_INFO;
	private static Properties config = new Properties();
	private static boolean audioEnabled;
	private static boolean matlabEnabled;

	private final String name;
	private final String tag;

	private Logger(Class cls)
	{
		name = cls.getName();
		tag = cls.getSimpleName();
	}

	public static synchronized Logger getLogger(Class cls)
	{
		Logger logger = loggers.get(cls.getName());
		if (logger == null) {
			logger = new Logger(cls);
			loggers.put(cls.getName(), logger);
		}
		return logger;
	}

	/**
	 * Reads "level" (the global level), "&lt;class name&gt;.level" (one class) and the booleans
	 * "audio" and "matlab". Levels are VERBOSE, DEBUG, INFO, WARNING or ERROR.
	 */
	public static synchronized void loadConfig(InputStream is) throws IOException
	{
		Properties props = new Properties();
		props.load(is);
		config = props;
		LogLevel level = parseLevel(props.getProperty("level"));
		if (level != null) {
			globalLevel = level;
		}
		audioEnabled = Boolean.parseBoolean(props.getProperty("audio"));
		matlabEnabled = Boolean.parseBoolean(props.getProperty("matlab"));
	}

	public static synchronized void setGlobalLevel(LogLevel level)
	{
		globalLevel = level;
	}

	private static LogLevel parseLevel(String value)
	{
		if (value != null) {
			for (LogLevel level : LogLevel.values()) {
				if (level.name().equals("LOG_LEVEL_" + value.trim().toUpperCase())) {
					return level;
				}
			}
		}
		return null;
	}

	public static String formatDouble(double d, int numdigits)
	{
		return CrashLogger.formatDouble(d, numdigits);
	}

	public static void audioLog(String message)
	{
		if (audioEnabled) {
			CrashLogger.log("audio", message, LogTag.AUDIO);
		}
	}

	public static void audioLogWithArgs(String message, Object[] args)
	{
		if (audioEnabled) {
			CrashLogger.log("audio", message + " " + join(args), LogTag.AUDIO);
		}
	}

	public static void matlabLog(String stream, String message)
	{
		if (matlabEnabled) {
			CrashLogger.log(stream, message, LogTag.MATLAB);
		}
	}

	public static void matlabLogWithArgs(String stream, String message, Object[] args)
	{
		if (matlabEnabled) {
			CrashLogger.log(stream, message + " " + join(args), LogTag.MATLAB);
		}
	}

	private static String join(Object[] args)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(args[i]);
		}
		return sb.toString();
	}

	public boolean isLoggable(LogLevel level)
	{
		LogLevel own;
		synchronized (Logger.class) {
			own = parseLevel(config.getProperty(name + ".level"));
			if (own == null) {
				own = globalLevel;
			}
		}
		return level.ordinal() >= own.ordinal();
	}

	public void verbose(String message, Object... args)
	{
		log(LogLevel.LOG_LEVEL_VERBOSE, message, args);
	}

	public void debug(String message, Object... args)
	{
		log(LogLevel.LOG_LEVEL_DEBUG, message, args);
	}

	public void info(String message, Object... args)
	{
		log(LogLevel.LOG_LEVEL_INFO, message, args);
	}

	public void warning(String message, Object... args)
	{
		log(LogLevel.LOG_LEVEL_WARNING, message, args);
	}

	public void error(String message, Object... args)
	{
		log(LogLevel.LOG_LEVEL_ERROR, message, args);
	}

	/**
	 * Format arguments are applied with String.format; a Throwable as the only argument is logged
	 * with its stack trace instead.
	 */
	private void log(LogLevel level, String message, Object[] args)
	{
		if (!isLoggable(level)) {
			return;
		}
		Throwable thrown = null;
		if (args.length == 1 && args[0] instanceof Throwable) {
			thrown = (Throwable) args[0];
		} else if (args.length > 0) {
			message = String.format(message, args);
		}
		int priority = Log.VERBOSE + level.ordinal();
		Log.println(priority, tag, thrown == null ? message : message + '\n' + Log.getStackTraceString(thrown));
	}
}
