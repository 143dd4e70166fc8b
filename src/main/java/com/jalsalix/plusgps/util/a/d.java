package com.jalsalix.plusgps.util.a;

/**
 * Stand-in for the key decoder of the encrypted properties asset, whose code is not part of this
 * build. It decodes nothing and hands the key on as given.
 */
public final class d {

    private d() {
    }

    public static String a(String key) {
        return key;
    }
}
