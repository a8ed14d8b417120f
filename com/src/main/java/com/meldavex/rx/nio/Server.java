package com.meldavex.rx.nio;

import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract class providing a base for server classes.
 */
public abstract class Server
{
    /// IMPLEMENTATION VARIABLES & METHODS BEGIN ///

        @NotNull
        private final List<ServerListener> serverListeners = new CopyOnWriteArrayList<>();

        /**
         * Add listener to closed events.
         *
         * @param serverListener - listener to add
         */
        public final void addListener(final ServerListener serverListener)
        {
            // Listeners are held in a copy-on-write list, so they can be added or removed from any
            // thread without taking the server lock.
            serverListeners.add(serverListener);
        }

        /**
         * Remove listener from closed events.
         *
         * @param serverListener - listener to remove
         */
        public final void removeListener(final ServerListener serverListener)
        {
            serverListeners.remove(serverListener);
        }

    /// IMPLEMENTATION VARIABLES & METHODS END ///

    /**
     * Destruct verifier.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final DestructVerifier destructVerifier;
    protected final Logger logger;
    /**
     * NioExecutor with which Server was created.
     */
    protected final NioExecutor executor;
    /**
     * ServerChannel for Server.
     */
    protected final NioServerChannel serverChannel;
    /**
     * Is server channel registered for accept events.
     */
    private boolean registeredForAccept = false;
    /**
     * Context data for server.
     */
    @NotNull
    protected final ContextData contextData;

    /**
     * Create server within a given executor on a given server channel with an optional parent context.
     *
     * @param executor      - executor server is being created in
     * @param serverChannel - channel associated with a Server
     * @param logger        - logger
     * @param parentContext - parent context, null for none
     */
    protected Server(final NioExecutor executor, final NioServerChannel serverChannel, final Logger logger, @Nullable final ContextData parentContext)
    {
        this.executor = executor;
        this.serverChannel = serverChannel;
        this.logger = logger;
        this.destructVerifier = DebugFactory.buildDestructVerifier(this);
        this.contextData = new ContextData(parentContext);
        this.contextData.setProperty("nio.Server.serverChannel.name", serverChannel.getName());
        // The channel's local address must be non-null when the server is built, because toString
        // is called on it here.
        this.contextData.setProperty("nio.Server.serverChannel.localAddress", serverChannel.getLocalAddress().toString());

        // Schedules the first cleanup run and sets futureCleanup. close() cancels that future
        // without a null check, so this call must stay in the constructor.
        cleanupConnectionData();
    }

    /// PUBLIC IMPLEMENTED METHODS BEGIN ///

    /**
     * Executor server was started in.
     *
     * @return executor server was started in.
     */
    public final NioExecutor getExecutor()
    {
        return executor;
    }

    protected NioServerChannel getChannel() { return serverChannel; }

    /// PUBLIC IMPLEMENTED METHODS END ///

    /// INTERFACE METHODS BEGIN ///

    /**
     * Shutdown server.
     */
    public void shutdown()
    {
        close();
    }

    /// INTERFACE METHODS END ///

    /// IMPLEMENTATION METHODS BEGIN ///

    /**
     * Called when server channel has one or more socket connections queued up.  Method is called synchronized.
     */
    private synchronized void onAcceptable()
    {
        try
        {
            NioChannel channel = serverChannel.accept();
            if (channel != null)
            {
                // The remote port is left out of the key, so every connection from one host to one
                // listening port shares one set of statistics.
                ConnectionKey cacheKey = new ConnectionKey(channel.getRemoteAddress().getInetAddress(),
                        channel.getLocalAddress().getPort());
                ConnectionData cd = connectionData.get(cacheKey);
                if (cd==null) {
                    cd= new ConnectionData();
                    connectionData.put(cacheKey, cd);
                }
                // Counts are updated before the throttling check, so delayed or rejected
                // connections still count. They also refresh lastTimeStamp, which keeps the entry
                // from being cleaned up.
                cd.totalConnections++;
                cd.lastTimeStamp = Time.milliTime();

                // If throttling this connection, don't do anything else with it
                if (!isThrottlingThisConnection(channel, cd, cacheKey)) {
                    // Only connections that are not throttled reach accepted() here. Throttled
                    // ones are delayed or closed by acceptedThrottled.
                    accepted(channel, cacheKey);
                }
            }
        }
        catch (final IOException e)
        {
            logger.warn("Caught exception accepting connection: ", e);
        }
    }

    /**
     *  Connection throttling delays or rejects new connections when a large share of the
     *  connections from an address fail (e.g. someone is attempting a DOS attack).
     *
     *  Data on connections is kept in a HashMap keyed by remote IP address and local port.
     *
     *  Every SocketThrottleTimeout seconds, a CleanupConnectionDataRunnable runs to remove stale entries
     *
     *  Algorithm:
     *     On an accept, update the connection info, mark timestamp.
     *     Check for throttling on this connection
     *        If (throttling) and (it is time to stop throttling)
     *           then remove existing connection data and stop throttling
     *
     *        If ( (throttling) and (it is not time to stop throttling) )
     *           Handle the connection through throttling mechanism
     *
     *        Otherwise the connection is accepted immediately
     *
     * @param channel  accepted channel
     * @param cd       connection data for the key
     * @param cacheKey connection key
     * @return true if the connection is being throttled
     */
    private boolean isThrottlingThisConnection(final NioChannel channel, final ConnectionData cd, final ConnectionKey cacheKey) {
        boolean rc = false;

        if (cd.isThrottled) {
            // The timeout is configured in seconds and converted to milliseconds, e.g. 30 becomes
            // 30000. It is measured from the last failure, so each new failure extends the
            // throttling.
            if ( (Time.milliTime() - cd.lastFailTimeStamp) > (SystemProperties.SocketThrottleTimeout.getInteger()*1000) ) {
                // Throttling should stop - sufficient time has elapsed.
                // Remove this from consideration for throttling
                connectionData.remove(cacheKey);
                logThrottlingTerminated(cacheKey);
            } else {
                // Too soon. Throttle this connection
                acceptedThrottled(channel, cd, cacheKey);
                rc = true;
            }
        }

        return rc;
    }

    private void logThrottlingTerminated(final ConnectionKey cacheKey) {
        logger.info("Connection throttling terminated for {}", cacheKey);
    }

    /**
     * Map between a remote address plus local port and connection data.
     */
    private final HashMap<ConnectionKey,ConnectionData> connectionData = new HashMap<>();

    /**
     * Key identifying a connection source by remote IP address and local port.
     */
    public static class ConnectionKey
    {
        @NotNull
        private final InetAddress remoteIPAddress;
        private final int localPort;

        private ConnectionKey(@NotNull final InetAddress remoteAddr, final int localPort)
        {
            remoteIPAddress = remoteAddr;
            this.localPort = localPort;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ConnectionKey that = (ConnectionKey) o;

            // equals and hashCode use the same two fields; keep them in step so HashMap lookups
            // work.
            return localPort == that.localPort && remoteIPAddress.equals(that.remoteIPAddress);
        }

        @Override
        public int hashCode()
        {
            int result = remoteIPAddress.hashCode();
            result = 31 * result + localPort;
            return result;
        }

        @Override
        public String toString()
        {
            return "Remote Address: " + remoteIPAddress + " Local Port: " + localPort;
        }
    }

    /**
     * Delays accepting a throttled connection by SocketThrottleDelay milliseconds.
     * While one throttled session is pending for a key, further connections for it are closed.
     * @param channel  accepted channel
     * @param cd       connection data for the key
     * @param cacheKey connection key
     */
    private void acceptedThrottled(final NioChannel channel, final ConnectionData cd, final ConnectionKey cacheKey) {
        // Invoke accepted() on another thread at present;
        if (!cd.throttledSessionActive) {
            // Only one delayed accept can be pending per key. Further connections for that key are
            // closed until it runs.
            cd.throttledSessionActive = true;
            Runnable r = new AcceptedThrottledRunnable(channel, cacheKey);

            // The delay is configured in milliseconds.
            executor.execute(r, SystemProperties.SocketThrottleDelay.getInteger(), TimeUnit.MILLISECONDS);

        } else {
            // Reject this session by calling close
            try {
                channel.close();
            } catch (IOException ioe) {
                logger.warn("IOException on throttled connection");
            }
        }    }

    /**
     * Executes a throttled accept on another thread.
     * Note that the accepted() method is invoked for all legitimate sessions.
     */
    private class AcceptedThrottledRunnable implements Runnable {

        private final NioChannel channel;
        private final ConnectionKey connectionKey;

        AcceptedThrottledRunnable(final NioChannel channel, final ConnectionKey connectionKey) {
            this.channel = channel;
            this.connectionKey = connectionKey;
        }

        @Override
        public void run()
        {
            // accepted() runs on an executor thread without the server lock. The pending flag is
            // cleared under the lock afterwards.
            accepted(channel, connectionKey);
            synchronized(Server.this) {
                final ConnectionData cd2 = connectionData.get(connectionKey);
                // The entry may have been removed in the meantime by cleanup or by the timeout. A
                // new entry starts with the flag already false.
                if (cd2!=null) {
                    cd2.throttledSessionActive = false;
                }
            }
        }
    }

    /**
     * Records a failed connection for the given key.
     * Throttling is activated once at least ten connections were made and failures make up
     * a large enough share of them.
     * @param cacheKey connection key
     */
    protected synchronized void onConnectFail(final ConnectionKey cacheKey)
    {
        ConnectionData cd = connectionData.get(cacheKey);
        // Failures for keys with no entry, such as ones removed by cleanup, are ignored.
        if (cd!=null) {
            cd.failedConnections++;
            cd.lastFailTimeStamp = Time.milliTime();

            // The failedConnections > 0 test must come before the division so it never divides by
            // zero. Integer division: 20 total with 2 failed gives 10, which throttles; with 1
            // failed it gives 20, which does not. So more than one failure in eleven throttles the
            // key.
            if ( (!cd.isThrottled) &&
                    (cd.failedConnections>0) &&
                    (cd.totalConnections>=10) &&
                    ((cd.totalConnections / cd.failedConnections) <= 10) )
            {
                cd.isThrottled = true;
                logger.info("Connection throttled for {}", cacheKey);
            }
        }
    }

    /**
     * Change interest of server in attempt to accept.  Method is called synchronized.
     *
     * @param interest - true = interested in receiving accept events, false = not interested in receiving accept events
     */
    protected synchronized void setAcceptInterest(final boolean interest)
    {
        // After close, accept interest is never changed again.
        if (isClosed() == false)
        {
            if (interest != registeredForAccept)
            {
                try
                {
                    // The flag is set before setAcceptor, so it keeps the new value even when the
                    // channel turns out to be closed.
                    registeredForAccept = interest;
                    if (registeredForAccept)
                    {
                        serverChannel.setAcceptor(acceptor);
                    }
                    else
                    {
                        serverChannel.setAcceptor(null);
                    }
                } catch (final ClosedChannelException ignore)
                {
                    // ignore - channel is closed
                    logger.warn("Failed to change accept interest because the channel is closed");
                }
            }
        }
    }

    /**
     * Channel acceptor reference.
     */
    private final ChannelAcceptor acceptor =new ChannelAcceptor() {
        @Override
        public void onAcceptable() {
            Server.this.onAcceptable();
        }
    };

    /// IMPLEMENTATION METHODS END ///

    /// ABSTRACT METHODS BEGIN ///

    /**
     * Abstract accepted connection handler.
     * @param channel channel
     * @param cacheKey Used for onConnectFail
     */
    protected abstract void accepted(final NioChannel channel,  final ConnectionKey cacheKey);
    /// ABSTRACT METHODS END ///

    /**
     * Clean up connection data
     */
    private synchronized void cleanupConnectionData() {
        // SocketThrottleTimeout (seconds) sets the delay until the next cleanup.
        Runnable r = new CleanupConnectionDataRunnable();
        // This is a one-shot delayed task, and each run schedules the next one. futureCleanup
        // always holds the latest, which is the one close() cancels.
        futureCleanup = executor.execute(r, (SystemProperties.SocketThrottleTimeout.getInteger()*1000), TimeUnit.MILLISECONDS);
    }
    private ScheduledFuture<Void> futureCleanup;


    /**
     * Per-connection statistics used for connection throttling.
     */
    private static class ConnectionData
    {
        // Socket API Timestamp
        public long lastTimeStamp = 0L;
        public long lastFailTimeStamp = 0L;
        // Number of failed connections
        public int failedConnections = 0;
        // Number of accepted connections
        public int totalConnections = 0;
        // Is this connection actively throttling
        public boolean isThrottled = false;
        // Is there a throttled session active for this connection
        // Prevents multiple throttles from happening at once.
        public boolean throttledSessionActive = false;
    }

    /**
     * Removes stale connection data and reschedules itself until the server is closed.
     * Access to the connection data map is guarded by the server's lock.
     */
    private class CleanupConnectionDataRunnable implements Runnable  {

        @Override
        public synchronized void run() {
            try {
                synchronized (Server.this) {
                    if (!connectionData.isEmpty()) {
                        ArrayList<ConnectionKey> removeList = new ArrayList<>();
                        // for each, check lastTimeStamp
                        for (Map.Entry<ConnectionKey, ConnectionData> cd : connectionData.entrySet()) {
                            // lastTimeStamp changes only on accept, so idle entries are dropped
                            // after the timeout even while they are throttled.
                            if ((Time.milliTime() - cd.getValue().lastTimeStamp) > (SystemProperties.SocketThrottleTimeout.getInteger() * 1000)) {
                                removeList.add(cd.getKey());
                                if (cd.getValue().isThrottled) {
                                    logThrottlingTerminated(cd.getKey());
                                }
                            }
                        }
                        // Keys are collected first and removed after the loop, because removing
                        // from a HashMap while iterating its entry set throws
                        // ConcurrentModificationException.
                        if (!removeList.isEmpty()) {
                            for ( final ConnectionKey entry : removeList) {
                                connectionData.remove(entry);
                            }
                        }
                    }
                }
            } finally {
                // Rescheduling sits in finally so that an exception during the scan does not end
                // the chain. The chain stops once the server is closed.
                if (!isClosed())
                    cleanupConnectionData();
            }
        }
    }

    private boolean closed;

    protected final synchronized boolean isClosed() {
        return closed;
    }

    protected final synchronized void close() {
        if (!closed) {
            // This must run before closed is set, because setAcceptInterest does nothing once the
            // server is closed.
            setAcceptInterest(false);

            closed = true;

            destructVerifier.destructed();

            // The true argument may interrupt a cleanup that is already running.
            futureCleanup.cancel(true);
            // The subclass hook runs while the server lock is still held, before listeners are
            // told.
            closed();

            // Listeners are notified later on an executor thread, not while this lock is held. The
            // !closed guard means this happens only once.
            getExecutor().execute(new FireClosedEvent());

            NioCloser.close(serverChannel);

            // Wakes the selector so it sees the closed channel.
            getExecutor().wakeSelector();
        }
    }

    @SuppressWarnings("EmptyMethod")
    protected synchronized void closed() {}

    private class FireClosedEvent implements Runnable {
        @Override
        public void run() {
            fireClosedEvent();
        }
    }

    private void fireClosedEvent() {
        // Iteration walks a snapshot, so listeners may add or remove listeners inside closed().
        for (final ServerListener listener : serverListeners ) {
            listener.closed();
        }
    }
}
