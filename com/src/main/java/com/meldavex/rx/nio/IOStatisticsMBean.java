/*
 * JMX management interface for a channel's I/O counters and derived averages. It is implemented by
 * IOStatistics, which is registered under this interface.
 */
package com.meldavex.rx.nio;

public interface IOStatisticsMBean {
    int getReadThrottleCount();
    int getReadUnthrottleCount();
    int getWriteThrottleCount();
    int getWriteUnthrottleCount();
    long getNumSelects();
    long getNumReads();
    long getBytesRead();
    long getBytesCompacted();
    float getAvgBytesRead();
    float getPercentBytesCompacted();
    long getNumWrites();
    long getBytesWritten();
    float getAvgBytesWritten();

    /**
     * Clears every counter in place.
     */
    void reset();
}
