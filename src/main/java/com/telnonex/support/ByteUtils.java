package com.telnonex.support;

public final class ByteUtils
{
	private static final char[]		hexDigits		= new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Extract the specified byte from an Integer value.
	 * 
	 * @param value		The value to extract byte from
	 * @param index		Byte index starting at 0 and ending at 3 (LSB:MSB)
	 * 
	 * @return	The byte at the specified index or undefined value if {@code index}
	 * 				is outside of the range [0, 3].
	 */
	public static byte extractByte(int value, int index) {				
    	// index << 3 turns a byte index into a bit shift, so index 2 shifts by 16. Java masks int
    	// shift counts to 5 bits, so index 4 acts like 0.
    	return (byte)((value >> (index << 3)) & (0xFF));
	}
	
	/**
	 * Read a little-endian 32 bit value at the specified offset. The value
	 * is extracted straight from the byte array without any modification.
	 * 
	 * @param data
	 *            Source buffer for the 32 bit value. Must hold 4 bytes from {@code offset}.
	 * 
	 * @param offset
	 *            Starting position (LSB) of the 32 bit integer.
	 * 
	 * @return The 32 bit value.
	 */
	public static int readInt(byte[] data, int offset) {
		// Each lower byte is masked to stop sign extension; the top byte fills the high bits and
		// needs no mask. Bytes 78 56 34 12 (hex) read as 0x12345678.
		return (data[offset++] & 0xff) | ((data[offset++] << 8) & 0xff00) | ((data[offset++] << 16) & 0xff0000)
				| (data[offset] << 24);
	}

	/**
	 * @param data
	 * @param offset
	 * @return	The little-endian 16 bit value at {@code offset}; the high byte
	 * 			is sign-extended.
	 */
	public static int readShort(byte[] data, int offset) {
		// The high byte is not masked, so FF FF reads as -1 and 34 12 reads as 0x1234.
		return (data[offset++] & 0xff) | (data[offset++] << 8);
	}
 
	/**
	 * Writes a 16 bit value to the area specified by the parameters in
	 * little-endian order.
	 * 
	 * @param data
	 *            Destination buffer for the 16 bit value. Must hold 2 bytes from {@code offset}.
	 * 
	 * @param offset
	 *            Starting position (LSB) of the 16 bit value.
	 * 
	 * @param value
	 *            The 16 bit value to write
	 */
	public static void writeShort(byte[] data, int offset, int value) {
		data[offset++] = (byte) (value & 0xff);
		// Bits above the low 16 are dropped.
		data[offset] = (byte) (value >> 8);
	}
 

	/**
	 * Writes a 32 bit value to the area specified by the parameters in
	 * little-endian order.
	 * 
	 * @param data
	 *            Destination buffer for the 32 bit value. Must hold 4 bytes from {@code offset}.
	 * 
	 * @param offset
	 *            Starting position (LSB) of the 32 bit integer.
	 * 
	 * @param value
	 *            The 32 bit value to write
	 */
	public static void writeInt(byte[] data, int offset, int value) {
		data[offset++] = (byte) value;
		data[offset++] = (byte) (value >> 8);
		data[offset++] = (byte) (value >> 16);
		data[offset++] = (byte) (value >> 24);
	}

	/**
	 * Wrties a {@code boolean} value do {@code data} at the position determined
	 * by {@code offset}. A {@code boolean} value occpies the size of an 
	 * 32 bit integer (4 bytes).
	 * 
	 * @see	ByteUtils#writeInt(byte[], int, int).
	 * @param data		Pointer to byte array.
	 * @param offset	The offset at which the {@code boolean} value will occupy 4 bytes.
	 * @param value		Value to write.
	 */
	public static void writeBoolean(byte[] data, int offset, boolean value) {
		// Stored as a 4-byte 1 or 0.
		writeInt(data, offset, (value ? 1 : 0));		
	}
	
	/**
	 * Reads a {@code boolean} value from {@code data} at the position determined
	 * by {@code offset}. A {@code boolean} value occpies the size of an 
	 * 32 bit integer (4 bytes). Essentially just calls {@code readInt} and checks
	 * for 0 (false), and (true).
	 * 
	 * @see	ByteUtils#readInt(byte[], int)
	 * @param data		Pointer to byte array.
	 * @param offset	The offset at which the {@code boolean} value will occupy 4 bytes.
	 * 
	 * @return		Returns {@code false} if the 32 bit integer value at {@code offset}
	 * 				is 0 otherwise {@code true}.
	 */
	public static boolean readBoolean(byte[] data, int offset) {
		return (readInt(data, offset) != 0);		
	}
	
	/**
	 * Writes the specified value to {@code data} starting at {@code offset}.
	 * A double value occupies 8 bytes (64-bits).
	 * 
	 * @param data	The byte[] to be written to.
	 * @param offset The writing position within the byte[].
	 */
	public static void writeDouble(byte[] data, int offset, double value) {
		// doubleToLongBits maps every NaN to one canonical bit pattern.
		long dblBits	= Double.doubleToLongBits(value);
		int shift		= 0;
		
		// Writes the least significant byte first, like writeInt.
		for(int i = 0; i < 8; i++) {
			data[offset + i]	= (byte)(dblBits >> shift);			
			shift				+= 8;
		}
	}
	
	/**
	 * Reads a value presumed to be a double from {@code data}.
	 * 
	 * @param data 	The byte[] to read from.
	 * @param offset The current reading position within the byte[].
	 * 
	 * @return The value
	 */
	public static double readDouble(byte[] data, int offset) {
		long dblBits	= 0;
		int shift		= 0;
		
		for(int i = 0; i < 8; i++) {
			// 0xFFL widens each byte unsigned to long before the shift, since shifts up to 56 need
			// 64 bits.
			dblBits	|= ((data[offset + i] & 0xFFL) << shift);			
			shift	+= 8;
		}

		return Double.longBitsToDouble(dblBits);
	}
}
