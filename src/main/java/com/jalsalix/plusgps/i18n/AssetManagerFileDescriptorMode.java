package com.jalsalix.plusgps.i18n;

/**
 * File modes passed to ParcelFileDescriptor when opening file descriptors.
 *
 */
public enum AssetManagerFileDescriptorMode {
    MODE_WORLD_READABLE(1),
    MODE_WORLD_WRITEABLE(2),

    /**
     * Read-write is the read-only and write-only bits together: 0x10000000 | 0x20000000 =
     * 0x30000000.
     */
    MODE_READ_ONLY(0x10000000),
    MODE_WRITE_ONLY(0x20000000),
    MODE_READ_WRITE(0x30000000),
    MODE_CREATE(0x08000000),
    MODE_TRUNCATE(0x04000000),
    MODE_APPEND(0x02000000);

    private final int intValue;

    AssetManagerFileDescriptorMode(int value) {
        this.intValue = value;
    }

    /**
     * @return the int value for this file mode
     */
    public int intValue() {
        return intValue;
    }
}
