/*
 * Base for named statistics that keep every recorded value in a list, leaving the average to
 * subclasses and using it in toString().
 */
package com.lorravel.jaipur.stat;

import java.util.ArrayList;
import java.util.Objects;

abstract class ValueStat<T extends Comparable<T>> {
    protected final ArrayList<T> values = new ArrayList<>();
    private final String statName;

    public ValueStat(String statName) {
        this.statName = statName;
    }

    public void record(T value) {
        // Null values are rejected with a NullPointerException.
        values.add(Objects.requireNonNull(value));
    }

    @Override
    public String toString() {
        return "Stats[" + statName + "]: Size [" + values.size() + "], average [" + getAverage() + "].";
    }

    public abstract T getAverage();

}
