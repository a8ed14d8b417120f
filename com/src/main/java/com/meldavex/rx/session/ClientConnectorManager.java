/*
 * Tracks the client connector endpoints, X clients and in-process local clients of one session,
 * and routes envelopes between them. Requests from endpoints enter RequestHandler, which handles
 * the pseudo requests it owns and passes the rest to the request sink. Responses enter
 * ResponseHandler, which sends each one to the endpoint that owns its client or broadcasts it. Two
 * envelope queues hold requests until the session is RUNNING with all local clients ready, and
 * hold responses until RUNNING. The starting, running, resetting and stopping callbacks drive this
 * state, while a connected-client count decides when SessionControl resets or shuts down the
 * session after the last client leaves.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.NotInProperStateError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xclients.rwm.RWM;
import com.meldavex.rx.xclients.rxaime.RXAIM;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoClientIndexEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartXDMCPEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AcknowledgeXDMCPErrorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientGoneRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SelectXDMHostRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawClientIndexEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSelectXDMHostEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartXDMCPEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.request.RawSetCloseDownModeRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientIndexRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawXDMCPErrorRequest;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterating yields the registered client connector endpoints. Session state comes from the base
 * class, and every state callback below calls setState before doing its own work.
 */
public final class ClientConnectorManager extends SessionStateAwareImpl implements Iterable<ClientConnectorEndPoint> {
    static final Logger logger= LogManager.getLogger();

    private final NioExecutor executor;
    private final SessionControl sessionControl;
    /**
     * Used only to report the node's location id.
     */
    private final SessionLocation sessionLocation;
    /**
     * Handed to GetBestClientConnector, which picks a connector for a host.
     */
    private final ClientConnectorLocator clientConnectorLocator;

    /**
     * Keyed by connector index. Each Client record stores the index of the connector that serves
     * it.
     */
    private final IndexManager<ClientConnectorEndPoint> clientConnectors = new IndexManager<ClientConnectorEndPoint>();
    /**
     * Keyed by client index, covering remote and local clients alike. A record stays here until
     * both its gone and destroyed flags are set.
     */
    private final IndexManager<Client> clients = new IndexManager<Client>();
    /**
     * Keyed by the same client index as clients. The matching Client record carries connector
     * index -1, which getResponseHandlerForClient uses to tell local from remote.
     */
    private final IndexManager<XClientEndPoint> localClients = new IndexManager<XClientEndPoint>();

    private final RequestHandler requestHandler = new RequestHandler();
    /**
     * Auto flush is on only while the state is RUNNING and allInternalClientsReady is true. While
     * it is off, external requests and requests generated here wait in this queue.
     */
    private final XEnvelopeQueue<XRequestEnvelope> requestQueue;

    private final ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Holds responses generated by this manager, such as client index and StartXDMCP events. Auto
     * flush is enabled in running() and disabled again in clearState.
     */
    private final XEnvelopeQueue<XResponseEnvelope> responseQueue;

    /**
     * Downstream handler that RequestHandler returns for envelopes it forwards. It stays null
     * until setRequestSink is called.
     */
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    /**
     * Starts true because no local client exists yet. addLocalClient sets it to false, and only
     * notifyClientReady can set it back.
     */
    private boolean allInternalClientsReady = true;

    private final TaskTracker tasks = new TaskTracker();

    /**
     * Counts local and remote clients together. It rises on addLocalClient and client index
     * requests, falls on client gone requests, and clearState zeroes it.
     */
    private int connectedClients = 0;
    /**
     * Stays false until a remote client receives a successful connection setup reply. Until then,
     * client gone requests never schedule the last-client action.
     */
    private boolean lastClientActionEnabled = false;
    @Nullable
    private ScheduledFuture<Void> lastClientActionFuture;

    private final ClientConnectorManagerListenerList listeners = new ClientConnectorManagerListenerList();
    private final SessionStateListenerList stateListeners = new SessionStateListenerList();

    @Nullable
    private RXAIMRunner rxaimRunner;

    /**
     * Allow remote connections.
     */
    private boolean allowRemoteConnections;
    /**
     * Preferred Display Number.
     */
    private int preferredDisplayNumber;
    /**
     * True to require the preferred display number.
     */
    private boolean preferredDisplayNumberRequired;

    /**
     * True to enable running the RWM client in the session
     */
    private boolean rwmEnabled;

    /**
     * Enabled extensions.
     */
    private OpCode[] enabledExtensions=new OpCode[] {OpCode.BIG_REQUESTS};
    /**
     * True if this is an XDMCP session.
     */
    private boolean xdmcpSession = false;
    /**
     * Type of xdmcp to use.
     */
    private XDMCPType xdmcpType = XDMCPType.BROADCAST;
    /**
     * XDMCP address
     */
    private String xdmcpAddress = "255.255.255.255";
    /**
     * XDMCP timeout in seconds.
     */
    private int xdmcpTimeout = 15;
    /**
     * How to terminate the session when the last client disconnects
     */
    private LastClientActionType lastClientAction = LastClientActionType.DoNothing;
    /**
     * Amount of time to wait after the last normal client exits before performing the last client action. It only applies
     * if LastClientAction is not set to DoNothing
     */
    private int lastClientActionDelayMS = 0;
    /**
     * true to enable compression support
     */
    private boolean compressionEnabled = false;
    /**
     * Enable user authentication
     */
    private boolean userAuthEnabled = false;
    /**
     * True if we should launch the RXAIM internal client
     */
    private boolean launchRXAIM = false;
    /**
     * True to disable spot location support
     */
    private boolean removeSpotLocation = false;
    /**
     * True to log activity during XIM actions
     */
    private boolean logXimActivity = false;

    /**
     * Exposed only through its getter and setter; nothing in this class reads it.
     */
    private boolean logNetworkActivity = false;

    /**
     * No connector or client exists yet; they are added later through addNewClientConnector and
     * the state callbacks. Each queue is given this manager's matching handler.
     */
    public ClientConnectorManager(final NioExecutor executor, final SessionControl
            sessionControl, final SessionLocation sessionLocation, final ClientConnectorLocator clientConnectorLocator) {
        super(logger);
        this.executor=executor;
        this.sessionControl=sessionControl;
        this.sessionLocation = sessionLocation;
        this.clientConnectorLocator=clientConnectorLocator;
        requestQueue=new XEnvelopeQueue<XRequestEnvelope>(executor, "ClientConnectorManager.RequestQueue", requestHandler, false);
        responseQueue=new XEnvelopeQueue<XResponseEnvelope>(executor, "ClientConnectorManager.ResponseQueue", responseHandler, false);
    }

    public String toString() {
        return "ClientConnectorManager";
    }
    public NioExecutor getExecutor() {
        return executor;
    }

    /**
     * The location id of the node that hosts this session.
     */
    public UUID getLocationId() {
        return sessionLocation.getNodeLocation().getLocationId();
    }

    /**
     * Recomputes auto flush only on a real change. For example, flipping false to true while
     * RUNNING lets the queued external requests flow.
     */
    private void setAllInternalClientsReady(final boolean value) {
        if (allInternalClientsReady!=value) {
            allInternalClientsReady=value;
            logger.debug("Internal clients are now marked as: {}ready", value ? "" : "not ");
            updateRequestQueueAutoFlush();
        }
    }
    /**
     * Called after readiness changes and from running() and clearState. clearState runs after the
     * state has become RESETTING or STOPPING, so there this always turns auto flush off.
     */
    private void updateRequestQueueAutoFlush() {
        requestQueue.setAutoFlush(getState()==SessionState.RUNNING && allInternalClientsReady);
    }

    // Config ===============================================================
    public boolean isAllowRemoteConnections() {
        return allowRemoteConnections;
    }
    public void setAllowRemoteConnections(final boolean allowRemoteConnections) {
        this.allowRemoteConnections = allowRemoteConnections;
    }
    public int getPreferredDisplayNumber() {
        return preferredDisplayNumber;
    }
    public void setPreferredDisplayNumber(final int preferredDisplayNumber) {
        this.preferredDisplayNumber = preferredDisplayNumber;
    }
    public boolean isPreferredDisplayNumberRequired() {
        return preferredDisplayNumberRequired;
    }
    public void setPreferredDisplayNumberRequired(final boolean preferredDisplayNumberRequired) {
        this.preferredDisplayNumberRequired = preferredDisplayNumberRequired;
    }
    public boolean isRwmEnabled() {
        return rwmEnabled;
    }
    public void setRwmEnabled(final boolean rwmEnabled) {
        this.rwmEnabled = rwmEnabled;
    }
    public OpCode[] getEnabledExtensions() {
        // The getter and setter both copy the array, so callers cannot change the stored array in
        // place. Passing null to the setter throws NullPointerException.
        return enabledExtensions.clone();
    }
    public void setEnabledExtensions(final OpCode[] enabledExtensions) {
        this.enabledExtensions=enabledExtensions.clone();
    }
    public boolean isXdmcpSession() {
        return xdmcpSession;
    }
    public void setXdmcpSession(final boolean xdmcpSession) {
        this.xdmcpSession = xdmcpSession;
    }
    public void setXdmcpType(final XDMCPType xdmcpType) {
        this.xdmcpType = xdmcpType;
    }
    public void setXdmcpAddress(final String xdmcpAddress) {
        this.xdmcpAddress = xdmcpAddress;
    }
    public void setXdmcpTimeout(final int xdmcpTimeout) {
        this.xdmcpTimeout = xdmcpTimeout;
    }
    public void setLastClientAction(final LastClientActionType lastClientAction) {
        this.lastClientAction = lastClientAction;
    }
    public void setLastClientActionDelayMS(final int lastClientActionDelayMS) {
        this.lastClientActionDelayMS=lastClientActionDelayMS;
    }
    public void setCompressionEnabled(final boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }
    public boolean isUserAuthEnabled() {
        return userAuthEnabled;
    }

    public void setUserAuthEnabled(final boolean userAuthEnabled) {
        this.userAuthEnabled = userAuthEnabled;
    }
    public void setLaunchRXAIM(final boolean launchRXAIM) {
        this.launchRXAIM = launchRXAIM;
    }
    public void setRemoveSpotLocation(final boolean removeSpotLocation) {
        this.removeSpotLocation = removeSpotLocation;
    }
    public void setLogXimActivity(final boolean logXimActivity) {
        this.logXimActivity = logXimActivity;
    }
    public boolean isLogNetworkActivity() {
        return logNetworkActivity;
    }

    public void setLogNetworkActivity(final boolean logNetworkActivity) {
        this.logNetworkActivity = logNetworkActivity;
    }

    // ==============================================================

    public ObservableFuture<ClientConnectorEndPoint> getBestClientConnector(final String host) {
        // The task is registered and started at once, and the returned task is the future that
        // completes with the chosen connector.
        final GetBestClientConnector startTask=new GetBestClientConnector(this, host, clientConnectorLocator);
        startTask(startTask);
        return startTask;
    }

    @Nullable
    public ObservableFuture<ClientConnectorEndPoint> addNewClientConnector(final ClientConnectorFactory clientConnectorFactory) {
        try {
            final SessionState state = getState();
            // Any state other than INITIAL passes only while its target state is RUNNING;
            // everything else is refused with NotInProperStateError.
            if (state != SessionState.INITIAL && state.getTargetState() != SessionState.RUNNING) {
                throw new RXException(new NotInProperStateError());
            }
            // This index is the connector's key in clientConnectors and is stored in every Client
            // record the connector serves.
            final int clientConnectorIndex = clientConnectors.getNextFreeIndex(0);
            final ClientConnectorEndPoint endPoint = new ClientConnectorEndPoint(clientConnectorIndex, this, clientConnectorFactory.getNodeLocation());
            // Compression is only enabled for client connectors that are not local
            endPoint.setCompressionEnabled(!endPoint.isLocal() && compressionEnabled);
            // All requests from this endpoint enter through RequestHandler.
            endPoint.setRequestSink(requestHandler);
            addEndPoint(endPoint);

            // Stays null in INITIAL, and CreateClientConnector receives it that way.
            ObservableFuture<Void> startTask = null;
            if (getState().getTargetState() == SessionState.RUNNING) {
                startTask = endPoint.start();
            }
            final CreateClientConnector createTask =
                    new CreateClientConnector(this, endPoint, clientConnectorFactory, startTask);
            startTask(createTask);
            return createTask;
        } catch (RXException e) {
            // Folds the refusal into a completed failed future, so callers handle success and
            // failure through one path.
            return new CompletedExecutorTask<ClientConnectorEndPoint>(executor, e);
        }
    }

    public void removeClientConnector(final ClientConnectorEndPoint clientConnector) {
        final int clientConnectorIndex = clientConnector.getIndex();
        // Checks identity, not just the index, so an endpoint that is no longer registered under
        // its index cannot remove whatever now holds that index.
        if (clientConnectors.get(clientConnectorIndex)==clientConnector) {
            // Detached before removal, so later requests from the closing endpoint no longer reach
            // RequestHandler.
            clientConnector.setRequestSink(null);
            removeEndPoint(clientConnector);
        }
    }

    public Iterator<ClientConnectorEndPoint> iterator() {
        return clientConnectors.iterator();
    }

    /**
     * Local clients use connector index -1 and are never XDMCP session clients. Adding one marks
     * the internal clients not ready, so external requests queue until notifyClientReady finds
     * every local client ready. Like addClient, this also cancels a pending last-client action.
     */
    private ObservableFuture<XClientEndPoint> addLocalClient(final String clientName) {
        final int clientIndex = addClient(-1, false);
        final XClientEndPoint clientEndPoint = new XClientEndPoint(clientIndex, clientName, this);
        clientEndPoint.setRequestSink(requestHandler);
        localClients.set(clientIndex, clientEndPoint);
        setAllInternalClientsReady(false);
        addConnectedClient();
        return clientEndPoint.start();
    }

    // State changes ===============================================================================

    public void setRequestSink(final EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink=requestSink;
    }

    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    private void scheduleLastClientAction() {
        // Only one action may be pending at a time; a second call logs a warning and keeps the
        // first timer and its delay.
        if (lastClientActionFuture==null) {
            long delay;
            if (xdmcpSession) {
                // XDMCP sessions perform the last client action without delay.
                delay = 0;
            } else {
                delay = lastClientActionDelayMS;
            }
            logger.debug("Scheduling last client action for {} ms from now", delay);
            lastClientActionFuture =executor.execute(new LastClientAction(), delay, TimeUnit.MILLISECONDS);
        } else {
            logger.warn("Last client action already scheduled.");
        }
    }

    private void cancelLastClientAction() {
        if (lastClientActionFuture!=null) {
            logger.debug("Canceling last client action");
            // Passes false, so an action that is already running is not interrupted. Clearing the
            // field allows a new schedule later.
            lastClientActionFuture.cancel(false);
            lastClientActionFuture=null;
        }
    }

    private class LastClientAction implements Runnable {
        public void run() {
            // Cleared before acting, so printState no longer reports the action as pending and a
            // later schedule is accepted.
            lastClientActionFuture=null;
            doLastClientAction();
        }

        public String toString() {
            return "LastClientAction";
        }
    }

    /**
     * In XDMCP sessions the default is shutdown, with reset chosen when the type is INDIRECT or
     * the action is ResetSession. For example, BROADCAST with ExitSession shuts down, while
     * INDIRECT with DoNothing resets. Outside XDMCP, DoNothing and any other value take no action.
     */
    private void doLastClientAction() {
        if (xdmcpSession) {
            // We've disconnected from an XDMCP session. So shutdown or reset the session as per config
            if (xdmcpType != XDMCPType.INDIRECT && lastClientAction != LastClientActionType.ResetSession ) {
                if (logger.isInfoEnabled()) {
                    logger.info("Stopping XDMCP session due to the XDMCP session client disconnect");
                }
                sessionControl.shutdown();
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("Resetting XDMCP session due to the XDMCP session client disconnect");
                }
                sessionControl.reset();
            }
        } else if (lastClientAction==LastClientActionType.ResetSession) {
            if (logger.isInfoEnabled()) {
                logger.info("Resetting session due to last client disconnect");
            }
            sessionControl.reset();
        } else if (lastClientAction == LastClientActionType.ExitSession
                || lastClientAction == LastClientActionType.StopSessionAndExit) {
            if (logger.isInfoEnabled()) {
                logger.info("Stopping session due to last client disconnect");
            }
            sessionControl.shutdown();
        }
    }

    private void addConnectedClient() {
        connectedClients++;
        logger.debug("There are now {} connected clients ({} remote)",connectedClients,
                getRemoteConnectedClientCount());
    }

    private void removeConnectedClient() {
        connectedClients--;
        logger.debug("There are now {} connected clients ({} remote)",connectedClients,
                getRemoteConnectedClientCount());
    }

    private int getRemoteConnectedClientCount() {
        // Subtracts each local client whose record exists and is not gone. For example, with 3
        // connected clients and live RWM and RXAIM clients, 1 is remote.
        int count = connectedClients;
        for (XClientEndPoint clientEndPoint : localClients) {
            final Client client = clients.get(clientEndPoint.getClientIndex());
            if (client != null && !client.clientGone) {
                count--;
            }
        }
        return count;
    }

    private int addClient(final int clientConnectorIndex, final boolean xdmcpSessionClient) {
        // Client indexes are requested from 1, while connector indexes are requested from 0.
        final int clientIndex = clients.getNextFreeIndex(1);
        final Client client = new Client(clientIndex, clientConnectorIndex, xdmcpSessionClient);
        clients.set(clientIndex, client);
        if (xdmcpSessionClient) {
            logger.debug("Added client {} (XDMCP Session)", clientIndex);
        } else {
            logger.debug("Added client {}", clientIndex);
        }
        // A client arriving within the delay stops a scheduled reset or shutdown.
        cancelLastClientAction();
        return clientIndex;
    }

    /**
     * Drops only the record; connectedClients was already decremented when the client went.
     */
    private void removeClient(final Client client) {
        clients.remove(client.getClientIndex());
        if (client.xdmcpSessionClient) {
            logger.debug("Removed client {} (XDMCP Session)", client.getClientIndex());
        } else {
            logger.debug("Removed client {}", client.getClientIndex());
        }
    }

    /**
     * Fails the callback when no connector is registered. Otherwise it starts every connector and
     * hands their futures with the callback to StateChangeClosure. Any Throwable is reported
     * through callback.done(e) rather than thrown.
     */
    public void starting(@NotNull final SessionStateCallback callback) {
        setState(SessionState.STARTING);

        try {
            if (clientConnectors.getCount()==0) {
                throw new RXException(new RXInternalError());
            }

            final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();
            for (ClientConnectorEndPoint clientConnector : clientConnectors) {
                futures.add(clientConnector.start());
            }

            new StateChangeClosure(callback, logger, futures);
        } catch (Throwable e) {
            callback.done(e);
        }
    }

    /**
     * State of one X client. The record is removed only after both ClientGone (from the connector)
     * and a CloseClient event with destroyed set have arrived, in either order. Each setter
     * returns whether the other event was already seen, so exactly the second arrival triggers
     * removal.
     */
    private static class Client {
        private final int clientIndex;
        private final int clientConnectorIndex;
        private final boolean xdmcpSessionClient;
        /**
         * Starts as DestroyAll and can be changed by SetCloseDownMode requests. In non-XDMCP
         * sessions, only a departing client in DestroyAll mode can trigger the last-client action.
         */
        private CloseDownMode closeDownMode=CloseDownMode.DestroyAll;
        private boolean clientGone = false;
        private boolean clientDestroyed = false;

        protected Client(final int clientIndex, final int clientConnectorIndex, final boolean xdmcpSessionClient) {
            this.clientIndex = clientIndex;
            this.clientConnectorIndex = clientConnectorIndex;
            this.xdmcpSessionClient = xdmcpSessionClient;
        }

        public int getClientIndex() {
            return clientIndex;
        }

        public int getClientConnectorIndex() {
            return clientConnectorIndex;
        }

        public boolean isClientGone() {
            return clientGone;
        }

        /**
         * Example: if gone arrives first it returns false; when the destroy event comes,
         * setClientDestroyed returns true and the caller removes the record.
         */
        public boolean setClientGone() {
            clientGone = true;
            // Return true if the client has been destroyed
            return clientDestroyed;
        }

        public boolean isClientDestroyed() {
            return clientDestroyed;
        }

        public boolean setClientDestroyed() {
            clientDestroyed = true;
            // Return true if the client connector has closed the connection
            return clientGone;
        }

        public boolean isXdmcpSessionClient() {
            return xdmcpSessionClient;
        }

        public CloseDownMode getCloseDownMode() {
            return closeDownMode;
        }

        public void setCloseDownMode(final CloseDownMode closeDownMode) {
            this.closeDownMode = closeDownMode;
        }
    }

    /**
     * Does nothing outside XDMCP sessions. The event carries the type as its ordinal, together
     * with the address and timeout, and ResponseHandler later routes it through
     * handleStartXDMCPEvent.
     */
    public void startXDMCP() {
        if(xdmcpSession) {
            responseQueue.add(PseudoStartXDMCPEventEnvelope.create(-1, xdmcpType.ordinal(), xdmcpAddress, xdmcpTimeout));
        }
    }

    /**
     * Local clients are added before auto flush is recomputed, so with RWM or RXAIM enabled the
     * request queue keeps buffering external requests until those clients report ready. Response
     * auto flush is switched on before startXDMCP queues its event.
     */
    public void running() {
        setState(SessionState.RUNNING);

        if (rwmEnabled) {
            // The client and its thread share a name built from the calling thread's name.
            final String rwmClientName="RWM-"+ Thread.currentThread().getName();
            final ObservableFuture<XClientEndPoint> futureClientEndPoint =
                    addLocalClient(rwmClientName);
            // Runs once the local endpoint has started. If start failed, the failure is logged and
            // the session runs without RWM; nothing retries it.
            futureClientEndPoint.addListener(new FutureListener<XClientEndPoint>() {
                public void done(final Future<XClientEndPoint> future) {
                    try {
                        final XClientEndPoint endPoint = RXFuture.getResult(futureClientEndPoint);
                        final RWMRunner runnable = new RWMRunner(endPoint);
                        final Thread thread = new Thread(runnable, rwmClientName);
                        thread.start();
                    } catch (RXException e) {
                        logger.warn("Failed to start RWM client", e);
                    }
                }
            });
        }
        if (launchRXAIM) {
            // Launched through the executor; the same task type is used again for each restart.
            executor.execute(new LaunchRXAIMTask());
        }

        // If all local clients are ready then we can automatically execute the request queue.
        updateRequestQueueAutoFlush();
        // Also automatically send any queued responses. This is so the initial XDMCP is sent
        responseQueue.setAutoFlush(true);
        startXDMCP();
    }

    /**
     * Each run adds a new local client under a new index and replaces rxaimRunner. The runner's
     * daemon thread therefore does not keep the JVM alive.
     */
    private class LaunchRXAIMTask implements Runnable {
        public void run() {
            final String rxaimClient = "RXAIM-" + Thread.currentThread().getName();
            final ObservableFuture<XClientEndPoint> futureClientEndPoint =
                    addLocalClient(rxaimClient);
            futureClientEndPoint.addListener(new FutureListener<XClientEndPoint>() {
                public void done(final Future<XClientEndPoint> future) {
                    try {
                        final XClientEndPoint endPoint = RXFuture.getResult(futureClientEndPoint);
                        // Assigned before the thread starts, so clearState can flag this runner
                        // for shutdown.
                        rxaimRunner = new RXAIMRunner(endPoint);
                        final Thread thread = new Thread(rxaimRunner, rxaimClient);
                        thread.setDaemon(true);
                        thread.start();
                        if (logXimActivity) {
                            logger.info("started RXAIM client");
                        }
                    } catch (RXException e) {
                        logger.warn("Failed to start RXAIM client", e);
                    }
                }
            });
        }
    }

    /**
     * Fires the resetting listeners, resets every connector and completes the callback through
     * StateChangeClosure, or at once if there are no connectors. clearState(true) runs right after
     * the resets are launched, without waiting for them to finish.
     */
    public void resetting(final SessionStateCallback callback) {
        setState(SessionState.RESETTING);
        stateListeners.fireResetting();
        if (clientConnectors.getCount()>0) {
            final List<ObservableFuture> futures=new ArrayList<ObservableFuture>();
            for (ClientConnectorEndPoint clientConnector : clientConnectors) {
                futures.add(clientConnector.reset());
            }
            new StateChangeClosure(callback, logger, futures);
        } else {
            callback.done();
        }
        clearState(true);
    }

    /**
     * Same order as resetting, except that connectors are shut down with the given reason and
     * clearState is called with false.
     */
    public void stopping(final SessionStateCallback callback, final RXMsg reason) {
        setState(SessionState.STOPPING);
        stateListeners.fireStopping();
        if (clientConnectors.getCount()>0) {
            final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();
            for (ClientConnectorEndPoint clientConnector : clientConnectors) {
                futures.add(clientConnector.shutdown(reason));
            }
            new StateChangeClosure(callback, logger, futures);
        } else {
            callback.done();
        }
        clearState(false);
    }

    /**
     * Returns the manager to its pre-running condition. It stops the RXAIM restart loop, shuts
     * down local clients, drops queued envelopes, disables response auto flush, cancels any
     * pending last-client action and forgets all clients and counts. The reset flag selects reset
     * rather than clear on both queues.
     */
    private void clearState(final boolean reset) {
        logger.debug("ClientConnectorManager resetting state");
        if (rxaimRunner != null) {
            // Only prevents a relaunch after RXAIM returns; the running RXAIM is not stopped here.
            rxaimRunner.setShutdown(true);
            rxaimRunner = null;
        }
        for (XClientEndPoint clientEndPoint : localClients) {
            // Detached before shutdown, so requests the endpoint emits while closing are not
            // routed here.
            clientEndPoint.setRequestSink(null);
            clientEndPoint.shutdown(null);
        }
        localClients.clear();

        EnvelopeVisitor<XResponseEnvelope> queuedResponseVisitor = null;
        EnvelopeVisitor<XRequestEnvelope> queuedRequestVisitor = null;
        // The logging visitors are built only at debug level; otherwise null is passed to the
        // queues.
        if (logger.isDebugEnabled()) {
            final String reason = reset ? "reset" : "shutdown";
            queuedRequestVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping queued request due to " + reason + ": ");
            queuedResponseVisitor = new LogEnvelopeVisitor<XResponseEnvelope>(logger, Level.DEBUG, "Dropping queued response due to " + reason + ": ");
        }
        if (reset) {
            requestQueue.reset(queuedRequestVisitor);
            responseQueue.reset(queuedResponseVisitor);
        } else {
            requestQueue.clear(queuedRequestVisitor);
            responseQueue.clear(queuedResponseVisitor);
        }

        // If we have just reset/stopped then it is safe to assume that we need to buffer client requests until all
        // internal clients are running again
        updateRequestQueueAutoFlush();
        responseQueue.setAutoFlush(false);
        // Stays off until a remote client again receives a successful connection setup reply.
        lastClientActionEnabled =false;
        cancelLastClientAction();
        // Zeroed rather than decremented, because no client gone requests are processed for
        // clients dropped here.
        connectedClients=0;
        clients.clear();
    }

    // Listeners ===================================================================================

    public void addListener(final ClientConnectorManagerListener listener) {
        listeners.add(listener);
    }
    public void addStateListener(final SessionStateListener listener) {
        stateListeners.add(listener);
    }
    public void removeStateListener(final SessionStateListener listener) {
        stateListeners.remove(listener);
    }

    // Request and Response handlers ===============================================================

    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        /**
         * Returning null ends handling here, after the envelope was queued, dropped or consumed;
         * returning requestSink passes it on. When not running, only requests impervious to reset
         * are kept, and only while the target state is RUNNING. Everything else is logged and
         * dropped.
         */
        public final EnvelopeHandler<XRequestEnvelope> handle(final XRequestEnvelope envelope) {
            if (!isRunning()) {
                // If we're not running but have RUNNING as the target state, then it is possible that the internal
                // clients haven't started yet, so queue any received requests that are impervious to reset.
                if (envelope.isImperviousToReset() &&
                        getState().getTargetState()==SessionState.RUNNING) {
                    logger.debug("Deferring request: {}", envelope);
                    requestQueue.add(envelope);
                } else {
                    logger.debug("Dropping request: {}",  envelope);
                }
                return null;
            }

            // Flushing first lets queued requests reach the sink ahead of the current one, which
            // keeps their original order.
            if (allInternalClientsReady) {
                // If all internal clients are ready then flush any queued requests first
                requestQueue.flush();
            } else {
                // Requests from internal clients are processed immediately. Requests from external clients are
                // queued until all internal clients are ready so we don't get requests out of order.
                if (isExternalRequest(envelope)) {
                    logger.trace("Queueing request for external client: {}", envelope);
                    requestQueue.add(envelope);
                    return null;
                }
            }

            // Pseudo requests other than the three listed fall through and are forwarded
            // unchanged.
            if (envelope.isPseudo()) {
                if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientIndex)) {
                    return handleClientIndexRequest((RawClientIndexRequest) envelope.getRequest());
                } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
                    return handleClientGoneRequest((RawClientGoneRequest) envelope.getRequest());
                } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOXDMCPError)) {
                    return handleXDMCPErrorRequest((RawXDMCPErrorRequest) envelope.getRequest());
                }
            } else if (envelope.isRequest(OpCode.SET_CLOSE_DOWN_MODE)) {
                return handleSetCloseDownModeRequest((RawSetCloseDownModeRequest) envelope.getRequest());
            }

            return requestSink;
        }

        /**
         * A request is external unless its client index matches a registered local client, so an
         * unknown index counts as external.
         */
        private boolean isExternalRequest(final XRequestEnvelope envelope) {
            boolean belongsToExternalClient=true;
            for (XClientEndPoint endPoint : localClients) {
                if (endPoint.getClientIndex()==envelope.getClientIndex()) {
                    belongsToExternalClient = false;
                    break;
                }
            }
            return belongsToExternalClient;
        }

        public String toString() {
            return "ClientConnectorManager.RequestHandler";
        }
    }

    /**
     * Recomputes readiness over all local clients; with none registered the result is true.
     */
    public void notifyClientReady() {
        boolean allReady=true;
        for (XClientEndPoint endPoint : localClients) {
            if (!endPoint.isClientReady()) {
                allReady = false;
                break;
            }
        }
        setAllInternalClientsReady(allReady);
    }

    private EnvelopeHandler<XRequestEnvelope> handleXDMCPErrorRequest(final RawXDMCPErrorRequest rawXDMCPErrorRequest) {
        // The XDMCP error shuts the session down, but the request is still forwarded.
        sessionControl.shutdown(rawXDMCPErrorRequest.error);
        return requestSink;
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleClientIndexRequest(final RawClientIndexRequest request) {
        final int clientConnectorIndex=request.clientConnectorIndex;
        final ClientConnectorEndPoint clientConnector = clientConnectors.get(clientConnectorIndex);
        final boolean xdmcpSessionClient = isXdmcpSession() && getRemoteConnectedClientCount() == 0;
        // The connector index must name a registered connector. With assertions disabled, a
        // missing one fails at getIndex with NullPointerException.
        assert(clientConnector!=null);
        final int clientIndex = addClient(clientConnector.getIndex(), xdmcpSessionClient);
        addConnectedClient();
        responseQueue.add(PseudoClientIndexEventEnvelope.create(-1, clientIndex));
        return null;
    }

    /**
     * Decrements the connected count and marks the client gone, removing the record if it was
     * already destroyed. If last-client handling is enabled, an XDMCP session reacts only to its
     * session client. Other sessions react only when the client was in DestroyAll mode and no
     * remote client remains. For example, a last remote client in RetainPermanent mode schedules
     * nothing.
     */
    private EnvelopeHandler<XRequestEnvelope> handleClientGoneRequest(final RawClientGoneRequest request) {
        final Client client = clients.get(request.clientIndex);
        if (client!=null) {
            if (client.isXdmcpSessionClient()) {
                logger.debug("Client {} gone (XDMCP Session)", request.clientIndex);
            } else {
                logger.debug("Client {} gone", request.clientIndex);
            }

            removeConnectedClient();

            // True only when the destroy event came first; otherwise the record waits for the
            // CloseClient event.
            if (client.setClientGone()) {
                // The client has already been destroyed, so remove the client
                removeClient(client);
            }

            if (lastClientActionEnabled) {
                if (isXdmcpSession()) {
                    // XDMCP session client is the one we started through XDMCP. If that disconnects then exit
                    if (client.isXdmcpSessionClient()) {
                        if (logger.isInfoEnabled()) {
                            logger.info("XDMCP session client disconnected.");
                        }
                        scheduleLastClientAction();
                    }
                } else if (client.getCloseDownMode() == CloseDownMode.DestroyAll &&
                        getRemoteConnectedClientCount() == 0) {
                    if (logger.isInfoEnabled()) {
                        logger.info("Last client disconnected with a CloseDownMode of DestroyAll.");
                    }
                    scheduleLastClientAction();
                }
            }
        } else {
            // An unknown index is logged, and the request is still forwarded.
            logger.warn("Client doesn't exist for index: " + request.clientIndex);
        }
        return requestSink;
    }

    /**
     * An out-of-range mode raises ErrorException, which is logged and ignored, leaving the
     * client's mode unchanged. The request is forwarded to the sink in every case.
     */
    private EnvelopeHandler<XRequestEnvelope> handleSetCloseDownModeRequest(final RawSetCloseDownModeRequest request) {
        try {
            final CloseDownMode mode=Request.verifyEnum(CloseDownMode.class, request.mode, "mode");
            final Client client = clients.get(request.getClientIndex());
            if (client!=null) {
                client.setCloseDownMode(mode);
            } else {
                logger.warn("Client doesn't exist for index: " + request.clientIndex);
            }
        } catch (ErrorException e) {
            logger.debug("Ignoring SetCloseDownMode request due to bad value");
        }
        return requestSink;
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Nullable
        public final EnvelopeHandler<XResponseEnvelope> handle(final XResponseEnvelope envelope) {
            final EnvelopeHandler<XResponseEnvelope> sink;

            // We've received some sort of response. Flush any queued responses to ensure ordering
            responseQueue.flush();

            if (envelope.isConnectionSetupReply()) {
                final RawConnectionSetupReply reply=(RawConnectionSetupReply) envelope.getResponse();
                // A nonzero success value on the reply for a client not in localClients marks a
                // remote connection, which is the only thing that enables last-client handling.
                if (reply.reply.success!=0 && localClients.get(envelope.getClientIndex())==null) {
                    // Enable the client GONE handling. Note that client GONE is only sent if a client
                    // has successfully connected.
                    lastClientActionEnabled=true;
                }
            }

            if (envelope.isPseudo()) {
                if (envelope.isEvent(EventCode.CloseClient)) {
                    sink=handleCloseClientEvent((IPseudoRawCloseClientEvent) envelope.getResponse());
                } else if (envelope.isEvent(EventCode.CreateAtom) || envelope.isEvent(EventCode.GrabServer) ||
                        envelope.isEvent(EventCode.UngrabServer)) {
                    // These events are copied to every connector through the executor, and the
                    // null sink stops the envelope from also being forwarded.
                    for (ClientConnectorEndPoint clientConnector : clientConnectors) {
                        executor.dispatch(clientConnector.getResponseHandler(), envelope);
                    }
                    sink=null;
                } else if (envelope.isEvent(EventCode.ClientIndex)) {
                    final PseudoRawClientIndexEvent event=(PseudoRawClientIndexEvent) envelope.getResponse();
                    // Routed by the event's newClientIndex rather than by the envelope's client
                    // index, so it reaches the connector that asked for the index.
                    sink = getResponseHandlerForClient(event.newClientIndex);
                } else if (envelope.isEvent(EventCode.StartXDMCP)) {
                    sink = handleStartXDMCPEvent(envelope);
                } else if (envelope.isEvent(EventCode.SelectXDMHost)) {
                    // The XDMCP dialogs' answers go back to the server as pseudo requests, queued so
                    // that they are dispatched after this response, not from within it.
                    final PseudoRawSelectXDMHostEvent event=(PseudoRawSelectXDMHostEvent) envelope.getResponse();
                    requestQueue.add(SelectXDMHostRequestEnvelope.create(event.host));
                    sink=null;
                } else if (envelope.isEvent(EventCode.AcknowledgeXDMCPError)) {
                    requestQueue.add(AcknowledgeXDMCPErrorRequestEnvelope.create());
                    sink=null;
                } else {
                    // Other pseudo events go to the owner of their client, or are dropped when no
                    // owner is found.
                    sink=getResponseHandlerForClient(envelope.getClientIndex());
                    if(sink == null) {
                        logger.warn("Dropping response: " + envelope);
                    }
                }
            } else {
                sink=getResponseHandlerForClient(envelope.getClientIndex());
                if(sink == null) {
                    logger.warn("Dropping response: " + envelope);
                }
            }

            return sink;
        }

        public String toString() {
            return "ClientConnectorManager.ResponseHandler";
        }
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleCloseClientEvent(final IPseudoRawCloseClientEvent event) {
        final EnvelopeHandler<XResponseEnvelope> sink;
        sink=getResponseHandlerForClient(event.getClientIndex());

        final int clientIndex = event.getClientIndex();
        final Client client = clients.get(clientIndex);
        if (client!=null) {
            if (event.destroyed()==1) {
                if (client.isXdmcpSessionClient()) {
                    logger.debug("Client {} destroyed (XDMCP Session)", clientIndex);
                } else {
                    logger.debug("Client {} destroyed", clientIndex);
                }
                if (client.setClientDestroyed()) {
                    // If here then the client connector has told us that the client he's talking to has gone
                    // So remove the client
                    removeClient(client);
                }
            } else {
                logger.debug("Client {} closed (but not yet destroyed)", clientIndex);
            }
        } else {
            logger.warn("Client doesn't exist for index: " + clientIndex);
        }
        return sink;
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleStartXDMCPEvent(final XResponseEnvelope<PseudoRawStartXDMCPEvent> envelope) {
        final PseudoRawStartXDMCPEvent event = envelope.getResponse();
        if (event.type == XDMCPType.BROADCAST.ordinal()) {
            if (clientConnectors.getCount()==1) {
                return clientConnectors.iterator().next().getResponseHandler();
            }
            for (ClientConnectorEndPoint clientConnector : clientConnectors) {
                executor.dispatch(clientConnector.getResponseHandler(), envelope);
            }
            return null;
        } else {
            final StartXDMCP startTask = new StartXDMCP(this, envelope.getResponse());
            startTask(startTask);
            return null;
        }
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> getResponseHandlerForClient(final int clientIndex) {
        final Client client = clients.get(clientIndex);
        if (client !=null) {
            final int clientConnectorIndex = client.getClientConnectorIndex();
            if (clientConnectorIndex!=-1) {
                final ClientConnectorEndPoint clientConnector= clientConnectors.get(clientConnectorIndex);
                if (clientConnector!=null) {
                    return clientConnector.getResponseHandler();
                }
            } else {
                XClientEndPoint clientEndPoint = localClients.get(clientIndex);
                if (clientEndPoint!=null) {
                    return clientEndPoint.getResponseHandler();
                }
            }
        }
        return null;
    }

    // Task Management =============================================================================

    private void addEndPoint(final ClientConnectorEndPoint clientConnector) {
        final int clientConnectorIndex=clientConnector.getIndex();
        logger.debug("Registering client connector {}", clientConnectorIndex);
        // The connector is stored before listeners are notified, so listeners already find it in
        // the index.
        clientConnectors.set(clientConnectorIndex, clientConnector);
        listeners.fireClientConnectorAdded(clientConnector);
    }

    private void removeEndPoint(final ClientConnectorEndPoint clientConnector) {
        final int clientConnectorIndex=clientConnector.getIndex();
        logger.debug("Unregistering client connector {}", clientConnectorIndex);

        // Dispatches a ClientGone request through requestHandler for each client of this connector
        // not yet marked gone. Counts and the last-client action are then updated as if the
        // connector had reported each departure. This happens before the connector leaves
        // clientConnectors.
        if (getState()!=SessionState.SHUTDOWN) {
            // Only send the client gone message if the session hasn't been shutdown
            for (Client client : clients) {
                if (client.clientConnectorIndex==clientConnectorIndex && !client.isClientGone()) {
                    executor.dispatchAndRelease(requestHandler,
                            ClientGoneRequestEnvelope.create(client.clientIndex ));
                }
            }
        }
        clientConnectors.remove(clientConnectorIndex);
        listeners.fireClientConnectorRemoved(clientConnector);
    }

    private void startTask(final ClientConnectorManagerMultiStepTask task) {
        // Added to the tracker before it executes, so printState lists it even if it finishes
        // during execute.
        tasks.add(task);
        task.execute();
    }

    /**
     * Runs RWM on its local endpoint in a dedicated thread. Any Throwable is logged and ends the
     * thread, and RWM is not restarted.
     */
    private static class RWMRunner implements Runnable {
        private final XClientEndPoint clientEndPoint;

        private RWMRunner(final XClientEndPoint clientEndPoint) {
            this.clientEndPoint = clientEndPoint;
        }

        public void run() {
            try {
                final RWM rwm=new RWM();
                rwm.run(clientEndPoint);
            } catch (Throwable e) {
                logger.warn("Uncaught exception running RWM", e);
            }
        }
    }

    /**
     * When RXAIM returns normally and shutdown is not set, a fresh LaunchRXAIMTask runs after 100
     * ms with a new local client. shutdown is volatile because clearState sets it from a different
     * thread than the one running this loop.
     */
    private class RXAIMRunner implements Runnable {
        private final XClientEndPoint clientEndPoint;
        private volatile boolean shutdown;

        private RXAIMRunner(final XClientEndPoint clientEndPoint) {
            this.clientEndPoint = clientEndPoint;
            this.shutdown = false;
        }

        public void setShutdown(final boolean shutdown) {
            this.shutdown = shutdown;
        }

        public void run() {
            try {
                final RXAIM rxaim=new RXAIM(removeSpotLocation, logXimActivity);
                rxaim.run(clientEndPoint);
                // RXAIM has terminated; restart it unless we are shutting down
                if (logXimActivity) {
                    logger.info("RXAIM client terminated, will"+(shutdown?" not":"")+" restart");
                }
                // Reached only on normal return; a Throwable from RXAIM is logged and stops the
                // restart loop.
                if (!shutdown) {
                    executor.execute(new LaunchRXAIMTask(), 100, TimeUnit.MILLISECONDS);
                }
            } catch (Throwable e) {
                logger.warn("Uncaught exception running RXAIM", e);
            }
        }
    }

    /**
     * Writes a diagnostic snapshot: the state, connector indexes, the connected count, every
     * client record with its flags, whether a last-client action is pending, and tracked tasks.
     */
    public void printState(final SessionPrintStream output) {
        output.startBanner("ClientConnectorManager");
        final StringBuilder clientConnectorIndexes =new StringBuilder();
        for (ClientConnectorEndPoint clientConnector : clientConnectors) {
            // Commas are placed between indexes only, so three connectors print as 0, 1, 2.
            if (clientConnectorIndexes.length()>0) clientConnectorIndexes.append(", ");
            clientConnectorIndexes.append(clientConnector.getIndex());
        }
        output.printField("state", getState().toString());
        output.printField("client-connector-indexes", clientConnectorIndexes);
        output.printField("connected-client-count", connectedClients);
        output.startLabel("x-clients");
            for (Client client : clients) {
                output.print(client.clientIndex);
                output.print(": clientConnectorIndex=");
                output.print(client.clientConnectorIndex);
                output.print("; xdmcpSessionClient=");
                output.print(client.xdmcpSessionClient);
                output.print("; closeDownMode=");
                output.print(client.closeDownMode.toString());
                output.print("; gone=");
                output.print(client.isClientGone());
                output.print("; destroyed=");
                output.print(client.isClientDestroyed());
                output.println(";");
            }
        output.endLabel();
        output.printField("last-client-action-scheduled", lastClientActionFuture!=null ? "true" : "false");
        output.startLabel("tasks");
        for (ObservableFuture task : tasks) {
            output.println(task.toString());
        }
        output.endLabel();
        output.endBanner();
    }

}
