package com.jalsalix.oneplussdk.challenge;

/**
 * The Enum ChallengeType.
 */
public enum ChallengeType {

    /**
     * getName returns "Fuel_Duel", which differs from the constant's name().
     */
    FUEL_DUEL("Fuel_Duel");

    /** The name. */
    private final String name;

    private ChallengeType(final String name) {
        this.name = name;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return this.name;
    }
}
