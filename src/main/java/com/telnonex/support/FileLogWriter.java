package com.telnonex.support;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Appends log lines to one file per log tag ("audio.log", "matlab.log", ...) in the files
 * directory. Lines are dropped while no context is set.
 */
public class FileLogWriter
{
	private final Map<Logger.LogTag, Writer> writers = new EnumMap<Logger.LogTag, Writer>(Logger.LogTag.class);

	public synchronized void log(String tag, String message, Logger.LogTag logTag)
	{
		try {
			Writer writer = writers.get(logTag);
			if (writer == null) {
				if (!AppEnvironment.hasContext()) {
					return;
				}
				File file = new File(AppEnvironment.getFilesDirectory(), logTag.name().toLowerCase() + ".log");
				writer = new FileWriter(file, true);
				writers.put(logTag, writer);
			}
			writer.write(System.currentTimeMillis() + " " + tag + ": " + message + "\n");
			writer.flush();
		} catch (IOException e) {
		}
	}

	public synchronized void close() throws IOException
	{
		for (Writer writer : writers.values()) {
			writer.close();
		}
		writers.clear();
	}
}
