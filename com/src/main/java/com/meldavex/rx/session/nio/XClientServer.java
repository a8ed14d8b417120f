package com.meldavex.rx.session.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.ServerSocketCreationError;
import com.meldavex.rx.messages.nio.SocketConfigurationError;
import com.meldavex.rx.messages.session.DisplayInUseError;
import com.meldavex.rx.nio.AbstractClientListener;
import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.tcp.TcpServerChannelFactory;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandlerWithQueue;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.session.LogEnvelopeVisitor;
import com.meldavex.rx.session.XEnvelopeQueue;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.debug.AssertThread;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientIndexRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateClientRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawClientIndexEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawGrabServerEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawUngrabServerEvent;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for listening to a TCP/IP socket for X11 client socket connections, and for building X11
 * client request and response envelopes to be sent to and received from the connected clients.
 * <p>
 * The request handler can be set using {@link #setRequestSink(EnvelopeHandler)} and the response handler may be
 * acquired using {@link #getResponseHandler()} and fed to the handler to display.
 * <h2>Threading Note</h2>
 * This class must be confined to the thread of the executor whose thread constructed this instance.
 * <h2>Grab Support</h2>
 * The synthesized GrabServer and UngrabServer pseudo events mark the connected clients as grabbed or un-grabbed; the
 * GrabServer event lists the clients that remain un-grabbed.
 */
public final class XClientServer extends Server {
    /**
     * Opens, configures and binds the listening socket on the executor thread, then wraps it in an
     * NIO server channel. Any RXException thrown while setting up the socket closes the channel
     * before it propagates, so a failed start holds no port.
     */
    public static XClientServer start(
        final NioExecutor executor,
        final int clientConnectorIndex,
        final boolean allowRemoteConnections,
        final int displayNumber,
        final boolean fixedDisplayNumber
    )
        throws RXException
    {
        final ContextData myContextData = new ContextData();
        myContextData.setProperty("nio.XClientServer.clientConnectorIndex", "" + clientConnectorIndex);

        // Checked first because the new instance is confined to this thread; its constructor
        // asserts it runs on the same thread.
        executor.verifyExecutorThread();

        ServerSocketChannel serverSocketChannel = null;
        final ServerSocketConfigurator socketConfigurator = XClientSocketConfiguratorFactory.getInstance().create();

        try {
            try {
                serverSocketChannel = ServerSocketChannel.open();
                // Non-blocking so that accepting never stalls the executor thread that owns this
                // instance.
                serverSocketChannel.configureBlocking(false);

                // Configured before binding: a ServerSocket receive buffer above 64 KiB only
                // applies to accepted sockets when set before bind.
                socketConfigurator.configure(serverSocketChannel.socket());
            }
            catch (final SocketException ex) {
                throw new RXException(new SocketConfigurationError(), ex);
            }
            catch (final IOException ex) {
                throw new RXException(new ServerSocketCreationError(), ex);
            }

            // Inside the outer try so that a bind failure also closes the channel.
            bindSocket(serverSocketChannel.socket(), allowRemoteConnections, displayNumber, fixedDisplayNumber);
        }
        catch (final RXException thrown) {
            // Still null here if open() itself threw.
            NioCloser.close(serverSocketChannel);

            throw thrown;
        }

        logger.info("Client connector started on port " + serverSocketChannel.socket().getLocalPort());

        final NioServerChannel channel = TcpServerChannelFactory.getInstance().create(executor, serverSocketChannel, socketConfigurator);

        return new XClientServer(executor, channel, clientConnectorIndex, myContextData);
    }

    /**
     * Binds the indicated {@link ServerSocket} to a local socket address based on the information provided by the other
     * arguments.
     *
     * @param socket the socket whose corresponding server socket will be bound
     *
     * @param allowRemoteConnections indicates if the socket will accept remote connections (and thus binds to the
     * wildcard address) or only local connections (and thus binds to a loopback address)
     *
     * @param displayNumber the desired/preferred display number; if this port is unavailable, other server socket ports
     * will be attempted instead
     *
     * @param fixedDisplayNumber indicates if the supplied display number is an absolute requirement
     *
     * @throws RXException if the socket cannot be bound
     */
    private static void bindSocket(final ServerSocket socket,
                                   final boolean allowRemoteConnections,
                                   final int displayNumber,
                                   final boolean fixedDisplayNumber)
        throws RXException
    {
        final InetAddress bindAddress;
        try {
            bindAddress = allowRemoteConnections ? null : InetAddress.getByName(null);
        }
        catch (final UnknownHostException ex) {
            throw new RXException(new RXInternalError(), ex);
        }

        try {
            // Display n maps to port 6000 + n; for example, display 2 binds port 6002.
            socket.bind(new InetSocketAddress(bindAddress, RESERVED_XSERVER_PORT + displayNumber));
        }
        catch (final IOException ex) {
            // Only a required display fails outright. Otherwise the failure is logged and the
            // search below picks any free display.
            if (fixedDisplayNumber) {
                logger.debug("Display " + displayNumber + " is required and in use!", ex);
                throw new RXException(new DisplayInUseError(displayNumber), ex);
            }
            logger.debug("Display " + displayNumber + " is in use, trying another...", ex);
        }

        // Still unbound only if the preferred port was taken and the display was not fixed.
        if (!socket.isBound()) {
            final SocketBinder binder = new SocketBinder();

            final int startPort = XClientServer.RESERVED_XSERVER_PORT;
            // Covers ports 6000 through 6063, i.e. displays 0 to 63.
            final int endPort = startPort + IANA_XDISPLAY_RANGE_END;

            binder.setStartPort(startPort);
            binder.setEndPort(endPort);

            try {
                // 6063 - 6000 + 1 = 64 attempts, one per display in the range.
                binder.bind(socket, bindAddress, endPort - startPort + 1);
            }
            catch (final RXException ex) {
                logger.debug("Failed to find display within IANA range, attempting broader search...", ex);

                // The wider range and attempt count come from system properties. If this search
                // also fails, its RXException reaches start(), which closes the channel.
                binder.setEndPort(startPort + XDISPLAY_NUMBER_MAX);
                binder.bind(socket, bindAddress, XDISPLAY_ATTEMPT_MAX);
            }
        }
    }

    /**
     * Constructor called only by {@link #start(NioExecutor, int, boolean, int, boolean)}.
     *
     * @param executor the thread executor with which this instance will work
     *
     * @param channel the underlying channel to be used in this instance
     *
     * @param clientConnectorIndex the physical index of the associated client connector
     */
    private XClientServer(
        final NioExecutor executor,
        final NioServerChannel channel,
        final int clientConnectorIndex,
        @Nullable final ContextData contextData
    )
    {
        super(executor, channel, logger, contextData);

        this.clientConnectorIndex = clientConnectorIndex;

        // requestHandler is a field initializer, so it is already set when the constructor body
        // runs after super().
        requestQueue = new XEnvelopeQueue<>(executor, "XClientServer.RequestQueue", requestHandler);

        // Captured once; getAddress() and getDisplayNumber() both derive from it.
        address = channel.getLocalAddress().getInetSocketAddress();

        this.contextData.setProperty("nio.XClientServer.address", address.toString());
        this.contextData.setProperty("nio.XClientServer.channel.name", channel.getName());
        this.contextData.setProperty("nio.XClientServer.channel.description", channel.getDescription());

        assert assertThread.isFirstThread();
    }

    /**
     * Obtains the local address on which this instance is bound.
     *
     * @return the address on which this instance is bound
     */
    public InetAddress getAddress() {
        return address.getAddress();
    }

    /**
     * Obtains the display number associated with this instance; the display number is the local port number minus the
     * {@link #RESERVED_XSERVER_PORT reserved X server port}.
     *
     * @return the display number associated with this instance
     *
     * @see #getAddress()
     */
    public int getDisplayNumber() {
        // For example, local port 6010 gives display 10.
        return address.getPort() - RESERVED_XSERVER_PORT;
    }

    /**
     * Sets the wire request IDs used for clients connected from now on.
     *
     * @param requestVector the wire request IDs used by the XServer for which this instance is a proxy
     */
    public void setRequestVector(final XRequestVector requestVector) {
        // Only clients created after this call get the new vector. Existing XClient instances keep
        // the vector they were built with.
        executor.verifyExecutorThread();

        this.requestVector = requestVector;
    }

    /**
     * Closes the active clients of this instance and abandons all queued requests.
     * <p>
     * This method is intended to be used in conjunction with a reset sequence on the associated XServer - any active
     * connections are interpreted by this instance as being in use by the presently active XServer and consequently
     * should be closed to force the associated client applications to rebuild their screen resources, and any queued
     * requests are from a previous XServer session and thus should be abandoned.
     */
    public void reset() {
        executor.verifyExecutorThread();

        // Iterates over a copy because closing a client runs its XClientListener, which removes it
        // from the map during the loop.
        for (final XClient client : clients.values().toArray(new XClient[clients.size()])) {
            logger.debug("Closing client {} due to reset", client.getClientIndex());
            client.close(true);
        }
        clients.clear(); // just in case

        EnvelopeVisitor<XRequestEnvelope> queuedRequestVisitor = null;
        // The logging visitor is built only at debug level; otherwise null is passed and dropped
        // requests are not logged.
        if (logger.isDebugEnabled()) {
            queuedRequestVisitor = new LogEnvelopeVisitor<>(
                    logger, Level.DEBUG, "Dropping queued request due to reset: ");
        }

        requestQueue.reset(queuedRequestVisitor);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This override is provided solely for the purpose of verifying that shutdown is called on this instance's
     * executor thread.
     */
    @Override
    public void shutdown() {
        executor.verifyExecutorThread();
        super.shutdown();
    }

    /**
     * Notifies this instance of a new connection. This instance will assume ownership of this connection.
     *
     * @param channel a new connection to a client
     */
    @Override
    protected void accepted(final NioChannel channel, final ConnectionKey connectionKey) {
        // Each accepted connection waits in pendingClients until a ClientIndex event assigns its
        // index.
        assert assertThread.isFirstThread();

        pendingClients.add(new PendingConnectionData(channel, connectionKey));
        logger.debug("Added pending client: {}", channel.getRemoteAddress());

        // One ClientIndex request per accepted connection. handleClientIndexEvent pairs the
        // replies with pendingClients in FIFO order, so the two must stay one-to-one and in order.
        executor.dispatchAndRelease(requestHandler, ClientIndexRequestEnvelope.create(clientConnectorIndex));
    }

    /**
     * Finishes the closing process for this instance by closing all remaining connections and abandoning all queued
     * requests.
     */
    @Override
    protected void closed() {
        super.closed();

        // Copied for the same reason as in reset(): close removes entries through XClientListener.
        for (final XClient client : clients.values().toArray(new XClient[clients.size()])) {
            logger.debug("Closing client {} due to shutdown", client.getClientIndex());
            client.close(true);
        }
        clients.clear(); // just in case

        assert assertThread.isFirstThread();

        // Pending connections never became XClient instances, so they are closed as raw channels.
        for (final PendingConnectionData connectionData : pendingClients) {
            logger.debug("Closed pending client connection due to shutdown: {}", connectionData.channel);
            NioCloser.close(connectionData.channel);
        }
        pendingClients.clear();

        EnvelopeVisitor<XRequestEnvelope> queuedRequestVisitor = null;
        if (logger.isDebugEnabled()) {
            queuedRequestVisitor = new LogEnvelopeVisitor<>(
                    logger, Level.DEBUG, "Dropping queued request due to shutdown: ");
        }

        requestQueue.clear(queuedRequestVisitor);
    }

    private class XClientListener extends AbstractClientListener {
        private final int clientIndex;

        private XClientListener(final int clientIndex) { this.clientIndex = clientIndex; }

        @Override
        public void closed() {
            // Null if the map was already cleared by reset() or closed() before this listener ran.
            final XClient client = clients.remove(clientIndex);

            if (client != null) {
                logger.debug("Removed client {}", clientIndex);
                // Detaches the client from requestHandler.
                client.setRequestSink(null);
                // A client whose setup failed is reported through onConnectFail with its
                // connection key.
                if (client.getSetupFailed()) {
                    onConnectFail(client.getConnectionKey());
                }
            }
            else {
                logger.warn("Client " + clientIndex + " not found");
            }
        }
    }

    /**
     * Sets the X11 request handler for this instance (will be notified of new X11 requests from clients). Only one
     * request handler can be active at any one time.
     *
     * @param requestSink the new request handler for this instance
     */
    public void setRequestSink(@Nullable final EnvelopeHandler<XRequestEnvelope> requestSink) {
        executor.verifyExecutorThread();

        this.requestSink = requestSink;

        // New connections are accepted only while a sink is set; clearing the sink stops
        // accepting.
        updateAcceptInterest();
    }

    private class RequestHandler
        extends AbstractEnvelopeHandler<XRequestEnvelope>
        implements EnvelopeHandlerWithQueue<XRequestEnvelope>
    {
        @Override
        public void queue(final XRequestEnvelope envelope) { requestQueue.add(envelope); }

        @Override
        public final EnvelopeHandler<XRequestEnvelope> handle(final XRequestEnvelope request)
        {
            // Queued requests are flushed before this one is passed on. The returned sink may be
            // null when none is set.
            requestQueue.flush();

            return requestSink;
        }

        @Override
        public String toString() {
            return "XClientServer[" + clientConnectorIndex + "].RequestHandler";
        }
    };

    /**
     * Obtains the X11 response handler for this instance.
     *
     * @return the response handler of this instance
     */
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        executor.verifyExecutorThread();

        return responseHandler;
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope>
    {
        @Override
        public final EnvelopeHandler<XResponseEnvelope> handle(final XResponseEnvelope response)
        {
            // Only ClientIndex, GrabServer and UngrabServer pseudo events are consumed here. Any
            // other pseudo event is routed by client index like an ordinary response.
            if (response.isPseudo()) {
                if (response.isEvent(EventCode.ClientIndex)) {
                    return handleClientIndexEvent((PseudoRawClientIndexEvent)response.getResponse());
                }
                else if (response.isEvent(EventCode.GrabServer)) {
                    return handleGrabServerEvent((PseudoRawGrabServerEvent)response.getResponse());
                }
                else if (response.isEvent(EventCode.UngrabServer)) {
                    return handleUngrabServerEvent((PseudoRawUngrabServerEvent)response.getResponse());
                }
            }

            // unfortunately, we may get response envelopes for clients that no longer exist; handle this correctly
            final int clientIndex = response.getClientIndex();
            final XClient client = clients.get(clientIndex);
            if (client != null) {
                // Responses are handed to the owning client's handler, looked up by client index.
                return client.getResponseHandler();
            }
            else {
                logger.debug("No client for response: {}", response);
            }

            // A response for a client that has already closed is dropped.
            return null;
        }

        @Override
        public String toString() {
            return "XClientServer[" + clientConnectorIndex + "].ResponseHandler";
        }
    };

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleClientIndexEvent(final PseudoRawClientIndexEvent event) {
        final int clientIndex = event.newClientIndex;

        assert assertThread.isFirstThread();

        // LinkedList.remove() throws NoSuchElementException when empty. A ClientIndex event
        // without a matching earlier accept() fails here.
        final PendingConnectionData data = pendingClients.remove();
        final NioChannel channel = data.channel;
        final XClient client = new XClient(clientIndex, requestVector, channel, data.connectionKey);

        client.addSynchronousListener(new XClientListener(clientIndex));
        // A client that connects during a grab starts out grabbed.
        client.setServerGrabbed(serverGrabbed);
        client.setRequestSink(requestHandler);

        // A duplicate index replaces the mapped client; only a warning is logged.
        final XClient oldClient = clients.put(clientIndex, client);
        if (oldClient != null) {
            logger.warn("Duplicate client index allocated: " + clientIndex);
        }

        logger.debug("Added client {} for pending client: {}", clientIndex, channel.getRemoteAddress());

        final ProtocolFamilyEnum rawFamily;
        final InetAddress clientAddress = channel.getRemoteAddress().getInetSocketAddress().getAddress();
        final InetAddress localAddress = channel.getLocalAddress().getInetSocketAddress().getAddress();

        // Loopback clients, and clients connecting from this host's own address, are reported as
        // local.
        if (clientAddress.isLoopbackAddress() || clientAddress.equals(localAddress)) {
          rawFamily = ProtocolFamilyEnum.RESERVED_LOCAL;
        }
        else if (clientAddress instanceof Inet4Address) {
          rawFamily = ProtocolFamilyEnum.Internet;
        }
        else {
          rawFamily = ProtocolFamilyEnum.InternetV6;
        }

        // The family is sent as the enum ordinal, so the constant order in ProtocolFamilyEnum
        // matters. The length is 4 bytes for IPv4 and 16 bytes for IPv6.
        final RawHOST host = new RawHOST(
          rawFamily.ordinal(), clientAddress.getAddress().length, clientAddress.getAddress());

        // Added to requestQueue rather than dispatched, so it is delivered in order when the queue
        // is flushed.
        requestQueue.add(CreateClientRequestEnvelope.create(clientIndex, host));

        return null;
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleGrabServerEvent(final PseudoRawGrabServerEvent response) {
        // the event lists the client index(es) of clients that WILL NOT be grabbed
        serverGrabbed = true;
        // Clients named in this list keep their current state; every other client is marked
        // grabbed.
        final int[] listenToTheseClients = response.listenToTheseClients;
        for (final XClient client : clients.values()) {
            boolean listenToClient = false;
            for (final int clientIndex : listenToTheseClients) {
                if (clientIndex == client.getClientIndex()) {
                    listenToClient = true;
                    break;
                }
            }
            if (!listenToClient) {
                client.setServerGrabbed(true);
            }
        }

        return null;
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleUngrabServerEvent(final PseudoRawUngrabServerEvent response) {
        // Clients connecting from now on start un-grabbed.
        serverGrabbed = false;

        // copy the clients into an array so they can be released in priority order
        final Collection<XClient> clientCollection = clients.values();
        final XClient[] sortedClients = new XClient[clientCollection.size()];
        int i = 0;
        boolean prioritized = false;
        for (final XClient client : clientCollection) {
            sortedClients[i] = client;
            ++i;
            // The sort is skipped when every priority is zero, and clients are released in map
            // order.
            prioritized = prioritized || client.getPriority() != 0;
        }
        if (prioritized) Arrays.sort(sortedClients, XClientPriorityComparator.instance);
        for (final XClient client : sortedClients) {
            client.setServerGrabbed(false);
        }

        return null;
    }

    private void updateAcceptInterest() {
        setAcceptInterest(requestSink != null);
    }

    private static final Logger logger = LogManager.getLogger();

    /**
     * Display n listens on this port plus n.
     */
    public static final int RESERVED_XSERVER_PORT = 6000;

    /**
     * The highest display number in the IANA-registered X11 port range.
     */
    private static final int IANA_XDISPLAY_RANGE_END = 63;

    private static final int XDISPLAY_NUMBER_MAX = SystemProperties.DisplayNumberMax.getInteger();

    private static final int XDISPLAY_ATTEMPT_MAX = SystemProperties.DisplayAttemptMax.getInteger();

    private final int clientConnectorIndex;

    private final AssertThread assertThread = DebugFactory.buildThreadAsserter();

    /**
     * FIFO: entries are added in accept order and removed in ClientIndex event order.
     */
    private final Queue<PendingConnectionData> pendingClients = new LinkedList<>();

    /**
     * Keyed by client index.
     */
    private final Map<Integer, XClient> clients = new HashMap<>();

    private final XEnvelopeQueue<XRequestEnvelope> requestQueue;

    private final RequestHandler requestHandler = new RequestHandler();

    private EnvelopeHandler<XRequestEnvelope> requestSink;

    private final ResponseHandler responseHandler = new ResponseHandler();

    private XRequestVector requestVector = XRequestVector.getDefault();

    private final InetSocketAddress address;

    /**
     * The grab state given to newly created clients.
     */
    private boolean serverGrabbed;

    private static class PendingConnectionData {
        private PendingConnectionData(@NotNull final NioChannel channel, @NotNull final ConnectionKey connectionKey) {
            this.channel = channel;
            this.connectionKey = connectionKey;
        }

        @NotNull
        private final NioChannel channel;

        @NotNull
        private final ConnectionKey connectionKey;
    }
}
