/*
 * Management interface through which JMX exposes the pool's counters and per-size summary, and can
 * reset them.
 */
package com.meldavex.rx.nio.buffer;

public interface DirectByteBufferPoolStatisticsMBean {
    public String getPoolStatistics();

    public int getNumBuffersAllocated();

    public int getSizeBuffersAllocated();

    public int getNumBuffersRecycled();

    public int getSizeBuffersRecycled();

    public void reset();
}
