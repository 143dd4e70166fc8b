package com.jalsalix.plusgps.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides methods for dealing with streams.
 */
public class StreamUtils {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Copies the input stream to the output stream.
     *
     * @param input The input stream.
     * @param output The output stream.
     * @throws IOException If a problem occurs reading/writing to either stream.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int bytesRead;
        while (-1 != (bytesRead = input.read(buffer))) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Convenience method, will read all bytes out of the {@link InputStream} and return as a byte array.  This method
     * is REALLY not recommended as it is easy to blow the heap size limit.  Only use when the size of the input stream
     * is known!
     *
     * @param inputStream - the stream to convert to a byte array
     * @return the extract byte array
     * @throws IOException if some god awful error occurs
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(inputStream, out);
        return out.toByteArray();

    }

    /**
     * Convenience method, will read all content from the {@link InputStream} as a string.  This method is REALLY not recommended
     * as it is easy to blow the heap size limit.   Only use when the size of the input stream is known!
     *
     * @param inputStream - the stream to read
     * @return the stream content as a string
     * @throws IOException if some god awful error occurs
     */
    public static String toString(InputStream inputStream) throws IOException {
        // Decodes using the platform default charset.
        return new String(toByteArray(inputStream));
    }

    /**
     * A null argument does nothing. Only an IOException from close is swallowed; runtime
     * exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Only static methods, so instances are not allowed.
     */
    private StreamUtils() {}

}
