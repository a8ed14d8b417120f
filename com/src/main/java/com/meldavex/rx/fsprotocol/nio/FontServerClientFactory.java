/*
 * Creates FontServerClient instances for font server addresses, all sharing one NioExecutor. The
 * executor is started lazily on the first connect and shut down once no client is registered and
 * no connect is in progress. connect opens a FontServerChannel, registers the new client with a
 * listener that unregisters it when it closes, and wires client and channel to each other on the
 * executor thread. The client list, the executor field and the connect counters are read and
 * changed under the factory's monitor.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontServerClientFactory {

    @NotNull private static final Logger logger = LogManager.getLogger();

    @NotNull private static final FontServerClientFactory instance = new FontServerClientFactory();
    public static @NotNull FontServerClientFactory getInstance() {
        return instance;
    }

    /**
     * Incremented on each executor start, so a restarted executor gets a new name, for example
     * FontServer-2 after FontServer-1 was shut down.
     */
    private int nextFontServerExecutorId = 1;
    private @Nullable NioExecutor executor;
    private final @NotNull List<FontServerClient> clients = new ArrayList<FontServerClient>();
    private boolean startingClient = false;
    /** Number of connects currently running; {@link #startingClient} is set while it is above zero. */
    private int startingClientCount = 0;

    private FontServerClientFactory() {}

    public @NotNull FontServerClient connect(final @NotNull InetSocketAddress address)
        throws RXException {

        // Uses the byte order of the platform the JVM runs on.
        return connect(address, ByteOrder.nativeOrder());
    }

    public @NotNull FontServerClient connect(final @NotNull InetSocketAddress address, final @NotNull ByteOrder byteOrder)
        throws RXException {

        FontServerClient result;
        try {
            NioExecutor myExecutor;
            synchronized (this) {
                // The count is raised before the executor is fetched, so a removeClient that
                // empties the list meanwhile cannot shut down the executor this connect is about
                // to use.
                startingClientCount++;
                startingClient = true;
                myExecutor = getExecutor();
            }
            // The channel connect runs outside the monitor, so other connects and removals are not
            // blocked while it runs.
            final FontServerChannel channel = FontServerChannelFactory.getInstance().connect(myExecutor, address, byteOrder);
            synchronized (this) {
                final FontServerClient newClient = new FontServerClient(myExecutor, address.toString());
                addClient(newClient);
                // Client and channel are wired together on the executor thread.
                myExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        newClient.setRequestSink(channel.getRequestHandler());
                        channel.setResponseSink(newClient.getResponseHandler());
                    }
                });
                result = newClient;
            }
        } finally {
            synchronized (this) {
                // For example, two concurrent connects raise the count to 2; when the first ends
                // it drops to 1, startingClient stays true and nothing shuts down, and a failed
                // connect that leaves it at 0 with no clients shuts the executor down.
                startingClient = --startingClientCount > 0;
                shutdownExecutorIfNoClients();
            }
        }
        return result;
    }

    private synchronized void addClient(@NotNull FontServerClient client) {
        clients.add(client);
        logger.debug("Added font server client ({} clients in total): {}", clients.size(), client);
        client.addListener(new MyFontServerClientListener(client));
    }

    private synchronized void removeClient(@NotNull FontServerClient client) {
        boolean removed = clients.remove(client);
        if (removed) {
            clients.remove(client);
            logger.debug("Removed font server client ({} clients in total): {}", clients.size(), client);
            shutdownExecutorIfNoClients();
        } else {
            logger.warn("Attempt to remove font server client that is not registered: " + client);
        }
    }

    private @NotNull NioExecutor getExecutor() throws RXException {
        if (executor == null) {
            final int fontServerThreadId = nextFontServerExecutorId++;
            final String executorName = "FontServer-" + fontServerThreadId;
            logger.debug("Starting executor: {}", executorName);
            executor = NioExecutor.start(executorName);
        }
        return executor;
    }

    private void shutdownExecutorIfNoClients() {
        if (executor != null && clients.isEmpty() && !startingClient) {
            logger.debug("Shutting down executor: {}", executor.getName());
            executor.shutdown();
            // Set to null so the next getExecutor starts a fresh executor.
            executor = null;
        }
    }

    private class MyFontServerClientListener implements FontServerClientListener {

        private final @NotNull FontServerClient client;
        private MyFontServerClientListener(@NotNull FontServerClient client) {
            this.client = client;
        }

        /**
         * Reached through fireClosed when the client's response side shuts down.
         */
        public void closed() {
            removeClient(client);
        }
    }
}
