/*
 * Holds the reply counters, the query server index and the two skew bounds for one session's
 * server manager, and exposes them as a platform MBean. The constructor builds the JMX name from
 * the session string and seeds the skew bounds from system properties. register() and unregister()
 * are called in pairs, with the registered flag making unregister a no-op when registration never
 * succeeded. Callers raise and lower the counters as replies move between states, and reset()
 * clears them.
 */
package com.meldavex.rx.session;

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

public class ServerManagerStatistics implements ServerManagerStatisticsMBean {
    private static final Logger logger = LogManager.getLogger();
    private static final String JMX_PROBLEM = "JMX problem";

    /**
     * Built once per instance, so a second live instance for the same session string gets the same
     * name and register() on it fails with InstanceAlreadyExistsException.
     */
    private final ObjectName jmxName;
    /**
     * Set only after registerMBean succeeds, so unregister() skips the server call if registration
     * failed.
     */
    private boolean registered = false;

    private int queryServer;
    private int unsynchronizedReplyCount;
    private int unprocessedReplyCount;
    private int synchronizedReplyCount;
    private int minInputServerSkew;
    private int maxSlowServerSkew;

    public ServerManagerStatistics(final String session) {
        queryServer = 0;
        unsynchronizedReplyCount = 0;
        unprocessedReplyCount = 0;
        synchronizedReplyCount = 0;
        // Both skew bounds start from system properties and can later be changed through the MBean
        // setters; reset() leaves them untouched.
        minInputServerSkew = SystemProperties.MinInputSkew.getInteger();
        maxSlowServerSkew = SystemProperties.MaxSlowSkew.getInteger();

        try {
            // The session string is quoted so characters that are special in object names cannot
            // make the name malformed.
            jmxName = new ObjectName("Reflection X", "ServerManagerStatistics",
                                    ObjectName.quote("ServerManager Statistics for " + session));
        } catch (MalformedObjectNameException e) {
            // should never get this
            throw new RuntimeException(e);
        }
    }

    public void register() {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, jmxName);
            registered = true;
        } catch (final NotCompliantMBeanException | MBeanRegistrationException | InstanceAlreadyExistsException e) {
            // Registration failures are logged, not thrown, so the session runs on without JMX
            // visibility.
            logger.error(JMX_PROBLEM, e);
        }
    }

    public void unregister() {
        try {
            if (registered) {
                // The flag is cleared before the unregister call, so a failed unregister is not
                // retried by a later call.
                registered = false;
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName);
            }
        } catch (final InstanceNotFoundException | MBeanRegistrationException e) {
            logger.error(JMX_PROBLEM, e);
        }
    }

    @Override
    public int getQueryServer() {
        return queryServer;
    }

    public void setQueryServer(final int queryServer) {
        this.queryServer = queryServer;
    }

    @Override
    public int getUnsynchronizedReplyCount() {
        return unsynchronizedReplyCount;
    }

    public void incrementUnsynchronizedReplyCount() {
        unsynchronizedReplyCount += 1;
    }

    public void decrementUnsynchronizedReplyCount() {
        unsynchronizedReplyCount -= 1;
    }

    @Override
    public int getUnprocessedReplyCount() {
        return unprocessedReplyCount;
    }

    public void incrementUnprocessedReplyCount() {
        unprocessedReplyCount += 1;
    }

    public void decrementUnprocessedReplyCount() {
        unprocessedReplyCount -= 1;
    }

    @Override
    public int getSynchronizedReplyCount() {
        return synchronizedReplyCount;
    }

    public void incrementSynchronizedReplyCount() {
        synchronizedReplyCount += 1;
    }

    public void decrementSynchronizedReplyCount() {
        synchronizedReplyCount -= 1;
    }

    /**
     * @return the bound on the skew allowed between the query server and other servers
     *         before the master server will slow down reading input
     */
    @Override
    public int getMinInputServerSkew() {
        return minInputServerSkew;
    }

    @Override
    public void setMinInputServerSkew(int minInputServerSkew) {
        this.minInputServerSkew = minInputServerSkew;
    }

    /**
     * @return the maximum bound on the skew allowed between the query server and other servers
     */
    @Override
    public int getMaxSlowServerSkew() {
        return maxSlowServerSkew;
    }

    @Override
    public void setMaxSlowServerSkew(int maxSlowServerSkew) {
        this.maxSlowServerSkew = maxSlowServerSkew;
    }

    /**
     * Clears only the three reply counters; queryServer and the skew bounds keep their values.
     */
    public void reset() {
        unsynchronizedReplyCount = 0;
        unprocessedReplyCount = 0;
        synchronizedReplyCount = 0;
    }

}
