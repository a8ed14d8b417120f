/*
 * Keeps per-channel I/O counters and exposes them, with derived averages, as a JMX MBean. Channel
 * code bumps or increments the counters, and JMX clients read them or call reset. All access is
 * synchronized on the instance. The bean is registered with the platform MBean server at
 * construction only when the IOStatistics system property is true, and unregister removes it once.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.util.SystemProperties;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class IOStatistics implements IOStatisticsMBean {
    private static final Logger logger = LogManager.getLogger();
    private static final @NotNull String JMX_PROBLEM = "JMX problem";

    /**
     * Channel description taken at construction; it is used only to build the JMX name.
     */
    private final String id;
    private final ObjectName jmxName;
    /**
     * Tracks registration so that register and unregister each act at most once.
     */
    private boolean isRegistered;

    private int readThrottleCount;
    private int readUnthrottleCount;
    private int writeThrottleCount;
    private int writeUnthrottleCount;
    private long numSelects;
    private long numReads;
    private long bytesRead;
    private long bytesCompacted;
    private long numWrites;
    private long bytesWritten;

    public IOStatistics(NioChannel channel) {
        id = channel.getDescription();
        reset();

        isRegistered = false;
        try {
            // The description is wrapped in double quotes, making it a quoted ObjectName value, so
            // characters such as commas or colons in it do not break parsing.
            jmxName = new ObjectName("Reflection X", "IOStatistics", '"' + id + " I/O Statistics\"");
        } catch (MalformedObjectNameException e) {
            // It's a fatal error for this to occur
            throw new RuntimeException(e);
        }

        // Without the property the counters still work, but nothing is visible over JMX.
        if (SystemProperties.IOStatistics.isTrue()) {
            register();
        }
    }

    /**
     * Final and synchronized so that the constructor call and later JMX calls clear all counters
     * together.
     */
    @Override
    public final synchronized void reset() {
        readThrottleCount = 0;
        readUnthrottleCount = 0;
        writeThrottleCount = 0;
        writeUnthrottleCount = 0;
        numReads = 0;
        numSelects = 0;
        bytesRead = 0;
        bytesCompacted = 0;
        numWrites = 0;
        bytesWritten = 0;
    }

    @Override
    public synchronized int getReadThrottleCount() {
        return readThrottleCount;
    }

    public synchronized void bumpReadThrottleCount() {
        ++readThrottleCount;
    }

    @Override
    public synchronized int getReadUnthrottleCount() {
        return readUnthrottleCount;
    }

    public synchronized void bumpReadUnthrottleCount() {
        ++readUnthrottleCount;
    }

    @Override
    public synchronized int getWriteThrottleCount() {
        return writeThrottleCount;
    }

    public synchronized void bumpWriteThrottleCount() {
        ++writeThrottleCount;
    }

    @Override
    public synchronized int getWriteUnthrottleCount() {
        return writeUnthrottleCount;
    }

    public synchronized void bumpWriteUnthrottleCount() {
        ++writeUnthrottleCount;
    }

    @Override
    public synchronized long getNumSelects() {
        return numSelects;
    }

    public synchronized void bumpNumSelects() {
        ++numSelects;
    }

    @Override
    public synchronized long getNumReads() {
        return numReads;
    }

    public synchronized void bumpNumReads() {
        ++numReads;
    }
    
    @Override
    public synchronized long getBytesRead() {
        return bytesRead;
    }

    /**
     * Increments are added as given; the caller passes the byte count of one read.
     */
    public synchronized void incrementBytesRead(int increment) {
        bytesRead += increment;
    }

    @Override
    public synchronized long getBytesCompacted() {
        return bytesCompacted;
    }

    public synchronized void incrementBytesCompacted(int increment) {
        bytesCompacted += increment;
    }

    @Override
    public synchronized float getAvgBytesRead() {
        // Returns 0 when there are no reads, to avoid dividing by zero. For example, 1000 bytes
        // over 4 reads gives 250.0.
        return numReads == 0 ? 0 : (float)bytesRead / numReads;
    }

    @Override
    public synchronized float getPercentBytesCompacted() {
        // The share is computed as a percentage of bytes read: 50 compacted out of 200 read gives
        // 5000 / 200 = 25.0. It is 0 when nothing has been read.
        return bytesRead == 0 ? 0 : (float)(bytesCompacted*100) / bytesRead;
    }

    @Override
    public synchronized long getNumWrites() {
        return numWrites;
    }

    /**
     * Takes a count rather than bumping by one, so a batch of writes can be recorded in one call.
     */
    public synchronized void incrementNumWrites(int increment) {
        numWrites += increment;
    }

    @Override
    public synchronized long getBytesWritten() {
        return bytesWritten;
    }

    public synchronized void incrementBytesWritten(int increment) {
        bytesWritten += increment;
    }

    @Override
    public synchronized float getAvgBytesWritten() {
        // Returns 0 when there are no writes; for example, 300 bytes over 3 writes gives 100.0.
        return numWrites == 0 ? 0 : (float)bytesWritten / numWrites;
    }

    /**
     * Registration errors are logged rather than thrown, so a JMX problem does not stop the
     * channel from being created.
     */
    private synchronized void register() {
        try {
            if (!isRegistered) {
                ManagementFactory.getPlatformMBeanServer().registerMBean(this, jmxName);
                isRegistered = true;
            }
        } catch (NotCompliantMBeanException | MBeanRegistrationException | InstanceAlreadyExistsException e) {
            logger.error(JMX_PROBLEM, e);
        }
    }

    /**
     * Errors are logged; the flag is already cleared, so a failed call is not retried.
     */
    public synchronized void unregister() {
        try {
            if (isRegistered) {
                isRegistered = false; // If the unregister fails, we'll still not try again
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName);
            }
        } catch (InstanceNotFoundException | MBeanRegistrationException e) {
            logger.error(JMX_PROBLEM, e);
        }
    }
}
