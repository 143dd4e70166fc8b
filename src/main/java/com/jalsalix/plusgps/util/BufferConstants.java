package com.jalsalix.plusgps.util;

/**
 * <p>
 * Constants related to buffers.
 * </p>
 * 
 *
 */
public final class BufferConstants {

    /**
     * Defines a default buffer size of 8 KB.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Private constructor.
     */
    private BufferConstants() {
    }

}
