package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeConnectionError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.location.MultipleRemoteNodeLocations;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.location.RemoteNodeLocation;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A wrapping factory for {@code NodeForUser} objects that can handle {@link MultipleRemoteNodeLocations}.
 * When connecting to a node with such a location, the connection will be tried to the primary
 * location and to the specified alternate locations, and the first one that successfully connects
 * will be let through.
 * <p/>
 * A connection to the primary location is always tried first. If it does not succeed within a second,
 * connections to the alternate locations are started as well. If all connections fail, the failure
 * of the primary location is reported.
 */
class MultipleRemoteNodeForUserFactory implements NodeForUserFactory {
    private static final Logger logger = LogManager.getLogger();

    private static final NamedThreadFactory threadFactory = new NamedThreadFactory("NodeConnect",true);

    private final NodeForUserFactory factory;

    MultipleRemoteNodeForUserFactory(NodeForUserFactory factory) {
        this.factory = factory;
    }

    @Nullable
    @Override
    public NodeForUser connect(NodeLocation location) throws RXException {
        // Any other location type is passed to the wrapped factory unchanged.
        if (location instanceof MultipleRemoteNodeLocations) {
            MultipleRemoteNodeLocations nodeAddresses = (MultipleRemoteNodeLocations) location;
            return connect(nodeAddresses);
        } else {
            return factory.connect(location);
        }
    }

    private NodeForUser connect(MultipleRemoteNodeLocations nodeAddresses) throws RXException {
        // Holds resolved IP and port pairs. An alternate that resolves to the primary or to an
        // earlier alternate is not tried twice.
        Set<HostAndPort> addresses = new HashSet<>();
        List<ConnectTask> tasks = new ArrayList<>();
        int inProgressAttempts = 0;
        NodeForUser node = null;

        /*
            We use a queue with no backlog and create as many threads as necessary to accept all the simultaneous requests.
         */
        ExecutorService executor = ThreadPoolExecutorFactory.build(
                0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), threadFactory, false);
        ExecutorCompletionService<NodeForUser> executorCompletionService = new ExecutorCompletionService<>(executor);

        boolean interrupted = false;
        try {
            ExecutionException primaryException = null;
            RemoteNodeLocation primaryLocation = nodeAddresses.getPrimaryLocation();

            // An unresolvable primary is still connected to below. It just takes no part in
            // removing duplicates.
            HostAndPort primary = getPrimaryAddressAndPort(primaryLocation);
            if (primary != null) {
                addresses.add(primary);
            }
            // the primary must always be connected to
            ConnectTask primaryTask = new ConnectTask(primaryLocation);
            tasks.add(primaryTask);
            Future<NodeForUser> primaryFuture = executorCompletionService.submit(primaryTask);
            inProgressAttempts++;

            // wait a second for the primary to return
            // if it doesn't, perhaps one of the alternate addresses will instead
            try {
                // Only the primary task has been submitted, so a future returned here is always
                // the primary's.
                Future<NodeForUser> future = executorCompletionService.poll(1L, TimeUnit.SECONDS);
                if (future != null) {
                    inProgressAttempts--;
                    node = future.get();
                    return node;
                }
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (ExecutionException e) {
                // The primary failed within the second. The failure is kept and the alternates are
                // started.
                primaryException = e;
            }

            // start tasks for the alternate addresses that are not already being tried
            for (HostAndPort alternate : nodeAddresses.getAlternates()) {
                alternate = getAlternateAddressAndPort(alternate, primaryLocation);
                // add returns false for an address already being tried.
                if (alternate != null && addresses.add(alternate)) {
                    RemoteNodeLocation alternateAddress = primaryLocation.getAlternateLocation(alternate.getHost(), alternate.getPort());

                    ConnectTask task = new ConnectTask(alternateAddress);
                    tasks.add(task);
                    executorCompletionService.submit(task);
                    inProgressAttempts++;
                }
            }

            // The first successful connection wins, whichever location it came from. Failures just
            // reduce the count.
            while (inProgressAttempts > 0) {
                Future<NodeForUser> future = null;
                try {
                    future = executorCompletionService.take();
                    // The count is decremented before get, so a failed attempt is also counted as
                    // finished.
                    inProgressAttempts--;
                    node = future.get();
                    return node;
                } catch (InterruptedException e) {
                    // The count is unchanged, so waiting continues. The interrupt flag is restored
                    // in the finally block.
                    interrupted = true;
                } catch (ExecutionException e) {
                    // retain the execution exception for the primary address if all addresses fail, use it as the cause of the exception thrown
                    if (primaryFuture == future) {
                        primaryException = e;
                    }
                }
            }

            // If every attempt failed, the primary's error is reported even when alternates failed
            // differently.
            if (primaryException.getCause() instanceof RXException) {
                RXError error = ((RXException) primaryException.getCause()).getError();
                throw new RXException(error, primaryException);
            } else {
                throw new RXException(new NodeConnectionError(primaryLocation.getAbbreviatedAddress()), primaryException);
            }
        } finally {
            // This also runs on success. Every connection other than the returned one is released,
            // including those still to arrive.
            for (ConnectTask task : tasks) {
                task.discard(node);
            }
            // Running tasks are not interrupted. Late connections are released by their own task
            // once discard is set.
            executor.shutdown();
            if (interrupted) {
                // Reset flag so interruption can propagate
                Thread.currentThread().interrupt();
            }
        }
    }

    @Nullable
    private HostAndPort getPrimaryAddressAndPort(RemoteNodeLocation primaryLocation) {
        // The host is resolved to its IP text so the primary and the alternates are compared by
        // address, not by name.
        final String host = primaryLocation.getAddress().getServiceAddress().getHost();
        int port = primaryLocation.getAddress().getServiceAddress().getPort();

        try {
            final InetAddress inetAddress = InetAddress.getByName(host);
            return new HostAndPort(inetAddress.getHostAddress(), port);
        } catch (final UnknownHostException e) {
            logger.warn("Unable to resolve address for node "+primaryLocation.getFullAddress());
            return null;
        }
    }

    @Nullable
    private HostAndPort getAlternateAddressAndPort(HostAndPort alternate, RemoteNodeLocation primaryLocation) {
        try {
            InetAddress inetAddress = InetAddress.getByName(alternate.getHost());
            return new HostAndPort(inetAddress.getHostAddress(), alternate.getPort());
        } catch (final UnknownHostException e) {
            logger.warn("Unable to resolve alternate address " + alternate + " for node " + primaryLocation.getFullAddress());
            return null;
        }
    }

    private class ConnectTask implements Callable<NodeForUser> {
        private final RemoteNodeLocation location;
        /**
         * discard and result are guarded by this task's monitor.
         */
        private boolean discard;
        private NodeForUser result;

        private ConnectTask(RemoteNodeLocation location) {
            this.location = location;
        }

        @Override
        public NodeForUser call() throws RXException {
            try {
                return connect();
            } catch (RXException e) {
                if (logger.isDebugEnabled()) {
                    LogUtil.debug(logger, "Failed to connect to node " + location.getFullAddress() + ": ", Level.TRACE, e);
                }
                throw e;
            }
        }

        private NodeForUser connect() throws RXException {
            NodeForUser node = factory.connect(location);

            // The lock decides a race with discard. Either discard finds the saved result and
            // releases it, or this code sees the discard flag and releases the node itself.
            synchronized(this) {
                // will release the new connection if it's too late.
                if (discard) {
                    logger.debug("Closing connection to node {} since another connections succeeded first", location.getFullAddress());
                    InvocationCloser.release(node);
                } else {
                    logger.debug("Saving connection to node {}", location.getFullAddress());
                    result = node;
                }
            }

            // The node is returned even when it was just released. No one waits for that result by
            // then.
            return node;
        }

        public synchronized void discard(NodeForUser node) {
            discard = true;
            // The winning connection is kept. When node is null because all attempts failed, any
            // saved connection is released.
            if (result != null && result != node) {
                logger.debug("Closing saved connection to node {} since another connections succeeded first", location.getFullAddress());
                InvocationCloser.release(result);
                result = null;
            }
        }

        @Override public String toString() {
            return "Connect to node " + location.getFullAddress();
        }
    }
}
