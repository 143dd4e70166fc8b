/*
 * Maps the visibility strings used in privacy payloads to enum constants and back through the
 * visibility field.
 */
package com.jalsalix.shared.net.core.profile.classic;

public enum Privacy {

    PUBLIC("public"), SOCIAL("social"), PRIVATE("private");

    public final String visibility;

    Privacy(String visibility) {
        this.visibility = visibility;
    }

    /**
     * Matching ignores case, so "Social" gives SOCIAL. Null or any unmatched value, such as
     * "friends", falls back to PRIVATE, so this method never returns null.
     */
    public static Privacy fromValue(String value) {
        if (value != null) {
            Privacy[] values = Privacy.values();
            for (Privacy type : values) {
                if (value.equalsIgnoreCase(type.visibility)) {
                    return type;
                }
            }
        }
        return Privacy.PRIVATE;
    }
}
