/*
 * Collects elapsed-time samples in milliseconds and reports their total and mean. Samples are
 * either passed to record() or measured between start() and stop(). The mean is cached and
 * recomputed only after a change marks it stale. The mutating methods and the two getters are
 * synchronized on the instance.
 */
package com.lorravel.jaipur.stat;

import java.util.ArrayList;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeStat {
    /**
     * Appends a unit suffix to each field, so 90500 ms prints as 1m30s500ms.
     */
    private static final PeriodFormatter formatter = new PeriodFormatterBuilder().appendDays().appendSuffix("d")
            .appendHours().appendSuffix("h").appendMinutes().appendSuffix("m").appendSeconds().appendSuffix("s")
            .appendMillis3Digit().appendSuffix("ms").toFormatter();

    private long average;
    private final ArrayList<Long> samples = new ArrayList<>();
    /**
     * Zero means no timing is running; stop() checks it and then resets it.
     */
    private long startTime = 0;
    private boolean stale = true;
    private final String statName;

    public TimeStat(String statName) {
        this.statName = statName;
    }

    public TimeStat() {
        this("default");
    }

    public synchronized void record(long timeDelta) {
        samples.add(timeDelta);
        stale = true;
    }

    public synchronized void start() {
        startTime = System.currentTimeMillis();
    }

    public synchronized void stop() {
        if (startTime == 0) {
            throw new IllegalStateException("Call start() before stop().");
        }

        samples.add(System.currentTimeMillis() - startTime);
        stale = true;
        // Clearing startTime makes a second stop() without a new start() throw.
        startTime = 0;
    }

    public synchronized void reset() {
        samples.clear();
        stale = true;
    }

    public synchronized long getAverage() {
        // Recomputed only when stale; samples 100 and 250 give 350 / 2 = 175.
        if (stale) {
            // No samples, as when new or after reset(), average to 0.
            average = samples.isEmpty() ? 0 : getTotal() / samples.size();
            stale = false;
        }

        return average;
    }

    private synchronized long getTotal() {
        long total = 0;
        for (long value : samples) {
            total += value;
        }

        return total;
    }

    @Override
    public String toString() {
        return printFormattedTime();
    }

    public String printFormattedTime() {
        return "Stats[" + statName + "]: Total time [" + formatter.print(new Period(getTotal()))
                + "], average time [" + formatter.print(new Period(getAverage())) + "].";
    }

}
