package com.meldavex.rx.nio.localhost;

import com.meldavex.rx.util.Platform;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides resolution of the local host address
 */
public class LocalHost {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Created lazily in getInstance, which holds the class lock, so only one instance is ever
     * built.
     */
    private static LocalHost instance = null;
    private static String cacheCanonicalHostName = null;
    private static long cacheLastUsed = 0;
    /**
     * Milliseconds: 10000 ms = 10 s between canonical name lookups.
     */
    private static final int CACHE_TTL = 10000;

    /**
     * List of address resolvers. Resolvers should generally be added in order of most reliable
     * to least reliable
     */
    private final List<Resolver> resolvers;

    /**
     * Gets an instance of this class
     *
     * @return Instance of this class
     */
    public synchronized static LocalHost getInstance() {
        if (instance == null) {
            List<Resolver> resolvers = new ArrayList<>();

            // Order matters: getAddress returns the first non-null answer. PingResolver comes last
            // because it may start one thread per interface and wait up to its 5 s timeout.
            resolvers.add(NativeResolver.getInstance());
            resolvers.add(LocalServerAddressResolver.getInstance());
            resolvers.add(LocalAddressResolver.getInstance());
            resolvers.add(SystemPropertyResolver.getInstance());

            // Use the datagram socket resolver only on linux hosts
            if (Platform.isLinux()) {
                // When this is skipped, PingResolver follows SystemPropertyResolver directly.
                resolvers.add(DatagramSocketResolver.getInstance());
            }

            resolvers.add(PingResolver.getInstance());

            instance = new LocalHost(resolvers);
        }

        return instance;
    }

    /**
     * Private constructor for the singleton
     *
     * @param resolvers Address resolvers
     */
    private LocalHost(List<Resolver> resolvers) {
        this.resolvers = resolvers;
    }

    /**
     * Prints the best address of the local system.
     *
     * @param args Command line args (ignored)
     * @throws Exception Exception
     */
    public static void main(String[] args) throws Exception {
        InetAddress address = LocalHost.getInstance().getAddress();
        System.out.println(address.getHostAddress());
    }

    /**
     * Gets the canonical name for the local host
     *
     * @return The canonical name for the local host
     */
    public String getCanonicalName() {
        final long currentTime = System.currentTimeMillis();

        // Only make the network call periodically to limit network latency
        if (currentTime - cacheLastUsed > CACHE_TTL) {
            cacheCanonicalHostName = getAddress().getCanonicalHostName();
            // The timestamp is taken after the lookup, so a slow reverse lookup does not eat into
            // the next cache window.
            cacheLastUsed = System.currentTimeMillis();
        }

        return cacheCanonicalHostName;
    }

    /**
     * Gets the address of the local host
     *
     * @return Address of the local host
     */
    public InetAddress getAddress() {
        // Try InetAddress.getLocalHost first - it is usually the same value and it is more efficient than running
        // the local resolvers.
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            logger.warn("InetAddress.getLocalHost() returned loopback address, resolving local host address");
        }
        // A loopback answer is treated as no answer and falls through to the resolver chain, with
        // all three arguments null.
        if (addr != null && !addr.isLoopbackAddress()) {
            return addr;
        }
        return getAddress(null, null, null);
    }

    /**
     * Gets the address of the local host for the given local server address
     *
     * @param localServerAddress Address of the local server
     * @return The address of the local host for the given local server address
     */
    public InetAddress getAddress(@Nullable InetAddress localServerAddress) {
        return getAddress(localServerAddress, null, null);
    }

    /**
     * Gets the address of the local host for the given local server address and local client address
     *
     * @param localServerAddress Address of the local server
     * @param localClientAddress Address of the local client
     * @return The address of the local host for the given local server address
     */
    public InetAddress getAddress(@Nullable InetAddress localServerAddress, @Nullable InetAddress localClientAddress) {
        return getAddress(localServerAddress, localClientAddress, null);
    }

    /**
     * Gets the address of the local host for the given local server address, local client address and remote address
     *
     * @param localServerAddress Address of the local server
     * @param localClientAddress Address of the local client
     * @param remoteAddress Address of the remote address
     * @return The address of the local host for the given local server address
     */
    public InetAddress getAddress(@Nullable InetAddress localServerAddress, @Nullable InetAddress localClientAddress, @Nullable InetAddress remoteAddress) {
        // The first resolver returning non-null wins; later resolvers are never called.
        for (Resolver resolver : resolvers) {
            InetAddress address = resolver.resolve(localServerAddress, localClientAddress, remoteAddress);

            // Building the description costs string work, so it is done only when debug logging is
            // on.
            if (logger.isDebugEnabled()) {
                String resolverDescription = getResolverDescription(resolver, localServerAddress, localClientAddress, remoteAddress);

                if (address != null) {
                    logger.debug("Obtained local system address {} using {}", address.getHostAddress(), resolverDescription);
                } else {
                    logger.debug("Unable to obtain local system address using {}", resolverDescription);
                }
            }

            if (address != null) {
                return address;
            }
        }

        // All else has failed. We'll try InetAddress.getLocalHost() as a last resort since it's unreliable for hosts with multiple interfaces
        try {
            // Unlike the first attempt in getAddress(), a loopback result here is returned as is.
            InetAddress address = InetAddress.getLocalHost();
            logger.debug("Obtained local system address {} using InetAddress.getLocalHost()", address.getHostAddress());
            return address;
        } catch (UnknownHostException e) {
            logger.warn("Unable to determine local host address", e);
            // Return loopback address as last resort
            return getLoopbackAddress();
        }
    }

    private static InetAddress getLoopbackAddress() {
        try {
            // A literal IP is only checked for format and needs no name lookup, so this exception
            // is not expected; it is rethrown unchecked.
            return InetAddress.getByName("127.0.0.1");
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getResolverDescription(Resolver resolver, @Nullable InetAddress localServerAddress, @Nullable InetAddress localClientAddress, @Nullable InetAddress remoteAddress) {
        StringBuilder buffer = new StringBuilder(resolver.toString());
        buffer.append(".resolve(");
        buffer.append(localServerAddress != null ? localServerAddress.getHostAddress() : null);
        buffer.append(", ");
        buffer.append(localClientAddress != null ? localClientAddress.getHostAddress() : null);
        buffer.append(", ");
        buffer.append(remoteAddress != null ? remoteAddress.getHostAddress() : null);
        buffer.append(')');

        return buffer.toString();
    }
}
