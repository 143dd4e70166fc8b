/*
 * Reads a record made of a time, a 32-byte text field and a length-prefixed payload.
 * getPayloadBytes falls back to a UTF-8 encoding of payloadText when no payload bytes are held.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringSample extends TimedSample {
	private String text;
	private byte[] payload;
	private String payloadText;

	public StringSample() {
		super(-5, System.currentTimeMillis() * 0.001d);
	}

	/**
	 * Returns the held array itself, not a copy, or null when neither payload nor payloadText is
	 * set.
	 */
	public byte[] getPayloadBytes() {
		byte[] payloadBytes = null;
		if (this.payload != null) {
			payloadBytes = this.payload;
		} else if (this.payloadText != null) {
			try {
				// Every Java platform supports UTF-8, so the empty catch is not reached.
				payloadBytes = this.payloadText.getBytes("UTF-8");
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
			}
		}
		return payloadBytes;
	}

	public String getText() {
		return this.text;
	}

	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			this.timeUtcSec = dataInput.readDouble();
			byte[] buf = new byte[32];
			dataInput.readFully(buf);
			this.text = new String(buf);
			// Unlike BinarySample, no extra int follows the length here.
			this.payload = readPayload(dataInput, dataInput.readInt());
			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}

	/**
	 * Reads in 8192-byte chunks, so the buffer grows only with bytes actually received. A negative
	 * length throws, which readFrom reports as false.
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
