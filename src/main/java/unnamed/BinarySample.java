/*
 * Reads a record made of a time, a fixed 32-byte text field, a payload length, one skipped int and
 * then that many payload bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;

public class BinarySample extends TimedSample {
	private String text;
	private byte[] payload;

	public BinarySample() {
		super(-5, System.currentTimeMillis() * 0.001d);
	}

	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			this.timeUtcSec = dataInput.readDouble();
			byte[] buf = new byte[32];
			dataInput.readFully(buf);
			// Decodes with the platform default charset and keeps any trailing padding bytes in
			// the string.
			this.text = new String(buf);
			int length = dataInput.readInt();
			// This int is read only to move past it.
			dataInput.readInt();
			this.payload = readPayload(dataInput, length);
			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}

	/**
	 * Reads in 8192-byte chunks, so the buffer grows with the bytes actually received. For
	 * example, a length of 20000 reads 8192, 8192 and then 3616. Zero gives an empty array, and a
	 * negative length throws, which readFrom turns into false.
	 */
	private static byte[] readPayload(DataInput dataInput, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid payload length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			dataInput.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
