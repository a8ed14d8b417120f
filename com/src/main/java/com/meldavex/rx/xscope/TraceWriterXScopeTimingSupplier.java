package com.meldavex.rx.xscope;

import com.meldavex.rx.xserver.trace.TraceWriterTimingSupplier;

import java.util.concurrent.TimeUnit;

/**
 * Class to supply timing information to the trace writer.
 */
public class TraceWriterXScopeTimingSupplier implements TraceWriterTimingSupplier {
    /**
     * Wall-clock start in milliseconds. The relative start and protocol times are both kept in
     * microseconds, the unit the trace writer subtracts and records; until the first block sets
     * it, the protocol time is the start, so the file header's records are at time 0.
     */
    private final long absoluteStartTime;
    private final long relativeStartTime;
    private long relativeProtocolTime;

    /**
     * Constructor.
     *
     * @param absoluteStartTime
     *            the absolute start time in milliseconds from the epoch.
     * @param relativeStartTime
     *            the relative start time in nanoseconds from the raw data start.
     */
    public TraceWriterXScopeTimingSupplier(long absoluteStartTime, long relativeStartTime) {
        this.absoluteStartTime = absoluteStartTime;
        this.relativeStartTime = TimeUnit.MICROSECONDS.convert(relativeStartTime, TimeUnit.NANOSECONDS);
        this.relativeProtocolTime = this.relativeStartTime;
    }

    @Override
    public long getRelativeStartTime() {
        return relativeStartTime;
    }

    @Override
    public long getAbsoluteStartTime() {
        return absoluteStartTime;
    }

    @Override
    public long getRelativeProtocolTime() {
        // Holds microseconds after setRelativeProtocolTime converts them. For example, 1,500,000
        // ns becomes 1,500. TimeUnit.convert truncates, so 999 ns becomes 0.
        return relativeProtocolTime;
    }

    /**
     * This method will be called as parsing the raw data to update the trace writer with
     * the relative time in the raw file as it moves along.
     *
     * @param relativeProtocolTime
     *            the relative protocol time in nanoseconds.
     */
    public void setRelativeProtocolTime(long relativeProtocolTime) {
        // Timestamps in traces are microseconds, so convert from nanoseconds to microseconds.
        this.relativeProtocolTime = TimeUnit.MICROSECONDS.convert(relativeProtocolTime, TimeUnit.NANOSECONDS);
    }
}
