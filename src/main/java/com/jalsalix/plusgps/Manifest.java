/*
 * Holds two custom permission name strings as constants inside a nested permission class.
 */
package com.jalsalix.plusgps;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalsalix.plusgpschina.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.jalsalix.plusgpschina.permission.UA_DATA";
    }
}
