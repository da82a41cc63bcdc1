/*
 * Counts calls to record() under a fixed name and reports the tally through get() or as formatted
 * text.
 */
package com.lorravel.jaipur.stat;

public class CountStat {
    private int count = 0;
    private final String statName;

    public CountStat(String statName) {
        this.statName = statName;
    }

    public void record() {
        count++;
    }

    public int get() {
        return count;
    }

    @Override
    public String toString() {
        return "Stats[" + statName + "]: Count [" + count + "].";
    }

}
