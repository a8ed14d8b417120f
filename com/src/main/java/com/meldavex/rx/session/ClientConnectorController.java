/*
 * Drives one client connector through the states INITIAL, STARTING, RUNNING, RESETTING and
 * SHUTDOWN in response to pseudo events that arrive on the response path from the xserver.
 * ResponseHandler dispatches each response envelope. Start, reset, shutdown and StartXDMCP events
 * are handled here, and their replies (started, reset, shutdown or XDMCP error pseudo requests)
 * are queued on requestQueue. Connection setup replies and close events update the
 * ClientConnectorInstance and then pass on to the XClientServer's response handler. RequestHandler
 * flushes that queue whenever a request passes through and continues with requestSink. XDMCP and
 * broadcast threads are started and stopped under one shared lock.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterManager;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.nio.XClientServer;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorResetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorStartedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.XDMCPErrorRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResetClientConnectorEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawShutdownEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartClientConnectorEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartXDMCPEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.xdmcp.XDMCPBroadcastThread;
import com.meldavex.rx.xserver.xdmcp.XDMCPThread;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ClientConnectorController} controls the {@link XClientServer} and XCONNECTOR events
 * for a single client connector in the xserver.
 */
public final class ClientConnectorController implements XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>
{
    static final Logger logger = LogManager.getLogger();

    private final NioExecutor executor;
    /**
     * Passed to XClientServer.start and used to tell controllers apart in log messages.
     */
    private final int clientConnectorIndex;
    private final UUID clientConnectorId;
    private final RxUserPrincipal sessionOwner;

    /**
     * Holds the pseudo request envelopes built by the event handlers below; RequestHandler.handle
     * flushes it.
     */
    @NotNull
    private final XEnvelopeQueue<XRequestEnvelope> requestQueue;
    /**
     * Installed as the server's request sink in start, so requests coming from the server pass
     * through it.
     */
    private final EnvelopeHandler<XRequestEnvelope> requestHandler = new RequestHandler();
    private final EnvelopeHandler<XResponseEnvelope> responseHandler = new ResponseHandler();
    private final ClientStarterManager clientStarterManager;
    private final ClientConnectorListenerList listeners = new ClientConnectorListenerList();
    /**
     * Changed only through setState, so listeners see every transition.
     */
    private ClientConnectorState state = ClientConnectorState.INITIAL;

    /**
     * Returned by RequestHandler as the handler to continue with; it stays null until
     * setRequestSink is called.
     */
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    // Created when we receive a StartClientConnector event from the xserver, destroyed when we receive
    // a Shutdown event from the xserver, reset when we receive a ResetClientConnector event from the xserver

    @Nullable
    private XClientServer server;

    /**
     * Rebuilt from the event's extension list on every start and reset.
     */
    private XRequestVector requestVector;

    // Created when we receive a StartClientConnector event from the xserver

    @Nullable
    private ClientConnectorInstance clientConnectorInstance;

    /**
     * Guards both xdmcpThread and xdmcpBroadcastThreads, because the event handlers and shutdown
     * both start and stop them.
     */
    private final Lock xdmcpLock = new ReentrantLock();

    @Nullable
    private XDMCPThread xdmcpThread;

    /**
     * One thread per broadcast address; it is emptied only by stopXDMCPBroadcast.
     */
    private final List<XDMCPBroadcastThread> xdmcpBroadcastThreads;

    /**
     * Handed to every XRequestVector this controller builds.
     */
    private final boolean isFaultTolerantSession;

    /**
     * Only stores configuration; the session ids, repository and OS user go solely to the
     * ClientStarterManager, and no server exists until a StartClientConnector event arrives.
     */
    public ClientConnectorController(NioExecutor executor, int clientConnectorIndex, UUID clientConnectorId,
                                     RepositoryClient repository, UUID sessionDefinitionId, UUID sessionInstanceId,
                                     RxUserPrincipal sessionOwner, String authenticatedOSUser, boolean isFaultTolerantSession)
    {
        this.executor = executor;
        this.clientConnectorIndex = clientConnectorIndex;
        this.clientConnectorId = clientConnectorId;
        this.sessionOwner = sessionOwner;
        this.isFaultTolerantSession = isFaultTolerantSession;

        this.xdmcpBroadcastThreads = new LinkedList<>();

        this.clientStarterManager = new ClientStarterManager(repository, sessionDefinitionId, sessionInstanceId, sessionOwner, authenticatedOSUser);

        // Field initializers run before the constructor body, so requestHandler is already
        // non-null when the queue receives it.
        this.requestQueue = new XEnvelopeQueue<>(executor, "ClientConnectorController.RequestQueue", requestHandler);
    }

    @Override
    public NioExecutor getExecutor()
    {
        return this.executor;
    }

    public UUID getId()
    {
        return this.clientConnectorId;
    }

    public RxUserPrincipal getSessionOwner()
    {
        return this.sessionOwner;
    }

    public ClientStarterManager getClientStarterManager()
    {
        return this.clientStarterManager;
    }

    /**
     * Returns null before start and after shutdown, because server is null then.
     */
    public InetAddress getAddress()
    {
        return this.server != null ? this.server.getAddress() : null;
    }

    /**
     * Returns -1 whenever no server exists.
     */
    public int getDisplayNumber()
    {
        return this.server != null ? this.server.getDisplayNumber() : -1;
    }

    /**
     * Valid only from INITIAL. The request vector is built before the server so it can be
     * installed right after the server starts, and the server comes before the instance because
     * the instance's remote flag depends on the bound address. On an RXException, shutdown tears
     * down whatever was created and the exception is rethrown. Because the state check throws
     * inside the try, a second StartClientConnector also shuts down the running connector.
     */
    private void start(boolean allowRemoteConnections, int displayNumber, boolean fixedDisplayNumber, List<OpCode> extensions, boolean userAuthEnabled, boolean logNetworkActivity) throws RXException
    {
        try
        {
            if(this.state != ClientConnectorState.INITIAL)
            {
                logger.error("Received StartClientConnector when the client connector is already started. (STATE = " + this.state + ")");

                throw new RXException(new RXInternalError());
            }

            logger.debug("Starting ClientConnectorController {}", this.clientConnectorIndex);

            setState( ClientConnectorState.STARTING );

            this.requestVector = new XRequestVector(extensions, this.isFaultTolerantSession);

            this.server = XClientServer.start(this.executor, this.clientConnectorIndex, allowRemoteConnections, displayNumber, fixedDisplayNumber);
            this.server.setRequestVector(this.requestVector);
            this.server.setRequestSink(this.requestHandler);

            InetAddress address = this.server.getAddress();
            this.clientConnectorInstance = new ClientConnectorInstance(this, !address.isLoopbackAddress(), userAuthEnabled, logNetworkActivity);
            this.clientStarterManager.setClientConnector(this.clientConnectorInstance);

            logger.debug("Started ClientConnectorController {}", this.clientConnectorIndex);

            setState(ClientConnectorState.RUNNING);
        }
        catch (RXException e)
        {
            shutdown();
            throw e;
        }
    }

    /**
     * Acts only in RUNNING; in any other state it just logs. XDMCP threads and started clients are
     * stopped first, and then the instance is replaced with one using the same remote flag, since
     * the server address does not change. The server is reset in place and keeps its request sink,
     * and only the request vector is rebuilt.
     */
    private void reset(List<OpCode> extensions, boolean userAuthEnabled, boolean logNetworkActivity)
    {
        if( this.state == ClientConnectorState.RUNNING )
        {
            logger.debug("Resetting ClientConnectorController {}", this.clientConnectorIndex);

            setState(ClientConnectorState.RESETTING);

            stopXDMCP();
            stopXDMCPBroadcast();

            this.clientStarterManager.disconnectAll();

            // RUNNING is reached only after start has set both fields, so these hold here.
            assert( this.server != null );
            assert( this.clientConnectorInstance != null );

            InetAddress address = this.server.getAddress();
            this.clientConnectorInstance.shutdown();
            this.clientConnectorInstance = new ClientConnectorInstance(this, !address.isLoopbackAddress(), userAuthEnabled, logNetworkActivity);
            this.clientStarterManager.setClientConnector(this.clientConnectorInstance);

            this.server.reset();

            this.requestVector = new XRequestVector(extensions, this.isFaultTolerantSession);
            this.server.setRequestVector(this.requestVector);

            logger.debug("Reset ClientConnectorController {}", this.clientConnectorIndex);

            setState( ClientConnectorState.RUNNING );
        }
        else
        {
            logger.error("Received ResetClientConnector when the client connector is not running. (STATE = " + this.state + ")");
        }
    }

    /**
     * Safe to call repeatedly: SHUTDOWN is set first, so a later call, for example a Shutdown
     * event after a failed start, does nothing. Listeners are told about SHUTDOWN before the
     * teardown runs.
     */
    private void shutdown()
    {
        if( this.state != ClientConnectorState.SHUTDOWN )
        {
            logger.debug("Shutting down ClientConnectorController {}", this.clientConnectorIndex);

            setState(ClientConnectorState.SHUTDOWN);

            stopXDMCP();
            stopXDMCPBroadcast();

            this.clientStarterManager.disconnectAll();

            if (this.server != null)
            {
                // Clears the sink before the server is shut down and dropped.
                this.server.setRequestSink(null);
                this.server.shutdown();
                this.server = null;
            }

            if (this.clientConnectorInstance != null)
            {
                this.clientConnectorInstance.shutdown();
                this.clientConnectorInstance = null;
            }
        }
    }

    /**
     * Refuses to start while a previous thread is alive; a finished thread is simply replaced. It
     * reads clientConnectorInstance, which is null before start and after shutdown.
     */
    private void startXDMCP(InetSocketAddress host, boolean direct, int timeout)
    {
        this.xdmcpLock.lock();

        try
        {
            if (this.xdmcpThread != null && this.xdmcpThread.isAlive())
            {
                throw new IllegalStateException("XDMCP thread already running!");
            }

            logger.debug("Starting XDMCP thread");

            this.xdmcpThread = new XDMCPThread(this.clientConnectorInstance, direct, host, timeout);
            this.xdmcpThread.start();
        }
        finally
        {
            this.xdmcpLock.unlock();
        }
    }

    /**
     * Cancels the thread and drops the reference, so a later startXDMCP sees no running thread.
     */
    private void stopXDMCP()
    {
        this.xdmcpLock.lock();

        try
        {
            if( this.xdmcpThread != null )
            {
                logger.debug("Stopping XDMCP thread");

                this.xdmcpThread.cancel();
                this.xdmcpThread = null;
            }
        }
        finally
        {
            this.xdmcpLock.unlock();
        }
    }

    private void startXDMCPBroadcast(String addressList)
    {
        this.xdmcpLock.lock();

        try
        {
            for( XDMCPBroadcastThread xdmcpBroadcastThread : this.xdmcpBroadcastThreads )
            {
                if (xdmcpBroadcastThread.isAlive())
                {
                    throw new IllegalStateException("XDMCP broadcast thread already running!");
                }
            }

            logger.debug("Starting XDMCP broadcast thread(s)");

            String[] addresses = addressList.split(",");

            for( String address : addresses )
            {
                try
                {
                    // 177 is the standard XDMCP UDP port.
                    InetSocketAddress inetAddress = new InetSocketAddress(InetAddress.getByName(address.trim()), 177);

                    XDMCPBroadcastThread xdmcpBroadcastThread = new XDMCPBroadcastThread(this.clientConnectorInstance, inetAddress);
                    // The list is not cleared here, so threads from an earlier round stay in it
                    // until stopXDMCPBroadcast.
                    this.xdmcpBroadcastThreads.add(xdmcpBroadcastThread);
                    xdmcpBroadcastThread.start();
                }
                catch (UnknownHostException e)
                {
                    this.requestQueue.add(XDMCPErrorRequestEnvelope.create(new UnknownHostError(e.getMessage())));
                }
            }
        }
        finally
        {
            this.xdmcpLock.unlock();
        }
    }

    /**
     * Cancels every listed thread, and empties the list in the finally block so it ends empty even
     * if a cancel throws.
     */
    private void stopXDMCPBroadcast()
    {
        this.xdmcpLock.lock();

        try
        {
            for( XDMCPBroadcastThread xdmcpBroadcastThread : this.xdmcpBroadcastThreads )
            {
                if( xdmcpBroadcastThread != null )
                {
                    logger.debug("Stopping XDMCP broadcast thread");

                    xdmcpBroadcastThread.cancel();
                }
            }
        }
        finally
        {
            this.xdmcpBroadcastThreads.clear();
            this.xdmcpLock.unlock();
        }
    }

    public void addListener(ClientConnectorListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(ClientConnectorListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Listeners fire only on an actual change, so setting the same state twice notifies once.
     */
    private void setState(ClientConnectorState state)
    {
        if( this.state != state )
        {
            this.state = state;

            this.listeners.fireStateChanged(state);
        }
    }

    EnvelopeHandler<XRequestEnvelope> getRequestHandler()
    {
        return this.requestHandler;
    }

    @Override
    public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink)
    {
        this.requestSink = requestSink;
    }

    /**
     * Ignores the envelope's content: any request passing through causes the queued pseudo
     * requests to be flushed, and processing then continues with requestSink.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope>
    {
        @Override
        public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope)
        {
            requestQueue.flush();

            return requestSink;
        }

        @Override
        public String toString()
        {
            return "ClientConnectorController.RequestHandler";
        }
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler()
    {
        return this.responseHandler;
    }

    /**
     * Consumes the four lifecycle and XDMCP events by returning null, so they never reach the
     * server. Every other response is forwarded to the server, after any bookkeeping done here.
     */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope>
    {
        @Override
        @Nullable
        public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope)
        {
            if( envelope.isEvent(EventCode.StartClientConnector ) )
            {
                return handleStartClientConnectorEvent( (PseudoRawStartClientConnectorEvent) envelope.getResponse() );
            }
            else if( envelope.isEvent(EventCode.ResetClientConnector ) )
            {
                return handleResetClientConnectorEvent( (PseudoRawResetClientConnectorEvent) envelope.getResponse() );
            }
            else if( envelope.isEvent(EventCode.Shutdown) )
            {
                return handleShutdownEvent( (PseudoRawShutdownEvent) envelope.getResponse() );
            }
            else if( envelope.isEvent( EventCode.StartXDMCP ) )
            {
                return handleStartXDMCPEvent( (PseudoRawStartXDMCPEvent) envelope.getResponse() );
            }
            else if( envelope.isConnectionSetupReply() )
            {
                RawConnectionSetupReply reply = (RawConnectionSetupReply) envelope.getResponse();

                assert( clientConnectorInstance != null );

                // A non-zero success flag counts as accepted; zero means rejected, and the reply's
                // reason is passed along.
                if( reply.reply.success != 0 )
                {
                    clientConnectorInstance.clientAccepted( reply.clientIndex );
                }
                else
                {
                    clientConnectorInstance.clientRejected( reply.clientIndex, reply.reply.reason );
                }
            }
            else if( envelope.isEvent( EventCode.CloseClient ) )
            {
                PseudoRawCloseClientEvent event = (PseudoRawCloseClientEvent) envelope.getResponse();

                // The instance is told about the closed client only when destroyed is non-zero.
                if( event.destroyed != 0 )
                {
                    assert( clientConnectorInstance != null );

                    clientConnectorInstance.clientClosed( event.clientIndex );
                }
            }

            // Before start or after shutdown there is no server, so the response is logged and
            // dropped.
            if( server != null )
            {
                return server.getResponseHandler();
            }

            logger.warn("Dropping response: " + envelope);

            return null;
        }

        @Override
        public String toString()
        {
            return "ClientConnectorController.ResponseHandler";
        }
    }

    /**
     * The one-byte flags are read as booleans, with zero meaning false. The finally block always
     * queues exactly one started envelope. It carries either the display addresses with no error,
     * or an error, and then addresses may be null. If start succeeds but gathering addresses
     * fails, an error is reported while the state stays RUNNING.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleStartClientConnectorEvent( PseudoRawStartClientConnectorEvent event )
    {
        RXError error = null;
        LinkedList<DisplayAddress> addresses = null;

        try
        {
            boolean allowRemoteConnections = event.allowRemoteConnections != 0;
            boolean fixedDisplay = event.fixedDisplayNumber != 0;
            boolean userAuthEnabled = event.userAuthEnabled != 0;
            boolean logNetworkActivity = event.logNetworkActivity != 0;
            // Arrays.asList gives a fixed-size list backed by the event's array.
            List<OpCode> extensions = Arrays.asList(event.extensions);

            start(allowRemoteConnections, event.displayNumber, fixedDisplay, extensions, userAuthEnabled, logNetworkActivity);

            addresses = getDisplayAddresses();
        }
        catch (RXException e)
        {
            error = e.getError();
        }
        catch (Throwable e)
        {
            logger.error("Uncaught exception starting client connector", e);

            error = new RXInternalError();
        }
        finally
        {
            this.requestQueue.add(ClientConnectorStartedRequestEnvelope.create(addresses, error));
        }

        return null;
    }

    /**
     * The reset reply is queued even when reset was ignored because of the state or threw, so the
     * xserver always gets an answer.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleResetClientConnectorEvent( PseudoRawResetClientConnectorEvent event )
    {
        try
        {
            boolean userAuthEnabled = event.userAuthEnabled != 0;
            boolean logNetworkActivity = event.logNetworkActivity != 0;
            List<OpCode> extensions = Arrays.asList(event.extensions);

            reset(extensions, userAuthEnabled, logNetworkActivity);
        }
        catch( Throwable e )
        {
            logger.error("Uncaught exception resetting client connector", e);
        }
        finally
        {
            this.requestQueue.add(ClientConnectorResetRequestEnvelope.create());
        }

        return null;
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleShutdownEvent( PseudoRawShutdownEvent event )
    {
        try
        {
            shutdown();
        }
        catch( Throwable e )
        {
            logger.error("Uncaught exception shutting down client connector", e);
        }
        finally
        {
            // The reply carries the reason from the event, and it is queued whether or not
            // shutdown threw.
            this.requestQueue.add(ShutdownRequestEnvelope.create(event.reason));
        }

        return null;
    }

    /**
     * The type is compared with XDMCPType ordinals. BROADCAST starts broadcast threads and leaves
     * any single-host thread alone. Every other type targets one host and counts as direct only
     * when it equals DIRECT's ordinal. A still-running single-host thread makes startXDMCP throw
     * IllegalStateException, and the catch below reports that as an internal error. Nothing is
     * queued on success.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleStartXDMCPEvent( PseudoRawStartXDMCPEvent event )
    {
        try
        {
            if( event.type == XDMCPType.BROADCAST.ordinal() )
            {
                startXDMCPBroadcast( event.address );
            }
            else
            {
                // The host is resolved before stopping broadcast, so an unknown host leaves
                // existing broadcast threads running.
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(event.address), 177);

                stopXDMCPBroadcast();

                startXDMCP( address, event.type == XDMCPType.DIRECT.ordinal(), event.timeout );
            }
        }
        catch (UnknownHostException e)
        {
            this.requestQueue.add(XDMCPErrorRequestEnvelope.create(new UnknownHostError(e.getMessage())));
        }
        catch( Throwable e )
        {
            logger.error("Uncaught exception starting XDMCP", e);

            this.requestQueue.add(XDMCPErrorRequestEnvelope.create(new RXInternalError()));
        }

        return null;
    }

    /**
     * When the server is bound to the wildcard address, every address of every network interface
     * is returned without filtering; otherwise only the bound address is returned. A
     * SocketException becomes an internal-error RXException.
     */
    private List<InetAddress> getInetAddresses() throws RXException
    {
        assert( this.server != null );

        ArrayList<InetAddress> addresses = new ArrayList<>();

        InetAddress localServerAddress = this.server.getAddress();

        if( localServerAddress.isAnyLocalAddress() )
        {
            try
            {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

                while( interfaces.hasMoreElements() )
                {
                    NetworkInterface networkInterface = interfaces.nextElement();

                    Enumeration<InetAddress> localAddresses = networkInterface.getInetAddresses();

                    while( localAddresses.hasMoreElements() )
                    {
                        InetAddress address = localAddresses.nextElement();

                        addresses.add(address);
                    }
                }
            }
            catch (SocketException e)
            {
                throw new RXException(new RXInternalError(), e);
            }
        }
        else
        {
            addresses.add(localServerAddress);
        }

        return addresses;
    }

    private List<InetAddress> getFilteredInetAddresses(Class<? extends InetAddress> addressType) throws RXException
    {
        ArrayList<InetAddress> globals = new ArrayList<>();
        ArrayList<InetAddress> locals = new ArrayList<>();
        ArrayList<InetAddress> loopbackList = new ArrayList<>();

        for( InetAddress address : getInetAddresses() )
        {
            if (address.getClass() != addressType)
            {
                continue;
            }

            if (address.isLoopbackAddress())
            {
                loopbackList.add(address);
            }
            else if (address.isLinkLocalAddress() || address.isSiteLocalAddress())
            {
                locals.add(address);
            }
            else
            {
                globals.add(address);
            }
        }

        ArrayList<InetAddress> selectedAddresses;

        if( !globals.isEmpty() )
        {
            selectedAddresses = globals;
        }
        else if( !locals.isEmpty() )
        {
            selectedAddresses = locals;
        }
        else
        {
            selectedAddresses = loopbackList;
        }

        return selectedAddresses;
    }

    /**
     * IPv4 entries come first, then IPv6, and each pairs an address with the same display number;
     * for example, display 3 with two chosen addresses yields two entries for display 3.
     */
    private LinkedList<DisplayAddress> getDisplayAddresses() throws RXException
    {
        int displayNumber = this.getDisplayNumber();
        List<InetAddress> addresses4 = getFilteredInetAddresses(Inet4Address.class);
        List<InetAddress> addresses6 = getFilteredInetAddresses(Inet6Address.class);
        LinkedList<DisplayAddress> displayAddresses = new LinkedList<>();

        for( InetAddress address : addresses4 )
        {
            displayAddresses.add(new DisplayAddress(address, displayNumber));
        }

        for( InetAddress address : addresses6 )
        {
            displayAddresses.add(new DisplayAddress(address, displayNumber));
        }

        return displayAddresses;
    }
}
