package com.meldavex.rx.nio.localhost;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the local address by trying to ping a remote address from each local interface
 */
class PingResolver implements Resolver {
    /**
     * Per-interface isReachable timeout, 5000 ms = 5 s. This also bounds how long
     * getNetworkInterfaceForRemoteAddress waits on any one thread.
     */
    private final static int PING_TIMEOUT_MS = 5000;

    private final static Logger logger = LogManager.getLogger();

    private final static PingResolver instance = new PingResolver();

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static PingResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private PingResolver() {
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        // Without a remote address there is nothing to probe, so null is returned without touching
        // the interfaces.
        if (remoteAddress != null) {
            try {
                return resolve(remoteAddress);
            } catch (InterruptedException | UnknownHostException e) {
                // Interruption while waiting for ping results, or failure of the final
                // getLocalHost fallback, both yield null.
                return null;
            }
        }

        return null;
    }

    /**
     * Attempts to resolve the local address based on the platform configuration and the
     * given target address
     *
     * @param targetAddress Target remote address
     * @return Local address
     */
    private InetAddress resolve(InetAddress targetAddress) throws InterruptedException, UnknownHostException {
        InetAddress bestLocalAddress = null;
        NetworkInterface bestNetworkInterface = null;

        logger.debug("Looking for best host address for {}...", targetAddress);

        try {
            // Non-null only when the target is one of this host's own addresses; otherwise the
            // interface search below runs.
            bestNetworkInterface = NetworkInterface.getByInetAddress(targetAddress);
            logger.debug("NetworkInterface.getByInetAddress() returned {}", bestNetworkInterface);
        } catch (SocketException e) {
            logger.warn("NetworkInterface.getByInetAddress() failed with exception", e);
        }

        // Try the fun algorithm if there's no easy answer.
        if (bestNetworkInterface == null) {
            List<NetworkInterface> netInterfaces = new ArrayList<>();

            try {
                for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                    NetworkInterface netInterface = networkInterfaces.nextElement();

                    // Only interfaces that are up and not loopback are candidates.
                    if (netInterface.isUp() && !netInterface.isLoopback()) {
                        netInterfaces.add(netInterface);
                    }
                }
            } catch (SocketException e) {
                logger.warn("NetworkInterface.getNetworkInterfaces() failed with exception", e);
            }

            logger.debug("Found {} network interface(s) that are up (excluding loopback)", netInterfaces.size());

            // A single candidate is taken without pinging. With zero candidates the interface
            // stays null, and the getLocalHost fallback below applies.
            if (netInterfaces.size() == 1) {
                // There's just one to choose from!
                bestNetworkInterface = netInterfaces.get(0);

                logger.debug("Selected the one and only interface as the best interface");
            } else if (netInterfaces.size() > 1) {
                bestNetworkInterface = getNetworkInterfaceForRemoteAddress(targetAddress, netInterfaces);

                if (logger.isDebugEnabled()) {
                    String name = bestNetworkInterface != null ? bestNetworkInterface.getDisplayName() : null;

                    logger.debug("LocalHost.getNetworkInterfaceForRemoteAddress() returned {} as the best interface", name);
                }
            }
        }

        // Select the address that matches the protocol (ipv4 vs ipv6) if we have one
        if (bestNetworkInterface != null) {
            for (Enumeration<InetAddress> addresses = bestNetworkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                InetAddress localAddress = addresses.nextElement();

                // Compares concrete classes (Inet4Address vs Inet6Address). A same-family address
                // wins at once; otherwise the first address enumerated is kept as a fallback.
                if (localAddress.getClass() == targetAddress.getClass()) {
                    bestLocalAddress = localAddress;
                    break;
                } else if (bestLocalAddress == null) {
                    bestLocalAddress = localAddress;
                }
            }

            logger.debug("Selected address {} as the best address on the best interface", bestLocalAddress);
        }

        // Default to InetAddress.getLocalHost()
        if (bestLocalAddress == null) {
            // May throw UnknownHostException, which the public resolve turns into null.
            bestLocalAddress = InetAddress.getLocalHost();
            logger.debug("Selected address {} as the best local address via InetAddress.getLocalHost()", bestLocalAddress);
        }

        return bestLocalAddress;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "PingResolver";
    }

    /**
     * Pings the address via every interface, each in a separate thread.
     *
     * @param address address to test
     * @param networkInterfaces interfaces to test with
     * @return network interface that's a good one.  Returns the localhost interface as a first choice
     * @throws InterruptedException if thread is interrupted
     */
    @Nullable
    private static NetworkInterface getNetworkInterfaceForRemoteAddress(InetAddress address, List<NetworkInterface> networkInterfaces) throws InterruptedException {
        // Tracks pings not yet reported. The wait loop ends when this set is empty or the answer
        // is settled.
        Set<PingThread> threads = new HashSet<>();
        LinkedBlockingQueue<PingThread> resultQueue = new LinkedBlockingQueue<>();

        // Start all threads before trying to get the localhost interface so the work overlaps.
        for (NetworkInterface networkInterface : networkInterfaces) {
            PingThread thread = new PingThread(address, networkInterface, resultQueue);
            threads.add(thread);
            thread.start();
        }

        NetworkInterface localHostInterface = null;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            localHostInterface = NetworkInterface.getByInetAddress(localHost);
        } catch (UnknownHostException e) {
            logger.warn("Caught exception attempting to get the localhost address", e);
        } catch (SocketException e) {
            logger.warn("Caught exception attempting to determine the localhost interface", e);
        }

        NetworkInterface bestNetworkInterface = null;
        boolean checkedLocalHostInterface = false; // whether we've gotten results from the localhost interface yet
        // Keeps waiting until the localhost interface has reported and some interface is
        // reachable, or until every ping has reported. If the localhost interface is null, it
        // never matches, so all pings are awaited; worst case is about PING_TIMEOUT_MS.
        while (!threads.isEmpty() && (!checkedLocalHostInterface || bestNetworkInterface == null)) {
            // Blocks, but each PingThread always enqueues itself, so there is exactly one take per
            // started thread.
            PingThread thread = resultQueue.take();
            threads.remove(thread);


            // A reachable localhost interface overrides any tentative pick. Other reachable
            // interfaces only fill an empty slot, so the first to report is kept.
            if (isSameInterface(localHostInterface, thread.getNetworkInterface())) {
                checkedLocalHostInterface = true;
                if (thread.isReachable()) {
                    // We've found a good answer
                    bestNetworkInterface = thread.getNetworkInterface();
                }
            } else if (bestNetworkInterface == null && thread.isReachable()) {
                // we'll tentatively choose this for our answer
                bestNetworkInterface = thread.getNetworkInterface();
            }
        }

        return bestNetworkInterface;
    }

    /**
     * Compares two interfaces for equality.  Either may be null.
     * @param interface1 interface 1
     * @param interface2 interface 2
     * @return true if the same interface
     */
    private static boolean isSameInterface(NetworkInterface interface1, NetworkInterface interface2) {
        // Null-safe: two nulls count as the same interface, and a single null never matches.
        return interface1 == interface2 ||
                (interface1 != null && interface1.equals(interface2));
    }


    private static class PingThread extends Thread {
        private final InetAddress address;
        private final NetworkInterface networkInterface;
        private final LinkedBlockingQueue<PingThread> resultQueue;
        /**
         * Written by the ping thread and read by the waiting caller, so every access holds this
         * object's monitor.
         */
        private boolean reachable = false;

        private PingThread(InetAddress address, NetworkInterface networkInterface, LinkedBlockingQueue<PingThread> resultQueue) {
            super("Ping " + address.getHostAddress() + " via " + networkInterface.getDisplayName());
            // Daemon, so pings still running after the caller stops waiting do not keep the JVM
            // alive.
            setDaemon(true);
            this.address = address;
            this.networkInterface = networkInterface;
            this.resultQueue = resultQueue;
        }

        @Override
        public void run() {
            try {
                logger.debug("Pinging {} via interface {}...", address, networkInterface.getDisplayName());
                // A TTL of 0 leaves the hop limit at its default; the call blocks for at most
                // PING_TIMEOUT_MS.
                boolean result = address.isReachable(networkInterface, 0, PING_TIMEOUT_MS);

                // Assign the boolean under a lock to avoid concurrency issues
                synchronized (this) {
                    reachable = result;
                }

                if (result) {
                    logger.debug("Reached {} via {}", address, networkInterface.getDisplayName());
                } else {
                    logger.debug("Did not reach {} via {}", address, networkInterface.getDisplayName());
                }

            } catch (Throwable t) {
                // Everything is caught so that the enqueue below always runs; otherwise
                // resultQueue.take() could block forever.
                logger.warn("Caught unexpected exception from InetAddress.isReachable()", t);
            }

            // Always add to the result queue so we don't hang the caller
            resultQueue.add(this);
        }

        public InetAddress getAddress() {
            return address;
        }

        public NetworkInterface getNetworkInterface() {
            return networkInterface;
        }

        public synchronized boolean isReachable() {
            return reachable;
        }
    }
}
