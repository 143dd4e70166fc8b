/*
 * Writes a whole byte array to the named file when run() executes, which happens on its own thread
 * only if the caller uses start(). I/O errors are swallowed, so the caller gets no signal of
 * failure.
 */
package com.telnonex.activityengine;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a byte array to a file on a background thread.
 */
class ByteWriterThread extends Thread
{
	final Calibrator2 owner;

	final byte[] data;

	final String fileName;

	ByteWriterThread(Calibrator2 owner, String fileName, byte[] data)
	{
		super();
		this.owner = owner;
		this.fileName = fileName;
		this.data = data;
	}

	@Override
	public void run()
	{
		File file = new File(this.fileName);
		DataOutputStream output = null;
		try {
			// The file is created or truncated, and writes pass through a 1024-byte buffer.
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 1024));
			output.write(this.data, 0, this.data.length);
			output.flush();
			output.close();
			if (output != null) {
				output.close();
			}
			// Clearing the reference keeps the finally block from closing the stream again.
			output = null;
		} catch (IOException e) {
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException ignored) {
				}
		}
	}
}
