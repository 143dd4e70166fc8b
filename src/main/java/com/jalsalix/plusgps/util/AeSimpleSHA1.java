package com.jalsalix.plusgps.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-1 digest of a text, as lower-case hex.
 */
public final class AeSimpleSHA1 {

    private AeSimpleSHA1() {
    }

    public static String SHA1(String text) {
        return DigestUtils.sha1Hex(text);
    }
}
