/*
 * Fans X protocol requests from a session's clients out to every attached X server endpoint and
 * merges the servers' replies back into one stream for the response sink. Requests enter through
 * RequestHandler and pass through ServerManagerRequestQueue, which can hold query requests for a
 * single low-latency query server; the rest go to each server in the request pipe. With several
 * servers, each reply waits in a singly linked ResponseInfo list until every expected server has
 * sent an equal reply, and a server whose reply differs is shut down. A dispatch-state stack and a
 * reset counter guard against re-entrant dispatch and against resets during dispatch.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.CompressionType;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.NoServerFoundToCopyError;
import com.meldavex.rx.messages.session.NotInProperStateError;
import com.meldavex.rx.messages.session.ServerExceptionError;
import com.meldavex.rx.messages.session.ServerNotFoundError;
import com.meldavex.rx.messages.session.ServerOutOfSyncError;
import com.meldavex.rx.messages.session.SourceServerNotFoundError;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetInputServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetIdleTimeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetTimeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawExceptionEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetIdleTimeRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetTimeRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all servers for a session.
 */
public final class ServerManager
    extends SessionStateAwareImpl
    implements Iterable<XServerEndPoint>,
               ServerManagerRequestQueue.IAccessor {
    static final Logger logger = LogManager.getLogger();
    @NotNull
    public static final String PROTOCOL_DEBUG_LOGGER_NAME = "XProtocolDebugTracing_ServerManager";
    /**
     * Labels used by createServerResponseStateDescription to mark, for one server, whether it has
     * sent a list entry, is still expected to send it, or is neither, as for a query reply limited
     * to other servers.
     */
    private static final String RECEIVED_REPLY = "[received]";
    private static final String EXPECTED_REPLY = "[expected]";
    private static final String QUERY_REPLY = "[query]";
    /**
     * Minimum drop in weighted latency needed before the query server is switched to a non-local
     * candidate; e.g. current 10.0 and best 7.5 differ by 2.5, so no switch, while best 6.5
     * differs by 3.5 and switches.
     */
    private static final float LATENCY_IMPROVEMENT_THRESHOLD = 3.0f;
    /**
     * Upper bound on how many already synchronized replies are kept at the head of the list;
     * processSynchronizedReplies releases the oldest beyond this count, and the kept ones appear
     * in printState and sync-failure reports.
     */
    private static final int MAX_SYNCHRONIZED_REPLY_HISTORY = SystemProperties.ReplyHistory.getInteger();
    private final NioExecutor executor;
    private final ExecutorFactory executorFactory;
    private final SessionControl sessionControl;
    private final SessionLocation sessionLocation;
    private final SessionUser owner;
    private final String sessionDefinitionName;
    private final XServerFactory localXServerFactory;
    private final ProtocolDebugContextFactory debugContextFactory;
    private final ProtocolLogger protocolLogger;
    private final ServerManagerStatistics statistics;
    /**
     * Entry points handed to others: requestHandler through getRequestHandler, responseHandler as
     * each endpoint's response sink.
     */
    private final RequestHandler requestHandler = new RequestHandler();
    private final ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Downstream handler for forwarded replies and input events; read at each dispatch, so it
     * stays null until setResponseSink is called.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink;
    @NotNull
    private final IndexManager<XServerEndPoint> servers = new IndexManager<XServerEndPoint>();
    @NotNull
    private final IndexManager<XServerEndPoint> requestPipeServers = new IndexManager<XServerEndPoint>();
    @NotNull
    private final IndexManager<XServerEndPoint> responsePipeServers = new IndexManager<XServerEndPoint>();
    @NotNull
    private final IndexManager<ClientState> clients = new IndexManager<ClientState>();
    @NotNull
    private final InputServerManager inputServerManager = new InputServerManager(this, logger);
    @NotNull private final LocalServerStrategy localServerStrategy;
    /**
     * Records whether code is inside request or response handling; dispatchRequest reads the top
     * entry to queue instead of dispatch while a response is being handled.
     */
    private final Stack<DispatchState> dispatchStateStack = new Stack<DispatchState>();
    private final ServerManagerRequestQueue requestQueue;
    /**
     * NewServer and CopyServer tasks, listed by printState.
     */
    private final TaskTracker tasks = new TaskTracker();
    /**
     * Session clock sampled into injected SetTime and SetIdleTime requests.
     */
    private final SessionTime time = new SessionTime();
    /**
     * Numbers ResponseInfo entries; incremented before each new entry and not reset by
     * resetReplyInfo, so numbers keep rising across resets.
     */
    private long lastResponseNum;
    /**
     * Three cursors into one singly linked ResponseInfo list ordered by arrival: the oldest entry
     * some server still has to confirm, the oldest entry not yet forwarded to responseSink, and
     * the oldest retained confirmed entry. A null cursor means no such entry.
     */
    private ResponseInfo firstUnsynchronizedResponse = null;
    private ResponseInfo firstUnprocessedResponse = null;
    private ResponseInfo firstSynchronizedResponse = null;
    /**
     * For each response-pipe server, the last list entry it sent or matched, or a responseNum -1
     * sentinel before its first; the entry it must match next is found by walking forward from
     * here.
     */
    private final IndexManager<ResponseInfo> lastResponseByServer = new IndexManager<ResponseInfo>();
    /**
     * Server that alone answers query requests held by the request queue; null until chosen, and
     * again after it is removed.
     */
    private XServerEndPoint queryServer = null;
    /**
     * Allowed lead of forwarded replies over the input server's last reply, in milliseconds as
     * logged by updateMaxInputServerSkew, where it is recomputed.
     */
    private int maxInputServerSkew = SystemProperties.MinInputSkew.getInteger();
    @NotNull
    private final CompressionType compression;
    private int compressionImageQuality;
    /**
     * Idle shutdown settings; a timeout of 0 or less disables the timer, and suspendedTimeoutTask
     * is non-null only while a shutdown is scheduled.
     */
    private int suspendedTimeout = 0;
    private TimeUnit suspendedTimeoutUnits = TimeUnit.MINUTES;
    private Future<Void> suspendedTimeoutTask = null;
    /**
     * Incremented by clearState on each reset or stop; dispatch code compares it before and after
     * a dispatch to detect a reset that happened inside the call.
     */
    private int resetCount = 0;
    private final ServerManagerListenerList listeners = new ServerManagerListenerList();
    private final SessionStateListenerList stateListeners = new SessionStateListenerList();
    /**
     * One listener shared by all endpoints, attached in addEndPoint and detached in
     * removeEndPoint.
     */
    private final XServerEndPointListener serverListener = new MyXServerEndPointListener();

    /** @noinspection JavaDoc*/
    public ServerManager(NioExecutor executor, ExecutorFactory executorFactory, SessionControl sessionControl,
            SessionLocation sessionLocation, XServerFactory localXServerFactory, SessionUser owner,
            String sessionDefinitionName, ProtocolDebugContextFactory debugContextFactory,
            @NotNull LocalServerStrategy localServerStrategy, boolean isGLXEnabled,
            @NotNull CompressionType compression, int compressionImageQuality) {
        super(logger);
        this.executor = executor;
        this.executorFactory = executorFactory;
        this.sessionControl = sessionControl;
        this.sessionLocation = sessionLocation;
        this.owner = owner;
        this.sessionDefinitionName = sessionDefinitionName;
        this.localXServerFactory = localXServerFactory;
        this.debugContextFactory = debugContextFactory;
        this.localServerStrategy = localServerStrategy;
        this.compression = compression;
        this.compressionImageQuality = compressionImageQuality;
        this.protocolLogger = new ProtocolLogger(LogManager.getLogger(PROTOCOL_DEBUG_LOGGER_NAME), debugContextFactory);
        this.statistics = new ServerManagerStatistics(executor.getName());
        this.requestQueue = new ServerManagerRequestQueue(this);
        // Seeds the dispatch-state stack; the handlers pop only what they push, so this NONE entry
        // stays at the bottom for peek().
        this.dispatchStateStack.push(DispatchState.NONE);
    }

    @Override
    public String toString() {
        return "ServerManager";
    }

    public NioExecutor getExecutor() {
        return executor;
    }

    public ExecutorFactory getExecutorFactory() {
        return executorFactory;
    }

    public UUID getSessionId() {
        return sessionLocation.getSessionId();
    }

    public SessionUser getOwner() {
        return owner;
    }

    public String getSessionDefinitionName() {
        return sessionDefinitionName;
    }

    public UUID getLocationId() {
        return sessionLocation.getNodeLocation().getLocationId();
    }

    public XServerFactory getLocalXServerFactory() {
        return localXServerFactory;
    }

    public void setSuspendedTimeout(int suspendedTimeout, TimeUnit suspendedTimeoutUnits) {
        this.suspendedTimeout = suspendedTimeout;
        this.suspendedTimeoutUnits = suspendedTimeoutUnits;
    }

    @NotNull
    public LocalServerStrategy getLocalServerStrategy() {
        @NotNull LocalServerStrategy localServerStrategy = this.localServerStrategy;
        return localServerStrategy;
    }

    @Override
    public Iterator<XServerEndPoint> iterator() {
        return servers.iterator();
    }

    @Nullable
    public XServerEndPoint getServer(int index) {
        // Null when no endpoint holds this index.
        return servers.get(index);
    }

    @NotNull
    private XServerEndPoint getValidServer(int index) {
        final XServerEndPoint server = servers.get(index);

        assert server != null;
        return server;
    }

    @Nullable
    public XServerEndPoint getServerById(final UUID id) {
        // Linear scan over all endpoints; returns null when no endpoint has this id.
        for (final XServerEndPoint server : servers) {
            if (server.getId().equals(id)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Set the input server by id. A null value leaves the session without an input server, so any subsequent input
     * events are dropped.
     */
    public ObservableFuture<Void> setInputServer(@Nullable final UUID serverId) {
        // Failures are reported through an already completed future rather than thrown, so the
        // caller handles both cases through the future.
        try {
            if (!isRunningOrResetting()) {
                throw new RXException(new NotInProperStateError());
            }
            // -1 is the no-input-server index, as getInputServer and fireInputServerChanged also
            // treat it.
            int serverIndex = -1;
            if (serverId != null) {
                final XServerEndPoint server = getServerById(serverId);

                if (server == null) {
                    throw new RXException(new ServerNotFoundError());
                }
                serverIndex = server.getIndex(); 
            }
            return inputServerManager.setInputServer(serverIndex);
        } catch (RXException e) {
            return new CompletedExecutorTask<Void>(executor, e);
        }
    }

    void fireInputServerChanged(int serverIndex) {
    	// An index of -1 reaches listeners as a null server.
    	XServerEndPoint server = null;
        if (serverIndex != -1) {
            server = servers.get(serverIndex);
        }
        listeners.fireInputServerChanged(server);
    }

    public UUID getInputServer() {
        final int inputServerIndex = inputServerManager.getCurrentInputServer();

        // Maps the input server index back to its id, or null when the index is -1.
        return inputServerIndex != -1 ?
               getValidServer(inputServerIndex).getId() :
               null;
    }

    /** @noinspection JavaDoc*/
    public ObservableFuture<XServerEndPoint> addNewServer(XServerFactory factory, SessionUser serverOwner,
            XSessionElement sessionDefinition, XDMCPConfigElement xdmcpConfigElement, ColorSchemeElement colorScheme,
            KeyboardMapElement keyboardMap, OriginatingDefaults originatingDefaults, @Nullable UUID serverID) {
        // New servers can be added only while the session is INITIAL; in any other state the
        // caller gets a failed future.
        try {
            final SessionState state = getState();
            if (state != SessionState.INITIAL) {
                throw new RXException(new RXInternalError());
            }
        } catch (RXException e) {
            return new CompletedExecutorTask<XServerEndPoint>(executor, e);
        }
        final int serverIndex = servers.getNextFreeIndex(0);
        final XServerEndPoint server = new XServerEndPoint(serverIndex, this, factory.getNodeLocation(), serverOwner,
                                                           compression, serverID);
        // The endpoint reports replies to responseHandler, then joins the server map and both
        // pipes with no source, so it starts from its own sentinel and is expected to match no
        // earlier replies.
        server.setResponseSink(responseHandler);
        addEndPoint(server);
        registerForRequestAndResponse(server, null);

        // NewServer performs the setup and is itself returned as the caller's future; it is also
        // kept in tasks for printState.
        final NewServer newTask = new NewServer(this, server, factory, sessionDefinition, xdmcpConfigElement,
                                                colorScheme, keyboardMap, originatingDefaults);

        tasks.add(newTask);
        newTask.execute();
        //noinspection unchecked
        return newTask;
    }

    void registerForRequestAndResponse(XServerEndPoint server, @Nullable XServerEndPoint source) {
        addRequestState(server, source);
        addResponseState(server, source);
    }

    public XServerEndPoint getBestServerToCopy() throws RXException {
        // Picks the source for a copied server: condemned servers are skipped, the first local one
        // wins at once, otherwise a bandwidth-weighted server beats an unweighted one and higher
        // weighted bandwidth beats lower. With no usable server it throws
        // NoServerFoundToCopyError.
        XServerEndPoint source = null;
        for (XServerEndPoint server : servers) {
            if (server.isCondemned()) continue;
            if (server.isLocal()) {
                source = server;
                break;
            }
            if (source == null) {
                source = server;
                continue;
            }
            if (server.getMetrics().isBandwidthWeighted() && (!source.getMetrics().isBandwidthWeighted() || server.getMetrics().getWeightedBandwidth() > source.getMetrics().getWeightedBandwidth())) {
                source = server;
            }
        }
        if (source == null) {
            throw new RXException(new NoServerFoundToCopyError());
        }
        return source;
    }

    /** @noinspection JavaDoc*/
    @Nullable 
    public ObservableFuture<XServerEndPoint> addCopiedServer(XServerFactory factory, SessionUser serverOwner,
            int sourceServerIndex) {
        final XServerEndPoint source; 
        // Copying needs a session running or heading to RUNNING and an existing source; otherwise
        // the caller gets a failed future.
        try {
        	final SessionState state  = getState();
            if (state.getTargetState()  != SessionState.RUNNING) {
                throw new RXException(new NotInProperStateError());
            }
            source = servers.get(sourceServerIndex);
            if (source == null) {
                throw new RXException(new SourceServerNotFoundError());
            }
        } catch (RXException e) {
            return new CompletedExecutorTask<XServerEndPoint>(executor, e);
        }
        // The new endpoint is started and put in the server map here but not yet in either pipe;
        // CopyServer receives the source, the start future and the factory.
        final int serverIndex = servers.getNextFreeIndex(0);
        final XServerEndPoint server = new XServerEndPoint(serverIndex, this, factory.getNodeLocation(), serverOwner,
                                                            compression, null);
        server.setResponseSink(responseHandler);
        final ObservableFuture<Void> startTask = server.start();
        addEndPoint(server);

        final CopyServer copyTask = new CopyServer(this, source, server, startTask, factory);
        tasks.add(copyTask);
        copyTask.execute();
        //noinspection unchecked
        return copyTask;
    }

    public void removeServer(XServerEndPoint server) {
        // Acts only if the index still maps to this exact instance, so a stale or already removed
        // endpoint is ignored; its response sink is cleared before removal.
        final int serverIndex = server.getIndex();
        if (servers.get(serverIndex) == server) {
            server.setResponseSink(null);
            removeEndPoint(server);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void starting(@NotNull final SessionStateCallback callback) {
        // STARTING is set before validation, so a session with no servers still enters STARTING
        // and reports the internal error through the callback.
        setState(SessionState.STARTING);
        try {
            if (servers.getCount() == 0) {
                throw new RXException(new RXInternalError());
            }
            // Starts each server and hands every start future, with the callback, to
            // StateChangeClosure.
            final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();

            for (final XServerEndPoint server : servers) {
                //noinspection unchecked
                futures.add(server.start());
            }
            new StateChangeClosure(callback, logger, futures);
            statistics.register();
        } catch (Throwable e) {
            callback.done(e);
        }
    }

    @Override
    public void running() {
        setState(SessionState.RUNNING);
        // Reapplies the current input server now that the session is RUNNING, then starts or
        // cancels the idle shutdown timer for the new state.
        inputServerManager.setInputServer(inputServerManager.getCurrentInputServer());
        updateSuspendedTimeoutTask();
    }

    @Override
    public void resetting(final SessionStateCallback callback) {
        setState(SessionState.RESETTING);
        // Listeners hear of the reset before servers are reset; clearState runs after the reset
        // futures are handed over, and its resetCount bump makes a dispatch that returns
        // afterwards throw SessionResetException.
        stateListeners.fireResetting();
        if (servers.getCount() > 0) {
            final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();
            for (final XServerEndPoint server : servers) {
                futures.add(server.reset());
            }
            new StateChangeClosure(callback, logger, futures);
        } else {
            // With no servers there is nothing to wait for, so the callback completes at once.
            callback.done();
        }
        clearState();
    }

    @Override
    public void stopping(final SessionStateCallback callback, final RXMsg reason) {
        // Same shape as resetting, but each server is shut down with the given reason, statistics
        // are unregistered, and updateSuspendedTimeoutTask cancels a pending idle shutdown once
        // the target state is no longer RUNNING.
        setState(SessionState.STOPPING);
        stateListeners.fireStopping();
        if (servers.getCount() > 0) {
            final List<ObservableFuture> futures = new ArrayList<ObservableFuture>();
            for (final XServerEndPoint server : servers) {
                futures.add(server.shutdown(reason));
            }
            new StateChangeClosure(callback, logger, futures);
        } else {
            callback.done();
        }
        statistics.unregister();
        updateSuspendedTimeoutTask();
        clearState();
    }

    /**
     * Drops all per-session protocol bookkeeping: request queue entries, the reply list and known
     * clients.
     */
    private void clearState() {
        logger.debug("ServerManager resetting state");
        ++resetCount;
        requestQueue.resetRequestInfo();
        resetReplyInfo();
        clients.clear();
    }

    private void resetReplyInfo() {
        // Starts from the oldest retained entry so both kept history and unconfirmed entries
        // release their envelope references; sentinels have nothing to release.
        for (ResponseInfo response = (firstSynchronizedResponse != null ? firstSynchronizedResponse : firstUnsynchronizedResponse); response != null; response = response.next) {
            response.release();
        }
        statistics.reset();
        firstUnsynchronizedResponse = null;
        firstUnprocessedResponse = null;
        firstSynchronizedResponse = null;
        // One sentinel is shared by all response-pipe servers; getResponsePriorToExpected points
        // its next at the first unsynchronized entry, so each server resumes matching from the
        // same place after a reset.
        final ResponseInfo responseInfo = new ResponseInfo();
        for (final XServerEndPoint server : responsePipeServers) {
            lastResponseByServer.set(server.getIndex(), responseInfo);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Listeners
    //-----------------------------------------------------------------------------------------------------------------

    public void addListener(final ServerManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ServerManagerListener listener) {
        listeners.remove(listener);
    }

    public void addStateListener(final SessionStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(final SessionStateListener listener) {
        stateListeners.remove(listener);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Handlers
    //-----------------------------------------------------------------------------------------------------------------

    public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    /**
     * Decided only by the class of the local server strategy.
     */
    public boolean isFaultTolerantSession() {
        return localServerStrategy instanceof AlwaysMaintainLocalServerStrategy;
    }

    public boolean isConstantCompression() {
        return compression.isConstant();
    }

    public int getCompressionImageQuality() {
        return compressionImageQuality;
    }

    int getRequestQueueDepth() {
        return requestQueue.getRequestList().size();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Debug State
    //-----------------------------------------------------------------------------------------------------------------

    public void printState(final SessionPrintStream output) {
        // Writes a debug dump: summary fields, tasks, queued requests, the retained reply list
        // with responding and pending servers, each server's last reply, client flags, then each
        // server's own state.
        final ProtocolDebugContext context = debugContextFactory.get(0, false);
        output.startBanner(ServerManager.class.getSimpleName());

        final StringBuilder serverIndexes = new StringBuilder();
        for (final XServerEndPoint server : servers) {
            if (serverIndexes.length() > 0) serverIndexes.append(", ");
            serverIndexes.append(server.getIndex());
        }
        output.printField("state", getState().toString());
        output.printField("servers-indexes", "[" + serverIndexes + "]");
        output.printField("query-server", queryServer != null ? queryServer.getIndex() : -1);
        output.printField("pending-input-server", inputServerManager.getPendingInputServer());
        output.printField("current-input-server", inputServerManager.getCurrentInputServer());
        output.startLabel("tasks");
        for (final ObservableFuture task : tasks) {
            output.println(task.toString());
        }
        output.endLabel();

        output.startLabel("request-queue");
        for (final RequestInfo requestInfo : requestQueue.getRequestList()) {
            output.printDivider("request " + requestInfo.requestNum + ": sent=" + requestInfo.getServersSentTo().toString());
            output.print(requestInfo.envelope.getRequest().debugString(context));
        }
        output.endLabel();
        output.printField("synchronized-response-count", statistics.getSynchronizedReplyCount());
        output.printField("unsynchronized-response-count", statistics.getUnsynchronizedReplyCount());
        output.printField("unprocessed-response-count", statistics.getUnprocessedReplyCount());
        output.printField("max-input-server-skew", maxInputServerSkew);
        output.startLabel("response-queue");
        final ResponseInfo firstResponse = firstSynchronizedResponse != null ? firstSynchronizedResponse : firstUnsynchronizedResponse;
        for (ResponseInfo responseInfo = firstResponse; responseInfo != null; responseInfo = responseInfo.next) {
            output.printDivider("response " + responseInfo.responseNum + ": responded=" + responseInfo.respondingServers.toString() + "; pending=" + responseInfo.pendingServers.toString());
            output.print(responseInfo.envelope.getResponse().debugString(context));
        }
        output.endLabel();

        output.startLabel("last-response-by-server");
        for (final XServerEndPoint server : responsePipeServers) {
            // Sentinel entries print with responseNum -1 and the placeholder response's name.
            final ResponseInfo responseInfo = getLastResponseByValidServer(server.getIndex());
            output.printDivider("server " + server.getIndex() + ": response " + responseInfo.responseNum);
            if (responseInfo.envelope != null) {
                output.println(responseInfo.envelope.getResponse().debugString(context));
            }
        }
        output.endLabel();

        output.startLabel("x-clients");
        for (final ClientState client : clients) {
            output.print(client.index);
            output.print(": gone=");
            output.print(client.gone);
            output.print("; closed=");
            output.print(client.closed);
            output.print("; destroyed=");
            output.print(client.destroyed);
            output.println(";");
        }
        output.endLabel();
        output.endBanner();

        for (final XServerEndPoint server : servers) {
            server.printState(output, context);
        }
    }

    /**
     * Fires after the suspended timeout when the session has been left with one local headless
     * server.
     */
    private class SuspendedTimeoutTask implements Runnable {

        @Override
        public void run() {
            // Cleared before shutdown so a later updateSuspendedTimeoutTask does not try to cancel
            // this finished task.
            suspendedTimeoutTask = null;
            logger.info("Shutting down session due to suspended session timeout");
            sessionControl.shutdown();
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    // Request Handling
    //-----------------------------------------------------------------------------------------------------------------

    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {

        @SuppressWarnings("ConstantConditions")
        @Override
        @Nullable
        public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            try {
                // Nested request handling is only logged, not refused; the pushed REQUEST state
                // lets dispatchRequest dispatch directly.
                if (dispatchStateStack.peek() != DispatchState.NONE) {
                    logger.warn(this + " called in dispatch state " + dispatchStateStack.peek());
                }
                dispatchStateStack.push(DispatchState.REQUEST);
                return handleImpl(envelope);
            } catch (SessionResetException e) {
                return null;
            } finally {
                dispatchStateStack.pop();
            }
        }

        @Nullable
        private EnvelopeHandler<XRequestEnvelope> handleImpl(XRequestEnvelope envelope) throws SessionResetException {
            protocolLogger.log("Processing request:", envelope.getRequest());
            // Create and gone pseudo requests update client tracking and are then sent on like any
            // other request.
            if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateClient)) {
                if (clients.get(envelope.getClientIndex()) == null) {
                    clients.set(envelope.getClientIndex(), new ClientState(envelope.getClientIndex()));
                    logger.debug("Added client {}", envelope.getClientIndex());
                } else {
                    logger.warn("Client already exists for index: " + envelope.getClientIndex());
                }
            }
            else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
                final ClientState client = clients.get(envelope.getClientIndex());
                if (client != null) {
                    logger.debug("Client {} gone", envelope.getClientIndex());
                    // The entry stays until the close-client event also marks it destroyed;
                    // whichever of the two comes second removes it.
                    client.gone = true;
                    if (client.destroyed) {
                        clients.remove(envelope.getClientIndex());
                        logger.debug("Removed client {}", envelope.getClientIndex());
                    }
                } else {
                    logger.warn("Client doesn't exist for index: " + envelope.getClientIndex());
                }
            } else {
                // Client index 0 is exempt; any other request from an unknown or closed client is
                // dropped here.
                final int clientIndex = envelope.getClientIndex();
                final ClientState client = clients.get(clientIndex);
                if (clientIndex != 0 && (client == null || client.closed)) {
                    logger.debug("Dropping request because the client has been closed: {}", envelope);
                    return null;
                }
            }
            sendRequest(envelope);
            return null;
        }

        @Override       
        public String toString() {
            return "ServerManager.RequestHandler";
        }

    }

    void sendRequest(final XRequestEnvelope envelope) throws SessionResetException {
        final RawRequest request = envelope.getRequest();

        // A request carrying a time is preceded by a fresh SetTime request; a placeholder
        // SetIdleTime request is replaced by one holding the current session time and the same
        // timer id, and the placeholder itself is not sent.
        if (request.hasTime()) {
            injectSetTimeRequest();
        } else if (isPlaceHolderSetIdleTimeRequest(request)) {
        	final RawSetIdleTimeRequest rawRequest = (RawSetIdleTimeRequest)request;
            injectSetIdleTimeRequest(rawRequest.getTimerId());
            return;
        }
        // When the request queue takes the envelope or marks it blocking, it is not broadcast
        // here; otherwise it goes to every request-pipe server, and with none it is dropped with a
        // warning.
        if (!requestQueue.isQueuing(envelope)) {
            if (requestPipeServers.getCount() > 0) {
                if (!requestQueue.isBlockingRequest(envelope)) {
                    sendRequestToAllServers(envelope, requestQueue.getLastRequestNum());
                }
            } else {
                logger.warn("Dropping request {} because there are no servers: {}", requestQueue.getLastRequestNum(), envelope);
            }
        }
    }

    private void updateSessionTime() {
        time.update();
    }

    /**
     * Recurses into sendRequest so the injected request follows the same queuing and broadcast
     * rules as the one it precedes.
     */
    private void injectSetTimeRequest() throws SessionResetException {
        updateSessionTime();
        sendRequest(new SetTimeRequestEnvelope(new RawSetTimeRequest(time.getTime())));
    }

    private void injectSetIdleTimeRequest(final int timerId) throws SessionResetException {
        updateSessionTime();
        sendRequest(new SetIdleTimeRequestEnvelope(new RawSetIdleTimeRequest(time.getTime(), timerId)));
    }

    private boolean isPlaceHolderSetIdleTimeRequest(final RawRequest request) {
        // Time 0 marks the placeholder form of the pseudo request.
        return request.isPseudo() && request instanceof RawSetIdleTimeRequest && ((RawSetIdleTimeRequest)request).getTime() == 0;
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Servers
    //-----------------------------------------------------------------------------------------------------------------
    private void updateSuspendedTimeoutTask() {
        // Schedules idle shutdown only for a positive timeout, exactly one server, a RUNNING
        // target state, and that server local and headless; otherwise a scheduled task is
        // cancelled without interrupting it. Calls with unchanged conditions change nothing.
        boolean schedule = false;
        if (suspendedTimeout > 0 && servers.getCount() == 1 && getState().getTargetState() == SessionState.RUNNING) {
            final XServerEndPoint server = servers.iterator().next();
            schedule = server.isLocal() && server.isHeadless();
        }
        if (schedule && suspendedTimeoutTask == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Scheduling suspended session shutdown in {} {}", suspendedTimeout, suspendedTimeoutUnits.name().toLowerCase(Locale.getDefault()));
            }
            suspendedTimeoutTask = executor.submit(new SuspendedTimeoutTask(), null, suspendedTimeout, suspendedTimeoutUnits);
        } else if (!schedule && suspendedTimeoutTask != null) {
            logger.debug("Canceling suspended session shutdown");
            suspendedTimeoutTask.cancel(false);
            suspendedTimeoutTask = null;
        }
    }

    /**
     * replacedQueryServerIndex is a just-removed query server's index, used when queryServer is
     * already null so the request queue learns which server was replaced.
     */
    private void updateQueryServer(@Nullable final Integer replacedQueryServerIndex) {
        // Find the server with the least latency
        // Make the server the current query server if latency is sufficiently less
        // or if the server is local

        final XServerEndPoint bestQueryServer = getBestQueryServer();

        boolean change = isBetterThanCurrentQueryServer(bestQueryServer);
        if (change) {
            if (logger.isDebugEnabled()) {
                final String server1 = queryServer != null ? Integer.toString(queryServer.getIndex()) : "none";
                final String server2 = Integer.toString(bestQueryServer.getIndex());
                logger.debug("Changing query server from {} to {}", server1, server2);
            }

            // The request queue is given the old index, -1 if there was none, and the new server.
            final int oldServerIndex;
            if (queryServer != null) {
                oldServerIndex = queryServer.getIndex();
            } else {
                oldServerIndex = replacedQueryServerIndex != null ? replacedQueryServerIndex : -1;
            }
            queryServer = bestQueryServer;
            statistics.setQueryServer(queryServer.getIndex());
            requestQueue.onReplaceBlockingServer(oldServerIndex, queryServer);
        }
    }

    /**
     * Scans request-pipe servers: the first local one wins at once; otherwise the first is the
     * candidate, a non-condemned server replaces a condemned candidate, and a latency-weighted
     * server replaces an unweighted candidate or one with higher weighted latency. Returns null
     * for an empty pipe.
     */
    private XServerEndPoint getBestQueryServer() {
        XServerEndPoint bestQueryServer = null;
        for (final XServerEndPoint server : requestPipeServers) {
            if (server.isLocal()) {
                bestQueryServer = server;
                break;
            }
            if (bestQueryServer == null) {
                bestQueryServer = server;
                continue;
            }
            if (bestQueryServer.isCondemned() && !server.isCondemned()) {
                bestQueryServer = server;
                continue;
            }
            if (server.getMetrics().isLatencyWeighted() && (!bestQueryServer.getMetrics().isLatencyWeighted() || server.getMetrics().getWeightedLatency() < bestQueryServer.getMetrics().getWeightedLatency())) {
                bestQueryServer = server;
            }
        }
        return bestQueryServer;
    }

    /**
     * Switches when there is no query server, the current one is condemned, or the candidate is
     * local; otherwise only when latency falls by more than LATENCY_IMPROVEMENT_THRESHOLD, so
     * small fluctuations do not cause switching.
     */
    private boolean isBetterThanCurrentQueryServer(final XServerEndPoint bestQueryServer) {
        boolean change = false;
        if (bestQueryServer != null && bestQueryServer != queryServer) {
            if (queryServer == null) {
                logger.trace("Changing query servers because there is no current query server");
                change = true;
            } else if (queryServer.isCondemned()) {
                logger.trace("Changing query servers because server {} is condemned", queryServer.getIndex());
                change = true;
            } else if (bestQueryServer.isLocal()) {
                logger.trace("Changing query servers because server {} is a local server", queryServer.getIndex());
                change = true;
            } else {
                final float currentLatency = queryServer.getMetrics().getWeightedLatency();
                final float bestLatency = bestQueryServer.getMetrics().getWeightedLatency();
                if (currentLatency - bestLatency > LATENCY_IMPROVEMENT_THRESHOLD) {
                    logger.trace("Changing query servers because server {} has less latency than server {}", bestQueryServer.getIndex(), queryServer.getIndex());
                    change = true;
                } else {
                    logger.trace("Not enough latency gain to warrant changing query servers");
                }
            }
        }
        return change;
    }


    /**
     * Asks the strategy whether a local server is needed for the owner and current servers. If
     * needed and no non-condemned local server exists, a system-owned copy of the best source is
     * made with the local factory, and failure is only logged. If not needed, a system-owned local
     * server that is not busy is reclaimed.
     */
    private void updateLocalServerExistence() {
        XServerEndPoint localServer = null;
        final List<XServerEndPoint> serverList = new ArrayList<XServerEndPoint>();
        for (final XServerEndPoint server : servers) {
            serverList.add(server);
            if (!server.isCondemned() && server.isLocal()) {
                localServer = server;
            }
        }
        final boolean localServerNeeded = localServerStrategy.isLocalServerNeeded(owner, serverList);
        if (localServerNeeded && localServer == null) {
            try {
                logger.debug("Adding local system owned server");
                final XServerEndPoint serverToCopy = getBestServerToCopy();
                addCopiedServer(localXServerFactory, SessionUser.SYSTEM, serverToCopy.getIndex());
            } catch (RXException e) {
                logger.warn("Unable to create a local server", e);
            }
        } else if (!localServerNeeded && localServer != null && localServer.isSystemOwned() && !localServer.isBusy()) {
            logger.debug("Reclaiming local system owned server");
            localServer.reclaim();
        }
    }

    /**
     * Skew is the larger of the configured minimum and twice the input server's weighted latency,
     * e.g. minimum 50 and latency 40 give 80; with no input server, latency counts as 0. A change
     * reruns processSynchronizedReplies because the forwarding threshold moved.
     */
    private void updateMaxInputServerSkew() {
        float inputServerLatency = 0.0f;
        final int inputServerIndex = inputServerManager.getCurrentInputServer();
        if (inputServerIndex != -1) {
            inputServerLatency = getValidServer(inputServerIndex).getMetrics().getWeightedLatency();
        }
        final int skew = Math.max(statistics.getMinInputServerSkew(), (int) (inputServerLatency * 2));
        if (maxInputServerSkew != skew) {
            logger.debug("Changing maximum input server skew to {} ms", skew);
            maxInputServerSkew = skew;
            try {
                processSynchronizedReplies();
            } catch (SessionResetException ignore) {
                logger.debug("Session reset while processing synchronized replies");
            }
        }
    }

    private class MyXServerEndPointListener extends AbstractXServerEndPointListener {

        @Override
        public void metricsChanged(ServerMetrics metrics) {
            // Work is posted to the executor instead of run inside the callback; it re-evaluates
            // the local server, the query server and the skew, in that order.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    updateLocalServerExistence();
                    updateQueryServer(null);
                    updateMaxInputServerSkew();
                }
            });
        }

        @Override
        public void headlessChanged(boolean headless) {
            // A headless change can start or cancel the idle shutdown timer.
            updateSuspendedTimeoutTask();
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    // Server Manager Request Queue Accessor
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public XServerEndPointBasics getBlockingRequestServer(XRequestEnvelope envelope) {
        // Only query requests block, and they go to the query server, chosen on demand if none is
        // set; the result can still be null with an empty request pipe.
        XServerEndPointBasics result = null;
        if (envelope.getRequest().isQuery()) {
            if (queryServer == null) {
                updateQueryServer(null);
            }
            result = queryServer;
        }
        return result;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public XServerEndPointBasics[] getActiveRequestServers() {
        // Snapshot of the request pipe in iteration order.
        final XServerEndPointBasics[] result = new XServerEndPointBasics[requestPipeServers.getCount()]; 
        int i = 0;
        for (final XServerEndPointBasics server : requestPipeServers) {
            result[i] = server;
            ++i;
        }
        return result;
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Request Dispatching
    //-----------------------------------------------------------------------------------------------------------------

    private void sendRequestToAllServers(XRequestEnvelope envelope, long requestNum) throws SessionResetException {
        // Records each server the request goes to, dispatching only when addedSentTo reports the
        // index as new, then logs the entry.
        final RequestInfo requestInfo = new RequestInfo(requestNum, envelope);
        logger.trace("Forwarding request {} to all servers:{}", requestNum, envelope);
        for (final XServerEndPoint server : requestPipeServers) {
            if (requestInfo.addedSentTo(server.getIndex())) {
                dispatchRequest(server, envelope);
            }
        }
        requestInfo.logRequestAdd();
    }

    private void dispatchRequest(@NotNull final XServerEndPointBasics server, final XRequestEnvelope envelope)
            throws SessionResetException {

        XRequestEnvelope myEnvelope = envelope;

        // The originating server gets the clipboard data request with empty contents
        if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOSetXClipboardData)) {
            final SetXClipboardDataRequestEnvelope setXEnvelope = (SetXClipboardDataRequestEnvelope) envelope;
            // Only the server whose id matches originatingServerID gets the emptied copy, with
            // length and chunk fields kept; every other server gets the envelope unchanged.
            if (setXEnvelope.getRequest().originatingServerID.equals(server.getId())) {
                final RawSetXClipboardDataRequest request = setXEnvelope.getRequest();
                final RawSetXClipboardDataRequest newRequest = new RawSetXClipboardDataRequest("",
                        request.clipboardStringLength, request.chunkN, request.chunkOfM, request.originatingServerID);
                myEnvelope = new SetXClipboardDataRequestEnvelope(newRequest);
            }
        }
        // While a response is being handled, requests are only queued on the server's handler, so
        // no request dispatch runs nested inside response handling.
        if (dispatchStateStack.peek() == DispatchState.RESPONSE) {
            server.getRequestHandler().queue(myEnvelope);
        } else {
            // executor.dispatch may run code that resets the session; a changed resetCount means
            // the caller's state is stale, so handling stops through SessionResetException.
            final int count = resetCount;
            executor.dispatch(server.getRequestHandler(), myEnvelope);
            if (count != resetCount) {
                // A reset occurred while dispatching
                throw new SessionResetException();
            }
        }
    }

    @Override
    public void dispatchRequest(@NotNull final XServerEndPointBasics server,
                                final XRequestEnvelope envelope, boolean queueOnly) throws SessionResetException {
        // Lets the request queue choose between queuing only and the normal path with its
        // dispatch-state and reset checks.
        if (queueOnly) {
            server.getRequestHandler().queue(envelope);
        } else {
            dispatchRequest(server, envelope);
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Response Handling
    //-----------------------------------------------------------------------------------------------------------------

    public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink) {
        this.responseSink = responseSink;
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {

        @SuppressWarnings("ConstantConditions")
        @Override
        @Nullable
        public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
            try {
                // A nested response is logged but still handled; the RESPONSE state makes requests
                // sent meanwhile be queued.
                if (dispatchStateStack.peek() == DispatchState.RESPONSE) {
                    logger.warn("{} called in dispatch state {}", this, dispatchStateStack.peek());
                }
                dispatchStateStack.push(DispatchState.RESPONSE);
                return handleImpl(envelope);
            } catch (SessionResetException e) {
                return null;
            } finally {
                dispatchStateStack.pop();
            }
        }

        @Nullable
        private EnvelopeHandler<XResponseEnvelope> handleImpl(XResponseEnvelope envelope) throws SessionResetException {
            final int serverIndex = envelope.getServerIndex();
            logger.trace("Received response from server {}: {}", serverIndex, envelope);

            // Order matters: SetInputServer events are consumed before the state check, so they
            // are handled even when not running; replies are then dropped for state or unknown
            // server, and input events bypass synchronization.
            if (handledSetInputServerEvent(envelope)) {
                return null;
            }

            if (dropForNotRunningState(envelope)) {
                return null;
            }

            if (dropForInvalidServerIndex(envelope)) {
                return null;
            }

            if (isInputEvent(envelope)) {
                return resultSinkForInputEvent(envelope);
            }

            RequestInfo blockingRequestInfo;
            // Synchronization is used with several servers, or while entries from a multi-server
            // period are still unconfirmed; otherwise replies go straight through.
            if (servers.getCount() > 1 || statistics.getUnsynchronizedReplyCount() > 0) {
                final ResponseInfo responsePriorToExpected = getResponsePriorToExpected(serverIndex);
                final ResponseInfo expectedResponse = responsePriorToExpected.next;
                // No expected entry means this server is first with this reply, so a new entry is
                // made; for a blocking query only the servers it went to are expected, otherwise
                // every other response-pipe server is.
                if (expectedResponse == null) {
                    blockingRequestInfo = requestQueue.getBlockingRequestForReply(envelope);

                    final Set<Integer> expectFromServers;
                    if (blockingRequestInfo != null) {
                        RawRequest request = blockingRequestInfo.envelope.getRequest();
                        if (request.isQuery()) {
                            expectFromServers = blockingRequestInfo.getServersSentTo();
                        } else {
                            expectFromServers = null;
                        }
                    } else {
                        expectFromServers = null;
                    }

                    Long blockingRequestSequence = (blockingRequestInfo == null) ? null : blockingRequestInfo.requestNum;
                    synchronizeNewResponse(envelope, responsePriorToExpected, expectFromServers, blockingRequestSequence);
                } else {
                    // A later copy of an existing entry does not release the blocking request
                    // again; only the first reply does.
                    blockingRequestInfo = null;
                    synchronizeWithPriorResponse(envelope, expectedResponse);
                }
                processSynchronizedReplies();
            } else {
                // Single-server path: the reply is forwarded at once and may still release a
                // blocking request.
                blockingRequestInfo = requestQueue.getBlockingRequestForReply(envelope);
                processResponse(envelope);
            }

            if (blockingRequestInfo != null) {
                releaseBlockingRequest(envelope, blockingRequestInfo);
            }
            return null;
        }

        private boolean isInputEvent(final XResponseEnvelope envelope) {
            // Raw input events and RWM envelopes both count as input.
            return (envelope.getResponse() instanceof IPseudoRawInputEvent) || envelope.isRWM();
        }

        private void synchronizeNewResponse(final XResponseEnvelope envelope, final ResponseInfo lastResponse,
                                                    @Nullable final Set<Integer> expectFromServers,
                                                    @Nullable final Long blockingRequestSequence) {
            // Appends an entry whose pending set is expectFromServers, or all response-pipe
            // servers, minus the sender; e.g. servers 0, 1, 2 and sender 1 give pending {0,2}. It
            // becomes the sender's last response and fills the unsynchronized and unprocessed
            // cursors when they are null.
            final int serverIndex = envelope.getServerIndex();
            ++lastResponseNum;
            final ResponseInfo newResponse = new ResponseInfo(lastResponseNum, envelope);
            if (expectFromServers != null) {
                for (final int index : expectFromServers) {
                    if (index != serverIndex) {
                        newResponse.pendingServers.add(index);
                    }
                }
            } else {
                for (final XServerEndPoint server : responsePipeServers) {
                    final int index = server.getIndex();
                    if (index != serverIndex) {
                        newResponse.pendingServers.add(index);
                    }
                }
            }
            lastResponseByServer.set(serverIndex, newResponse);

            // getResponsePriorToExpected returned an entry with no next, so the new entry lands at
            // the tail of the list.
            assert lastResponse.next == null;
            newResponse.next = lastResponse.next;
            lastResponse.next = newResponse;
            assert newResponse.next == null;
            statistics.incrementUnsynchronizedReplyCount();
            if (firstUnsynchronizedResponse == null) {
                firstUnsynchronizedResponse = newResponse;
            }
            statistics.incrementUnprocessedReplyCount();
            if (firstUnprocessedResponse == null) {
                firstUnprocessedResponse = newResponse;
            }
            logger.debug(createUnsynchronizedResponseStatus(newResponse, true, serverIndex, blockingRequestSequence));
        }

        private void synchronizeWithPriorResponse(final XResponseEnvelope envelope,
                                                  final ResponseInfo expectedResponse) {
            // An equal reply moves the server from pending to responding and makes this entry its
            // last response; a different reply logs the whole reply state and shuts the server
            // down with a matching error, leaving the entry unchanged.
            final int serverIndex = envelope.getServerIndex();
            final RawResponse response = envelope.getResponse();

            if (expectedResponse.envelope.getResponse().equals(response)) {
                expectedResponse.respondingServers.add(serverIndex);
                expectedResponse.pendingServers.remove(serverIndex);
                lastResponseByServer.set(serverIndex, expectedResponse);
                logger.debug(createUnsynchronizedResponseStatus(expectedResponse, false, serverIndex, null));
            } else {
                final String description = createSyncFailureDescription(envelope, expectedResponse);
                logger.error(description);
                XServerEndPoint server = getValidServer(envelope.getServerIndex());
                server.shutdown(getOutOfSyncError(response));
            }
        }

        private ResponseInfo getResponsePriorToExpected(final int serverIndex) {
            // Finds the entry after which this server's next reply belongs. A sentinel is pointed
            // at the oldest unsynchronized entry; otherwise the walk skips entries not pending for
            // this server. E.g. last entry 4, entry 5 pending {0}, entry 6 pending {1}: server 1
            // stops at 5 and must match 6.
            ResponseInfo responsePriorToExpected = getLastResponseByValidServer(serverIndex);
            if (responsePriorToExpected.responseNum == -1) {
                responsePriorToExpected.next = firstUnsynchronizedResponse;
            } else {
                while (responsePriorToExpected.next != null && !responsePriorToExpected.next.pendingServers.contains(Integer.valueOf(serverIndex))) {
                    responsePriorToExpected = responsePriorToExpected.next;
                }
            }
            return responsePriorToExpected;
        }

        private boolean handledSetInputServerEvent(final XResponseEnvelope envelope) {
            // SetInputServer events go to InputServerManager and no further.
            if (envelope.isEvent(EventCode.SetInputServer)) {
                inputServerManager.handleSetInputServerEvent((PseudoSetInputServerEventEnvelope) envelope);
                return true;
            }
            return false;
        }

        private boolean dropForNotRunningState(final XResponseEnvelope envelope) {
            // Replies are dropped outside STARTING and RUNNING; those marked impervious to reset
            // are logged as warnings while the target state is still RUNNING.
            if (!isStartingOrRunning()) {
                if (envelope.isImperviousToReset() && getState().getTargetState() == SessionState.RUNNING) {
                    logger.warn("Dropping response: {}", envelope);
                } else {
                    logger.debug("Dropping response: {}", envelope);
                }
                return true;
            }
            return false;
        }

        private boolean dropForInvalidServerIndex(final XResponseEnvelope envelope) {
            final RawResponse response = envelope.getResponse();
            // Pseudo responses skip the check; other replies from a server outside the response
            // pipe are logged and discarded.
            final boolean isInvalid = !response.isPseudo() && responsePipeServers.get(envelope.getServerIndex()) == null;
            if (isInvalid) {
                final ProtocolDebugContext context = debugContextFactory.get(LogIndent.REPLY.getIndent(), false);
                logger.error("Discarding response with bogus server index: " + Platform.LINE_SEPARATOR + response.debugString(context));
            }
            return isInvalid;
        }

        private EnvelopeHandler<XResponseEnvelope> resultSinkForInputEvent(final XResponseEnvelope envelope) {
            // Input events are accepted only from the current input server, except clipboard data
            // events from any server; accepted ones return responseSink as the handler, dropped
            // ones return null.
            if (envelope.getServerIndex() != inputServerManager.getCurrentInputServer() 
                    && !envelope.isEvent(EventCode.RawSetXClipboardData)) {
                logger.debug("Dropping input event from non-input server: {}", envelope);
                return null;
            }
            return responseSink;
        }

        private RXError getOutOfSyncError(final RawResponse response) {
            final RXError result;
            // Exception events yield an error holding the exception text up to its first CR or LF,
            // as the limit-2 split keeps only the first piece; e.g. Bad followed by a line break
            // and a trace gives Bad. Other mismatches yield ServerOutOfSyncError.
            if (response.responseCode == EventCode.Exception.ordinal()) {
                final PseudoRawExceptionEvent event = (PseudoRawExceptionEvent) response;
                final String[] lines = event.exceptionString.split(LINE_TERMINATORS_REGEX, 2);
                result = new ServerExceptionError(lines[0]);
            } else {
                result = new ServerOutOfSyncError();
            }
            return result;
        }

        @Override
        public String toString() {
            return "ServerManager.ResponseHandler";
        }

        private final static String LINE_TERMINATORS_REGEX = "[\r\n]";

    }

    private void releaseBlockingRequest(final XResponseEnvelope envelope, final RequestInfo requestInfo) throws SessionResetException {
        // For a query, the reply size in bytes is shifted by 3 to bits, e.g. 32 bytes to 256, and
        // added to the answering server before the queue releases the block.
        if (requestInfo.isQuery()) {
            final XServerEndPoint server = getValidServer(envelope.getServerIndex());
            server.addQueryReplyBits(envelope.getSize() << 3);
        }
        requestQueue.releaseBlockingRequest();
    }

    private void processSynchronizedReplies() throws SessionResetException {
        // Moves the unsynchronized cursor past entries with empty pending sets into history; it
        // stops at the first still-pending entry even if later ones are complete. Then it trims
        // history beyond MAX_SYNCHRONIZED_REPLY_HISTORY, forwards replies under the time
        // threshold, and discards the whole list once fewer than two servers remain with nothing
        // unconfirmed.
        while (firstUnsynchronizedResponse != null && firstUnsynchronizedResponse.isSynchronized()) {
            statistics.incrementSynchronizedReplyCount();
            if (firstSynchronizedResponse == null) {
                firstSynchronizedResponse = firstUnsynchronizedResponse;
            }
            statistics.decrementUnsynchronizedReplyCount();
            firstUnsynchronizedResponse = firstUnsynchronizedResponse.next;
        }
        // Cross-check between cursor and counter; a mismatch is only logged.
        if (firstUnsynchronizedResponse == null && statistics.getUnsynchronizedReplyCount() != 0) {
            logger.error("Unsynchronized reply count should be 0, but it is " + statistics.getUnsynchronizedReplyCount() + "!");
        }
        while (statistics.getSynchronizedReplyCount() > MAX_SYNCHRONIZED_REPLY_HISTORY) {
            firstSynchronizedResponse.release();
            statistics.decrementSynchronizedReplyCount();
            firstSynchronizedResponse = firstSynchronizedResponse.next;
        }
        processResponsesToThreshold();

        // Clearing here returns a lone server to the direct path in handleImpl.
        if (servers.getCount() < 2 && statistics.getUnsynchronizedReplyCount() == 0) {
            resetReplyInfo();
        }
    }

    private void processResponsesToThreshold() throws SessionResetException {
        final long threshold = getDeferredResponseThreshold();
        // Forwards entries in list order while their arrival time is below
        // getDeferredResponseThreshold; the first newer entry stops the loop even when it is
        // confirmed.
        while (firstUnprocessedResponse != null && firstUnprocessedResponse.timestamp < threshold) {
            processResponse(firstUnprocessedResponse.envelope);
            statistics.decrementUnprocessedReplyCount();
            firstUnprocessedResponse = firstUnprocessedResponse.next;
        }
        if (firstUnprocessedResponse == null && statistics.getUnprocessedReplyCount() != 0) {
            logger.error("Unprocessed reply count should be 0, but it is " + statistics.getUnprocessedReplyCount() + "!");
        }
    }

    private void processResponse(XResponseEnvelope envelope) throws SessionResetException {
        RawResponse response = envelope.getResponse();
        protocolLogger.log("Processing response:", response);

        EnvelopeHandler<XResponseEnvelope> sink = responseSink;
        // CloseClient events update client tracking first; handleCloseClientEvent returns
        // responseSink, so the event is still forwarded.
        if (envelope.isEvent(EventCode.CloseClient)) {
            sink = handleCloseClientEvent((IPseudoRawCloseClientEvent)response);
        }
        dispatchResponse(sink, envelope);
    }

    private void dispatchResponse(EnvelopeHandler<XResponseEnvelope> sink, XResponseEnvelope envelope) throws SessionResetException {
        // Same reset check as request dispatch: a changed resetCount after the sink runs aborts
        // further processing.
        int count = resetCount;
        executor.dispatch(sink, envelope);
        if (count != resetCount) {
            throw new SessionResetException();
        }
    }

    private EnvelopeHandler<XResponseEnvelope> handleCloseClientEvent(IPseudoRawCloseClientEvent event) throws SessionResetException {
        // Notifies the request queue and marks the client closed; a destroyed value of 1 also
        // marks it destroyed, and it is removed if gone was already seen. An unknown client only
        // logs a warning.
        final ClientState client = clients.get(event.getClientIndex());
        if (client != null) {
            requestQueue.onClientClosed(event.getClientIndex());
            client.closed = true;
            if (event.destroyed() == 1) {
                logger.debug("Client {} destroyed", event.getClientIndex());
                client.destroyed = true;
                if (client.gone) {
                    clients.remove(event.getClientIndex());
                    logger.debug("Removed client {}", event.getClientIndex());
                }
            } else {
                logger.debug("Client {} closed (but not yet destroyed)", event.getClientIndex());
            }
        } else {
            logger.warn("Client doesn't exist for index: {}", event.getClientIndex());
        }
        return responseSink;
    }

    /**
     * Empty response with sequence 0, used as the sentinel's content.
     */
    private static class NullRawResponse extends RawResponse {

        private NullRawResponse() {
            super(0, 0);
        }

        @Override
        public long getSequence() {
            return 0;
        }

        @Override
        public String debugString(ProtocolDebugContext context) {
            return getClass().getSimpleName();
        }

    }

    /**
     * Shared placeholder envelope of size 0 that writes and encodes nothing; ResponseInfo compares
     * against INSTANCE to skip reference counting.
     */
    private static class NullResponseEnvelope extends XResponseEnvelope<NullRawResponse> {
        private static final NullResponseEnvelope INSTANCE = new NullResponseEnvelope();

        private NullResponseEnvelope() {
            super(new NullRawResponse(), 0);
        }

        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public void writeBody(OutputBuffer<XByteBuffer> output) {
        }

        @Override
        public void encode(@Nullable SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        }

    }

    /**
     * One node of the reply list: the reply, its arrival time, which servers sent it and which are
     * still expected to; it counts as synchronized once pendingServers is empty.
     */
    private static class ResponseInfo {
        public final long responseNum;
        public final XResponseEnvelope envelope;
        public final long timestamp;
        public final Set<Integer> pendingServers;
        public final Set<Integer> respondingServers;
        public ResponseInfo next;

        private ResponseInfo() {
            // Sentinel with responseNum -1, the placeholder envelope and no responding server.
            this(-1, NullResponseEnvelope.INSTANCE);
        }

        private ResponseInfo(long responseNum, XResponseEnvelope envelope) {
            this.responseNum = responseNum;
            this.envelope = envelope;
            timestamp = Time.milliTime();
            pendingServers = new HashSet<Integer>();
            respondingServers = new HashSet<Integer>();
            // Real envelopes get a reference taken here, balanced by release(), and the sender is
            // recorded as first responder.
            if (envelope != NullResponseEnvelope.INSTANCE) {
                this.envelope.addRef();
                respondingServers.add(envelope.getServerIndex());
            }
        }

        public boolean isSynchronized() {
            return pendingServers.size() == 0;
        }

        public void release() {
            if (envelope != NullResponseEnvelope.INSTANCE) {
                envelope.release();
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Response ");
            builder.append(responseNum);
            builder.append(": ");
            if (envelope != NullResponseEnvelope.INSTANCE) {
                builder.append(envelope);
            } else {
                builder.append("null");
            }
            return builder.toString();
        }

    }

    private void addEndPoint(XServerEndPoint server) {
        // Puts the endpoint in the server map only; joining the request and response pipes is a
        // separate step.
        final int serverIndex = server.getIndex();
        logger.debug("Adding end point: {}", serverIndex);
        server.addListener(serverListener);
        servers.set(serverIndex, server);
        updateSuspendedTimeoutTask();
        listeners.fireServerAdded(server);
    }

    private void addRequestState(XServerEndPoint server, @Nullable XServerEndPoint source) {
        // Both endpoints must still be the instances mapped at their indices, else
        // IllegalStateException; with a source, the queue is told of the copy and the source's
        // deferred requests are queued on the new server before it joins the pipe.
        final int serverIndex = server.getIndex();

        if (servers.get(serverIndex) != server) {
            throw new IllegalStateException("New server is no longer present.");
        }
        if (source != null && servers.get(source.getIndex()) != source) {
            throw new IllegalStateException("Source server is no longer present.");
        }

        logger.debug("Adding end point to request pipe: {}", serverIndex);
        int sourceServerIndex = -1;
        if (source != null) {
            sourceServerIndex = source.getIndex();
            requestQueue.onServerCopied(sourceServerIndex, serverIndex);

            for (XRequestEnvelope envelope : source.getDeferredRequests()) {
                logger.debug("Copying deferred request from source: {}", envelope);
                server.getRequestHandler().queue(envelope);
            }
        }
        requestPipeServers.set(serverIndex, server);
        // -1 tells the input server manager there is no source.
        inputServerManager.serverAdded(server.getIndex(), sourceServerIndex);
    }

    private void addResponseState(XServerEndPoint server, @Nullable XServerEndPoint source) {
        // With a source, the new server joins the pending set of each unsynchronized entry still
        // pending from the source and inherits the source's last response, so it must reproduce
        // the same replies from the same point; without a source it gets its own sentinel.
        final int serverIndex = server.getIndex();

        if (servers.get(serverIndex) != server) {
            throw new IllegalStateException("New server is no longer present.");
        }
        if (source != null && servers.get(source.getIndex()) != source) {
            throw new IllegalStateException("Source server is no longer present.");
        }

        logger.trace("Adding end point to response pipe: {}", serverIndex);

        if (source != null) {
            final int sourceServerIndex = source.getIndex();
            for (ResponseInfo responseInfo = firstUnsynchronizedResponse; responseInfo != null; responseInfo = responseInfo.next) {
                if (responseInfo.pendingServers.contains(sourceServerIndex)) {
                    logger.trace("Adding server {} to {}", serverIndex, responseInfo);
                    responseInfo.pendingServers.add(serverIndex);
                    if (logger.isDebugEnabled()) {
                        logger.debug(createUnsynchronizedResponseStatus(responseInfo, false, -1, null));
                    }
                }
            }
            ResponseInfo lastResponse = getLastResponseByValidServer(sourceServerIndex);
            lastResponseByServer.set(serverIndex, lastResponse);
            if (lastResponse.next != null) {
                logger.trace("First response expected for server {} is {}", serverIndex, lastResponse.next);
            } else {
                logger.trace("First response expected for server {} is <none>", serverIndex);
            }
        } else {
            logger.trace("First response expected for server {} is <none>", serverIndex);
            lastResponseByServer.set(serverIndex, new ResponseInfo());
        }

        responsePipeServers.set(serverIndex, server);
    }

    private void removeEndPoint(XServerEndPoint server) {
        // Clears the query server if needed, removes the server from every pending set, which can
        // complete entries, and drops its per-server state; then a new query server is picked, the
        // queue is told, and newly synchronized replies are flushed.
        final int serverIndex = server.getIndex();
        Integer oldQueryServerIndex = null;
        logger.debug("Unregistering server {}", serverIndex);

        if (server == queryServer) {
            logger.debug("Query server removed: {}", serverIndex);
            queryServer = null;
            statistics.setQueryServer(-1);
            oldQueryServerIndex = serverIndex;
        }
        for (ResponseInfo responseInfo = firstUnsynchronizedResponse; responseInfo != null; responseInfo = responseInfo.next) {
            final boolean removed = responseInfo.pendingServers.remove(serverIndex);
            if (removed && logger.isDebugEnabled()) {
                logger.debug("Removed server {} from pending reply: {}", serverIndex, responseInfo.envelope);
                logger.debug(createUnsynchronizedResponseStatus(responseInfo, false, serverIndex, null));
            }
        }
        lastResponseByServer.set(serverIndex, null);
        server.removeListener(serverListener);
        inputServerManager.serverRemoved(server.getIndex());
        servers.remove(serverIndex);
        requestPipeServers.remove(serverIndex);
        responsePipeServers.remove(serverIndex);
        // A new query server is chosen only when the removed one was the query server or none was
        // set.
        if (queryServer == null) {
            updateQueryServer(oldQueryServerIndex);
        }
        requestQueue.onServerClosed(serverIndex);
        try {
            // A reset during this flush is only logged, since removal itself has already finished.
            processSynchronizedReplies();
        } catch (SessionResetException ignore) {
            logger.debug("Session reset while processing synchronized replies: {}", serverIndex);
        }
        updateSuspendedTimeoutTask();

        listeners.fireServerRemoved(server);
        // With no servers left and the session not already stopping, the whole session is shut
        // down.
        if (servers.getCount() == 0 && !isSessionStopping()) {
            logger.warn("Session shutting down because all servers were lost!");
            sessionControl.shutdown();
        }
    }

    private boolean isSessionStopping() {
        return getState() == SessionState.STOPPING || getState() == SessionState.SHUTDOWN;
    }

    @NotNull
    private ResponseInfo getLastResponseByValidServer(final int serverIndex) {
        @NotNull final ResponseInfo responseInfo = lastResponseByServer.get(serverIndex);
        assert responseInfo != null;
        return responseInfo;
    }

    private long getDeferredResponseThreshold() {
        // Replies are forwarded only while older than both limits: oldest unconfirmed reply plus
        // maxSlowServerSkew, and the input server's last reply plus maxInputServerSkew. E.g.
        // 1000+500 and 1200+100 give 1300, so an entry from 1250 goes and one from 1350 waits; a
        // missing limit counts as Long.MAX_VALUE.
        long slowServerThreshold = firstUnsynchronizedResponse != null ? firstUnsynchronizedResponse.timestamp + statistics.getMaxSlowServerSkew() : Long.MAX_VALUE;
        ResponseInfo lastInputServerResponse = getLastInputServerResponse();
        long inputServerThreshold = lastInputServerResponse != null ? lastInputServerResponse.timestamp + maxInputServerSkew : Long.MAX_VALUE;
        return Math.min(slowServerThreshold, inputServerThreshold);
    }

    private ResponseInfo getLastInputServerResponse() {
        // Null when there is no input server.
        final int inputServerIndex = inputServerManager.getCurrentInputServer();
        return inputServerIndex != -1 ? getLastResponseByValidServer(inputServerIndex) : null;
    }

    private String createSyncFailureDescription(final XResponseEnvelope responseEnvelope,
                                                final ResponseInfo expectedResponseInfo) {
        // Builds the error text: the received reply, the expected one, then the reply state as
        // this server sees it.
        final ProtocolDebugContext context = debugContextFactory.get(LogIndent.REPLY.getIndent(), true);
        final int serverIndex = responseEnvelope.getServerIndex();

        StringBuilder output = new StringBuilder("Servers out of sync!" + Platform.LINE_SEPARATOR);
        output.append("Received response from server " + serverIndex + ":" + Platform.LINE_SEPARATOR);
        output.append(responseEnvelope.getResponse().debugString(context));
        output.append("Expected response: " + Platform.LINE_SEPARATOR);
        output.append(expectedResponseInfo.envelope.getResponse().debugString(context));

        output.append(createServerResponseStateDescription(serverIndex));

        return output.toString();
    }

    private String createServerResponseStateDescription(final int serverIndex) {
        final ProtocolDebugContext context = debugContextFactory.get(LogIndent.REPLY.getIndent(), false);
        // Walks the retained list, labelling each entry received, expected or query for this
        // server. Labels are padded to end at the REPLY indent, e.g. an indent of 14 and Pending:
        // (9 characters) give 5 spaces, and each debug string is appended without its first indent
        // characters.
        final ResponseInfo firstResponse = firstSynchronizedResponse != null ? firstSynchronizedResponse : firstUnsynchronizedResponse;
        final StringBuilder output = new StringBuilder("Current reply state:" + Platform.LINE_SEPARATOR);
        for (ResponseInfo responseInfo = firstResponse; responseInfo != null; responseInfo = responseInfo.next) {
            String label;
            if (responseInfo.respondingServers.contains(serverIndex)) {
                label = RECEIVED_REPLY;
            } else if (responseInfo.pendingServers.contains(serverIndex)) {
                label = EXPECTED_REPLY;
            } else {
                label = QUERY_REPLY;
            }
            output.append(responseInfo.responseNum + " " + label);
            output.append(Platform.LINE_SEPARATOR);
            for (int i = "Responding: ".length(); i < LogIndent.REPLY.getIndent(); ++i) {
                output.append(' ');
            }
            output.append("Responding: " + responseInfo.respondingServers.toString());
            output.append(Platform.LINE_SEPARATOR);
            for (int i = "Pending: ".length(); i < LogIndent.REPLY.getIndent(); ++i) {
                output.append(' ');
            }
            output.append("Pending: " + responseInfo.pendingServers.toString());
            output.append(Platform.LINE_SEPARATOR);
            for (int i = "Response: ".length(); i < LogIndent.REPLY.getIndent(); ++i) {
                output.append(' ');
            }
            output.append("Response: ");

            String debugString = responseInfo.envelope.getResponse().debugString(context);
            output.append(debugString, LogIndent.REPLY.getIndent(), debugString.length());
            output.append(Platform.LINE_SEPARATOR);
        }
        return output.toString();
    }

    private String createUnsynchronizedResponseStatus(final ResponseInfo responseInfo, final boolean added,
                                                      final int fromServer, @Nullable final Long blockingRequestSequence) {
        // One debug-log line: a synchronized number shows as >n<, fromServer is wrapped likewise
        // in the responding list, pending servers follow *. New entries carry a description;
        // updates are indented past the number and tagged (sync). E.g. new entry 7 from server 1,
        // pending {0,2}: " 7  Name(cli 3, seq 9) [>1<] *[0,2]".
        final StringBuilder output = new StringBuilder();

        final boolean isSynchronized = responseInfo.pendingServers.isEmpty();
        if (added) {
            output.append(isSynchronized ? '>' : ' ');
            output.append(responseInfo.responseNum);
            output.append(isSynchronized ? '<' : ' ');
            output.append(' ').append(getResponseDescription(responseInfo, blockingRequestSequence));
        } else {
            final int numSize = Long.toString(responseInfo.responseNum).length();
            output.append(' ');
            for (int i = 0; i < numSize; ++i) {
                output.append(' ');
            }
            output.append(' ');
            output.append(' ');
            output.append(isSynchronized ? '>' : ' ');
            output.append(responseInfo.responseNum);
            output.append(isSynchronized ? '<' : ' ');
            output.append(' ');
            final String syncStr = "(sync)"; 
            output.append(syncStr);
            final int pad = 1;
            for (int i = 0; i < pad; ++i) {
                output.append(' ');
            }
        }
        output.append('[');
        boolean first = true;
        for (final Integer index : responseInfo.respondingServers) {
            if (!first) output.append(',');
            if (index.intValue() == fromServer) output.append('>');
            output.append(index);
            if (index.intValue() == fromServer) output.append('<');
            first = false;
        }
        output.append(']');
        if (!isSynchronized) {
            output.append(' ').append('*');
            output.append('[');
            first = true;
            for (final Integer index : responseInfo.pendingServers) {
                if (!first) output.append(',');
                output.append(index);
                first = false;
            }
            output.append(']');
        }
        return output.toString();
    }

    private String getResponseDescription(final ResponseInfo responseInfo, @Nullable final Long blockingRequestSequence) {
        // Names the reply class, then either the client index and sequence number or, for a reply
        // to a blocking request, that request's number.
        final StringBuilder builder = new StringBuilder();
        builder.append(responseInfo.envelope.getResponse().getClass().getSimpleName()).append('(');
        if (blockingRequestSequence == null) {
            builder.append("cli ").append(responseInfo.envelope.getClientIndex()).append(", seq ").append(responseInfo.envelope.getSequenceNumber());
        } else {
            builder.append("request ").append(blockingRequestSequence);
        }
        builder.append(')').append(' ');
        return builder.toString();
    }
}
