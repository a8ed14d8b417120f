/*
 * Turns a configured property value into the local address: when the property reports itself
 * defined, its value goes to InetAddress.getByName, and every other outcome yields null so
 * LocalHost moves on to its next resolver.
 */
package com.meldavex.rx.nio.localhost;

import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.SystemProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the local address based on a system property
 */
class SystemPropertyResolver implements Resolver {
    private final static Logger logger = LogManager.getLogger();

    private final static SystemPropertyResolver instance = new SystemPropertyResolver(SystemProperties.LocalHost);

    private final SystemProperties property;

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static SystemPropertyResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private SystemPropertyResolver(SystemProperties property) {
        this.property = property;
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        // The three address arguments are ignored; only the property decides the result.
        if (property.isDefined()) {
            try {
                // getByName takes a literal IP or a host name, and a name may cause a lookup that
                // can block.
                return InetAddress.getByName(property.get());
            } catch (UnknownHostException e) {
                // Logged and swallowed so a bad value cannot stop the resolver chain.
                LogUtil.debug(logger, "Unable to obtain address for localhost using java.rmi.server.hostname: ", Level.TRACE, e);
            }
        }

        // Null means unresolved under the Resolver contract.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "SystemPropertyResolver";
    }
}
