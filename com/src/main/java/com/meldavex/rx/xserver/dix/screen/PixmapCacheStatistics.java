/*
 * Counts pixmap cache activity for one screen and publishes it over JMX. The constructor zeroes
 * the counters, builds an object name from the screen ID and registers with the platform MBean
 * server. unregister logs a final summary and removes the registration, ending its JMX presence.
 * The package-private counters are driven by the pixmap cache, and a soft loss also lowers the
 * live count.
 */
package com.meldavex.rx.xserver.dix.screen;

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

public class PixmapCacheStatistics implements PixmapCacheStatisticsMBean
{
    private static final Logger logger = LogManager.getLogger();
    @NotNull private final static String JMX_PROBLEM = "JMX problem";

    private final String screenID;
    @NotNull private final ObjectName jmxName;
    private int cacheGets;
    private int cacheHits;
    private int cacheSoftLosses;
    private int cacheMisses;
    private int cachePuts;
    private int cacheBumps;
    private int cacheCount;
    /**
     * High-water mark of cacheCount, raised only in incrementCacheCount.
     */
    private int cacheMaxCount;

    public PixmapCacheStatistics(String screenID)
    {

        this.screenID = screenID;
        reset();
        try {
            jmxName = new ObjectName("Reflection X", "PixmapCacheStatistics",
                                     "Pixmap Cache Statistics for " + screenID);
        }
        catch(MalformedObjectNameException e) {
            // A malformed name stops construction; registration problems below are only logged.
            throw new RuntimeException(e); }
        register();
    }

    @Override public void reset()
    {
        cacheGets = 0;
        cacheHits = 0;
        cacheSoftLosses = 0;
        cacheMisses = 0;
        cachePuts = 0;
        cacheBumps = 0;
        cacheCount = 0;
        cacheMaxCount = 0;
    }

    void incrementCacheGets()
    {
        cacheGets += 1;
    }

    void incrementCacheHits()
    {
        cacheHits += 1;
    }

    void addSoftLoss()
    {
        cacheSoftLosses += 1;
        // A slot whose pixmap was reclaimed no longer holds an entry, so the live count drops as
        // well.
        decrementCacheCount();
    }

    void incrementCacheMisses()
    {
        cacheMisses += 1;
    }

    void incrementCachePuts()
    {
        cachePuts += 1;
    }

    void incrementCacheBumps()
    {
        cacheBumps += 1;
    }

    void incrementCacheCount()
    {
        cacheCount += 1;
        if(cacheCount > cacheMaxCount)
            cacheMaxCount = cacheCount;
    }

    void decrementCacheCount()
    {
        cacheCount -= 1;
    }

    @NotNull @Override public String getStatistics()
    {
        // Example: max 3, five puts with one bump, four gets with two hits gives Max count = 3;
        // Puts = 5 (1 bumps); Gets = 4 (2 hits, 2 misses); SoftLosses = 0.
        String s = "Max count = " + cacheMaxCount + "; " +
                   "Puts = " + cachePuts + " (" + cacheBumps + " bumps); " +
                   "Gets = " + cacheGets + " (" + cacheHits + " hits, " + cacheMisses + " misses); " +
                   "SoftLosses = " + cacheSoftLosses;
        return s;
    }

    private void register()
    {
        try {
            // Failure to register, such as a second screen with the same ID, leaves the object
            // working but invisible to JMX.
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, jmxName); }
        catch(NotCompliantMBeanException | MBeanRegistrationException |
                InstanceAlreadyExistsException e) {
            logger.error(JMX_PROBLEM, e); }
    }

    public void unregister()
    {
        logger.debug("{}: {}", screenID, getStatistics());
        try {
            // The summary is logged before removal; a name that is not registered is logged as an
            // error rather than thrown.
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName); }
        catch(InstanceNotFoundException | MBeanRegistrationException e) {
            logger.error(JMX_PROBLEM, e); }
    }
}
