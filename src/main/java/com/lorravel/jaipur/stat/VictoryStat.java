/*
 * Counts wins and losses in a current slice, which each toString() call reports and then folds
 * into the running totals.
 */
package com.lorravel.jaipur.stat;

import java.util.Locale;

public class VictoryStat {
    private int victories;
    private int losses;

    private int lastSliceVictories;
    private int lastSliceLosses;

    private final String statName;

    public VictoryStat(String statName) {
        this.statName = statName;
    }

    public void recordVictory() {
        lastSliceVictories++;
    }

    public void recordLoss() {
        lastSliceLosses++;
    }

    private void merge() {
        victories += lastSliceVictories;
        losses += lastSliceLosses;

        lastSliceVictories = 0;
        lastSliceLosses = 0;
    }

    @Override
    public String toString() {
        // Slice figures are captured before merge() zeroes them; after 3 wins and 1 loss the slice
        // reads 3/4 (75.000).
        int tempLastSliceWins = lastSliceVictories;
        int lastSliceSize = lastSliceVictories + lastSliceLosses;
        // With an empty slice this is 0.0 / 0, which prints as NaN.
        double lastSliceSuccessRate = lastSliceVictories * 1.0 / lastSliceSize;

        merge();

        double totalSuccessRate = victories * 1.0 / (victories + losses);

        // Rates are scaled to percentages with three decimals.
        return String.format(Locale.ENGLISH, "Stats[%s]: win rate [%d/%d (%.3f)], last slice rate [%d/%d (%.03f)].",
                statName, victories, victories + losses, 100.0 * totalSuccessRate,
                tempLastSliceWins, lastSliceSize, 100.0 * lastSliceSuccessRate);
    }

}
