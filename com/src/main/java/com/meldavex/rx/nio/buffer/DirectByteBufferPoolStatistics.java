package com.meldavex.rx.nio.buffer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Counters for DirectByteBufferPool, exposed over JMX. Every access to them synchronizes on this
 * instance.
 */
public class DirectByteBufferPoolStatistics implements DirectByteBufferPoolStatisticsMBean {
    private static final Logger logger = LogManager.getLogger();
    @NotNull
    private static final String JMX_PROBLEM = "JMX problem";


    // statistics for the pool of buffers of a single power-of-two size
    private static class SizeStatistics {
        // our buffer size in bytes, equal to twoToPowerBytes(power)
        private final int bufferSize;

        // number of buffers that are currently available in the "fresh" pool
        private int nFreshBuffers;
        // number of buffers that are currently available in the "stale" pool
        private int nStaleBuffers;
        // number of checkOuts for this size
        private int nCheckOuts;
        // number of checkIns for this size
        private int nCheckIns;
        // highest number of buffers seen in use at once for this buffer size; it grows when nCheckOuts
        // exceeds nCheckIns by more than before.
        // value is limited to "maxHighWater" to deal with potential memory leaks
        private int highWater;

        // limits for the highWater value; this controls how many buffers will be retained in reserve for each given size
        private final int maxHighWater;

        private SizeStatistics(final int power) {
            bufferSize = DirectByteBufferPool.twoToPowerBytes(power);
            // Caps retained reserve by size. Power 13 gives 24, power 20 gives 10, and power 25
            // and above gives 0. At 0, every free buffer of that size goes stale on each
            // reclamation pass.
            maxHighWater = Math.max(0, 50 - (2 * power));

        }

        private void updateHighWater() {
            // Water is the number outstanding now. highWater only rises, capped at maxHighWater,
            // until reset.
            int water = nCheckOuts - nCheckIns;
            if (water > maxHighWater) {
                water = maxHighWater;
            }
            if (water > highWater) {
                highWater = water;
            }
        }

        /**
         * Sizes with no traffic are left out of the report.
         */
        private boolean isEmpty() {
            return nCheckOuts == 0 && nCheckIns == 0;
        }
    }

    // total allocations of buffers during the lifetime of the buffer pool (always incremented, never decremented)
    private int numBuffersAllocated;

    // total amount of buffer bytes allocated during the lifetime of the buffer pool (always incremented, never
    // decremented)
    private int sizeBuffersAllocated;

    // total buffers discarded from the pool during its lifetime
    private int numBuffersRecycled;

    // total amount of buffer bytes discarded from the pool during its lifetime
    private int sizeBuffersRecycled;


    /**
     * One entry per power 0..MAX_POWER_OF_2, indexed by the power.
     */
    private List<SizeStatistics> sizes = new ArrayList<SizeStatistics>(
      DirectByteBufferPool.MAX_POWER_OF_2 + 1);

    private final ObjectName jmxName;

    /**
     * Initializes this instance.
     */
    public DirectByteBufferPoolStatistics() {
        // Safe to call here because reset is final and cannot be overridden.
        reset();
        try {
            // Domain, key and value form. The name is fixed, so a second instance clashes on
            // registration.
            jmxName = new ObjectName("Reflection X", "DirectByteBufferPoolStatistics", "Direct Buffer " +
              "Pool Statistics");
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resets all of the counters to zero.
     */
    @Override
    public final synchronized void reset() {
        // Dropping highWater shrinks the reserve kept per size until traffic rebuilds it. Fresh
        // and stale counts stay 0 until the next reclamation pass resets them.
        sizes = new ArrayList<SizeStatistics>(DirectByteBufferPool.MAX_POWER_OF_2 + 1);
        for (int powerOfTwo = 0; powerOfTwo <= DirectByteBufferPool.MAX_POWER_OF_2;
             powerOfTwo++) {
            sizes.add(new SizeStatistics(powerOfTwo));
        }
        numBuffersAllocated = 0;
        sizeBuffersAllocated = 0;
        numBuffersRecycled = 0;
        sizeBuffersRecycled = 0;
    }

    public synchronized String getTotals() {
        StringBuilder sb = new StringBuilder();
        sb.append("Total buffers allocated=").append(numBuffersAllocated)
          .append(" (").append(sizeBuffersAllocated).append(" bytes)")
          .append(", recycled=").append(numBuffersRecycled)
          .append(" (").append(sizeBuffersRecycled).append(" bytes)")
          .append(", net=").append(numBuffersAllocated - numBuffersRecycled)
          .append(" (").append(sizeBuffersAllocated - sizeBuffersRecycled).append(" bytes)");
        return sb.toString();

    }

    @Override
    public synchronized String getPoolStatistics() {
        StringBuilder sb = new StringBuilder(1024);
        for (SizeStatistics stats : sizes) {
            if (stats.isEmpty()) {
                continue;
            }
            sb.append("size ")
              .append(stats.bufferSize)
              .append(": ")
              .append("highWater=")
              .append(stats.highWater)
              .append(", ");
            if (stats.nFreshBuffers != 0) {
                sb.append("nFreshBuffers=")
                  .append(stats.nFreshBuffers)
                  .append(", ");
            }
            if (stats.nStaleBuffers != 0) {
                sb.append("nStaleBuffers=")
                  .append(stats.nStaleBuffers)
                  .append(", ");
            }
            if (stats.nCheckOuts != 0) {
                sb.append("nCheckOuts=")
                  .append(stats.nCheckOuts)
                  .append(", ");

            }
            if (stats.nCheckIns != 0) {
                sb.append("nCheckIns=")
                  .append(stats.nCheckIns)
                  .append(", ");
            }
            // Always safe: at least "highWater=..., " was appended.
            sb.setLength(sb.length() - 2);
            sb.append("; ");
        }
        // Removes the final "; ".
        if (sb.length() >= 2) {
            sb.setLength(sb.length() - 2);
        }
        if (sb.length() == 0) {
            sb.append("no activity has occurred since last reset");
        }
        return sb.toString();
    }

    @Override
    public synchronized int getNumBuffersAllocated() {
        return numBuffersAllocated;
    }

    public synchronized void incrementNumBuffersAllocated() {
        ++numBuffersAllocated;
    }

    @Override
    public synchronized int getSizeBuffersAllocated() {
        return sizeBuffersAllocated;
    }

    public synchronized void bumpSizeBuffersAllocated(final int bufferSize) {
        sizeBuffersAllocated += bufferSize;
    }

    @Override
    public synchronized int getNumBuffersRecycled() {
        return numBuffersRecycled;
    }

    public synchronized void incrementNumBuffersRecycled() {
        ++numBuffersRecycled;
    }

    @Override
    public synchronized int getSizeBuffersRecycled() {
        return sizeBuffersRecycled;
    }

    public synchronized void bumpSizeBuffersRecycled(final int bufferSize) {
        sizeBuffersRecycled += bufferSize;
    }

    /**
     * Deltas may be negative for the fresh and stale counts. The high water is updated after every
     * change.
     */
    public synchronized void bumpSizeStatistics(final int index, int nFreshBuffers,
      int nStaleBuffers, int nCheckOuts, int nCheckIns) {
        SizeStatistics stats = sizes.get(index);
        stats.nFreshBuffers += nFreshBuffers;
        stats.nStaleBuffers += nStaleBuffers;
        stats.nCheckOuts += nCheckOuts;
        stats.nCheckIns += nCheckIns;
        stats.updateHighWater();
    }

    public synchronized int getHighWater(final int size) {
        SizeStatistics stats = sizes.get(size);
        return stats.highWater;
    }

    /**
     * Absolute values that replace whatever the deltas accumulated.
     */
    public synchronized void setBufferSizes(final int index, int nFreshBuffers, int nStaleBuffers) {
        SizeStatistics stats = sizes.get(index);
        stats.nFreshBuffers = nFreshBuffers;
        stats.nStaleBuffers = nStaleBuffers;
    }

    public synchronized boolean isAllBuffersReturned() {
        boolean result = true;
        for (SizeStatistics stats : sizes) {
            if (stats.nCheckOuts != stats.nCheckIns) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Failure is only logged, so the pool keeps working without JMX.
     */
    public void register() {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, jmxName);
        } catch (NotCompliantMBeanException | MBeanRegistrationException | InstanceAlreadyExistsException e) {
            logger.error(JMX_PROBLEM, e);
        }
    }

    public void unregister() {
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName);
        } catch (InstanceNotFoundException | MBeanRegistrationException e) {
            logger.error(JMX_PROBLEM, e);
        }
    }
}
