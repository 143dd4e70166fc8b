/*
 * Gathers per-interval NikeFuel values in the order they are added, plus a separate total, and
 * freezes them with build(). getValue and valuesSize let values added so far be read back before
 * build().
 */
package com.jalsalix.plus.nikefuelengine;

import java.util.ArrayList;
import java.util.List;

/**
 * The NikeFuel of each interval of an activity, in order, and their total.
 */
public class NikeFuelMetrics {

    public final List<NikeFuel> values;
    public final NikeFuel total;

    private NikeFuelMetrics(Builder builder) {
        // Copies the builder's list, so values added to the builder after build() do not appear
        // here.
        values = new ArrayList<NikeFuel>(builder.values);
        total = builder.total;
    }

    @Override
    public String toString() {
        return "NikeFuelMetrics{" + "values=" + values + ", total=" + total + " }";
    }

    /** Creates a new builder */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final List<NikeFuel> values = new ArrayList<NikeFuel>();
        /**
         * Stays null unless total(..) is called; build() does not check it.
         */
        private NikeFuel total;

        /** Adds the value of the next interval */
        public Builder addValue(NikeFuel value) {
            values.add(value);
            return this;
        }

        /**
         * Indexes in add order; an index out of range throws IndexOutOfBoundsException, as
         * ArrayList does.
         */
        public NikeFuel getValue(int index) {
            return values.get(index);
        }

        public int valuesSize() {
            return values.size();
        }

        public Builder total(NikeFuel total) {
            this.total = total;
            return this;
        }

        public NikeFuelMetrics build() {
            return new NikeFuelMetrics(this);
        }
    }
}
