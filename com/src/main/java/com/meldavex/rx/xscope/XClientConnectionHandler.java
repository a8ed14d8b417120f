package com.meldavex.rx.xscope;

import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Class to detect client connections.
 */
public class XClientConnectionHandler extends Server {
    // Client connections
    private final Map<Integer, XClientRequestHandler> clients = new HashMap<>();

    private final int outputPort;

    private final String host;

    private final RawFileWriter rawFileWriter;

    private final XScope xScope;

    private int connectionIndex = 0;

    /**
     * Create a new Server.
     *
     * @param executor
     *            the Executor to use for NIO.
     * @param proxyServerChannel
     *            the NioServerChannel.
     * @param logger
     *            logger to use.
     * @param contextData
     *            client context data.
     * @param outputPort
     *            the port to which to connect to the X server.
     * @param host
     *            the host on which the X server runs.
     * @param rawFileWriter
     *            the class that writes the RAW file.
     * @param xScope
     *            the top level XScope class.
     */
    public XClientConnectionHandler(
            NioExecutor executor,
            NioServerChannel proxyServerChannel,
            Logger logger,
            @Nullable ContextData contextData,
            int outputPort,
            String host,
            RawFileWriter rawFileWriter,
            XScope xScope)
    {
        super(executor, proxyServerChannel, logger, contextData);
        this.outputPort = outputPort;
        this.host = host;
        this.rawFileWriter = rawFileWriter;
        this.xScope = xScope;
        // Accepting is enabled last, after every field is assigned, since accepted() can run as
        // soon as interest is set and needs them all.
        setAcceptInterest(true);
    }

    @Override
    protected void accepted(NioChannel channel, ConnectionKey connectionKey) {
        // Add a new client handler for this client.
        connectionIndex++;
        // The index is incremented first, so the first client is 1. If the handler constructor
        // throws, for example because the X server refuses the connection, that index is used up,
        // no entry is added and neither counter changes.
        clients.put(connectionIndex, new XClientRequestHandler(connectionIndex, channel, logger, outputPort, host, rawFileWriter, xScope));
        xScope.bumpNClientsConnected(1);
        xScope.bumpTotalClientsConnected(1);
    }

    @Override
    public synchronized void shutdown() {
        // Entries are never removed from the map, so this also closes handlers whose clients
        // already disconnected.
        for (XClientRequestHandler client : clients.values()) {
            client.close();
        }
        super.shutdown();
    }
}
