/*
 * Checks a downloaded file against an expected checksum string and returns whether they match.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import java.io.File;

public interface ChecksumValidator {
    boolean validate(File resourceFile, String expectedChecksum);
}
