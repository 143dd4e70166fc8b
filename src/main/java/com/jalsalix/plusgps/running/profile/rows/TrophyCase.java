/*
 * Groups up to three trophies for one row of a trophy list; addTrophy fills them in order.
 */
package com.jalsalix.plusgps.running.profile.rows;

import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;

/**
 * This class represent a row in the Trophy List
 */
public class TrophyCase {
    public TrophyDataItem trophy0;
    public TrophyDataItem trophy1;
    public TrophyDataItem trophy2;

    public TrophyCase() {}

    public TrophyCase(TrophyDataItem trophy0, TrophyDataItem trophy1, TrophyDataItem trophy2) {
        this.trophy0 = trophy0;
        this.trophy1 = trophy1;
        this.trophy2 = trophy2;
    }

    /**
     * Fills the first empty slot. When all three slots are taken, the trophy is dropped without
     * any error.
     */
    public void addTrophy(TrophyDataItem trophy) {
        if (trophy0 == null) {
            trophy0 = trophy;
        } else if (trophy1 == null) {
            trophy1 = trophy;
        } else if (trophy2 == null) {
            trophy2 = trophy;
        }
    }

    /**
     * Only the third slot is checked, which is enough because addTrophy fills the slots in order.
     */
    public boolean isFull() {
        return trophy2 != null;
    }
}
