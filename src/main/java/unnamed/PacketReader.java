/*
 * Reads a packet header whose layout depends on the Version given at construction. It stores a row
 * count, a short value and a time for the getters.
 */
package unnamed;

import com.telnonex.support.Logger;
import java.io.DataInput;

public class PacketReader {
	private static final Logger LOG = Logger.getLogger(PacketReader.class);

	private final Version version;

	private int rowCount;
	private short shortValue;
	private double timeValue;

	public enum Version {
		V1, V3
	};

	public PacketReader(Version version) {
		this.version = version;
	}

	public short getShortValue() {
		return this.shortValue;
	}

	public int getRowCount() {
		return this.rowCount;
	}

	public double getTimeValue() {
		return this.timeValue;
	}

	/**
	 * V1 reads a short and a byte (3 bytes) and sets time to 0.0. Any other version, null
	 * included, reads an int, a short and a double (14 bytes). A failure returns false, with the
	 * fields read before it updated.
	 */
	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			if (this.version == Version.V1) {
				this.rowCount = dataInput.readShort();
				this.shortValue = dataInput.readByte();
				this.timeValue = 0.0;
			} else {
				this.rowCount = dataInput.readInt();
				this.shortValue = dataInput.readShort();
				this.timeValue = dataInput.readDouble();
			}

			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}
}
