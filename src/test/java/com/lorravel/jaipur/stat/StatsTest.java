/*
 * Checks the text reports of the count, integer, time and victory stats, and that TimeStat refuses
 * a stop with no running start.
 */
package com.lorravel.jaipur.stat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsTest {

    @Test
    public void reportsGiveNameCountAndAverage() {
        CountStat count = new CountStat("moves");
        count.record();
        count.record();
        // Two record calls give a count of 2.
        assertEquals("Stats[moves]: Count [2].", count.toString());

        IntStat points = new IntStat("points");
        assertEquals("Stats[points]: Size [0], average [0].", points.toString());
        points.record(Integer.MAX_VALUE);
        points.record(Integer.MAX_VALUE - 1);
        // The exact mean of MAX and MAX-1 is MAX-1.5, which is reported as MAX-1. A sum kept in
        // int would overflow to a negative value instead.
        assertEquals("Stats[points]: Size [2], average [" + (Integer.MAX_VALUE - 1) + "].", points.toString());

        TimeStat time = new TimeStat("turn");
        time.record(65250);
        time.record(1250);
        // The total is 65250 + 1250 = 66500 ms, shown as 1m6s500ms, and the mean is 33250 ms,
        // shown as 33s250ms.
        assertEquals("Stats[turn]: Total time [1m6s500ms], average time [33s250ms].", time.toString());
        time.reset();
        // After reset, both the total and the average are zero, each shown as three zero
        // milliseconds.
        assertEquals("Stats[turn]: Total time [000ms], average time [000ms].", time.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void timeStatStopWithoutStartIsRefused() {
        TimeStat time = new TimeStat();
        time.start();
        time.stop();
        // The first stop closes the start, so this second stop has nothing to close and must
        // throw.
        time.stop();
    }

    @Test
    public void victoryReportClosesTheSliceIntoTheTotals() {
        VictoryStat victories = new VictoryStat("bot");
        victories.recordVictory();
        victories.recordVictory();
        victories.recordVictory();
        victories.recordLoss();
        assertEquals("Stats[bot]: win rate [3/4 (75.000)], last slice rate [3/4 (75.000)].", victories.toString());
        // The report at 158 closed the slice 3/4 into the totals, so this loss alone makes the new
        // slice 0/1 while the totals become 3/5.
        victories.recordLoss();
        assertEquals("Stats[bot]: win rate [3/5 (60.000)], last slice rate [0/1 (0.000)].", victories.toString());
    }
}
