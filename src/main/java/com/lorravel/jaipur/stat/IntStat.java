/*
 * Averages recorded integers with integer division, giving 0 when none are recorded.
 */
package com.lorravel.jaipur.stat;

public class IntStat extends ValueStat<Integer> {

    public IntStat(String statName) {
        super(statName);
    }

    @Override
    public Integer getAverage() {
        int average;

        if (values.isEmpty()) {
            average = 0;
        } else {
            // A long sum avoids int overflow; values 3 and 4 give 7 / 2 = 3.
            long total = 0;
            for (int value : values) {
                total += value;
            }

            average = (int) (total / values.size());
        }

        return average;
    }
}
