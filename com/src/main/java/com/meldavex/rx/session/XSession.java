/*
 * Runs one X session by owning a single NioExecutor and building, on that executor's thread, a
 * client connector manager, a session request handler and a server manager, all joined by a
 * SessionController. Each public operation (start, reset, join, leave, tracing, logging, shutdown)
 * wraps its work in a Callable and passes it to submitAndWait, which blocks the caller until the
 * executor has run it. This keeps the manager objects on the executor thread. Callers call
 * initCore once, then initEndPoints, then the other operations. Inner listener classes relay
 * manager events to the registered XSessionListeners, and a SHUTDOWN state reported by the
 * controller tears down every session object through shutdownImpl.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.session.factory.NioExecutorFactory;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XSession {
    
    private static final Logger logger = LogManager.getLogger();

    
    /**
     * Builds the suffix used in session thread names. For example, ("Desktop", "owner", id) gives
     * " session(Desktop) user(owner) ID " followed by the UUID's string form, with the leading
     * space kept. initCore passes it to NioExecutorFactory and, on multiprocessor platforms, to
     * MultiProcessorExecutorFactory.
     */
    public static String getSessionThreadSuffix(String sessionDefinitionName,
                                                String sessionOwnerName, UUID sessionId) {
        return new StringBuilder()
                .append(" ").append("session")
                .append("(")
                .append(sessionDefinitionName)
                .append(") user(")
                .append(sessionOwnerName)
                .append(") ID ")
                .append(sessionId)
                .toString();
    }

    @NotNull
    private final SessionConfig config;
    private final OriginatingDefaults origDefaults;
    @NotNull
    private final ClientConnectorFactory localClientConnectorFactory;
    private final XServerFactory localXServerFactory;
    private final ClientConnectorLocator clientConnectorLocator;

    private final SessionLocation sessionLocation;
    private final SessionUser owner;

    /**
     * Guards initialized, executor and executorFactory, which initCore assigns on the caller's
     * thread and other threads read. The manager fields below are instead read and written on the
     * executor thread, as the comments on the getRunning accessors and shutdownImpl require.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Set on the first initCore call and never cleared, so any later call fails with
     * RXInternalError, even when the first one failed.
     */
    private boolean initialized = false;

    @Nullable
    private NioExecutor executor;

    @Nullable
    private ExecutorFactory executorFactory;

    @Nullable
    private SessionController sessionController;

    @Nullable
    private ClientConnectorManager clientConnectorManager;

    @Nullable
    private SessionRequestHandler sessionRequestHandler;

    @Nullable
    private ServerManager serverManager;

    /**
     * The manager listeners are created once and held in fields so that shutdownImpl can pass to
     * removeListener the same controller, trace and server manager listener instances that the
     * init methods added.
     */
    private final MyClientConnectorManagerListener clientConnectorManagerListener =
            new MyClientConnectorManagerListener();
    private final MyServerManagerListener serverManagerListener = new MyServerManagerListener();
    private final MySessionControllerListener sessionControllerListener = new MySessionControllerListener();
    private final MyTraceManagerListener traceManagerListener = new MyTraceManagerListener();

    /**
     * Copy-on-write, so the inner listeners can loop over it while addListener or removeListener
     * run on another thread. Each event loop sees a snapshot taken when the loop starts.
     */
    private final List<XSessionListener> listeners = new CopyOnWriteArrayList<XSessionListener>();
    /**
     * Maps a server id to the listener that tracks that server's owner. serverAdded fills it and
     * serverRemoved empties it, while getServerOwner and getUserNameForServerId read it from
     * caller threads, so every access goes through the synchronized wrapper.
     */
    private final Map<UUID, MyXServerEndPointListener> serverIdToServerListenerMap =
            Collections.synchronizedMap(new HashMap<UUID, MyXServerEndPointListener>());
    
    /**
     * Only stores configuration and builds the local factories, the session location (node
     * location plus the config's session instance id) and the owner. No executor or manager exists
     * until initCore runs.
     */
    public XSession(@NotNull SessionConfig config, OriginatingDefaults origDefaults,
                    LocalComponentFactoryImpl localComponentFactory,
                    ClientConnectorLocator clientConnectorLocator) {

        this.config = config;
        this.origDefaults = origDefaults;

        this.clientConnectorLocator = clientConnectorLocator;

        localClientConnectorFactory = ClientConnectorFactory.getInstance(localComponentFactory);
        localXServerFactory = XServerFactory.getInstance(localComponentFactory);        
        sessionLocation = new SessionLocation(localComponentFactory.getNodeLocation(),
                                              config.getSessionInstanceId());
        owner = new SessionUser(config.getUserId(), config.getUserName());
    }

    public UUID getId() {
        return sessionLocation.getSessionId();
    }

    public SessionLocation getLocation() {
        return sessionLocation;
    }

    public SessionUser getOwner() {
        return owner;
    }

    @Nullable
    public SessionUser getServerOwner(UUID serverId) {
        // Returns the owner last reported for the server through ownerChanged, or the owner it had
        // when added if none was reported since. Returns null when the id has no entry, such as an
        // unknown server or one already removed.
        MyXServerEndPointListener listener = serverIdToServerListenerMap.get(serverId);
        if (listener != null) {
            return listener.getCurrentOwner();
        }

        return null;
    }

    /**
     * @return the session's location
     */
    public SessionLocation getSessionLocation() {
        return sessionLocation;
    }

    @Nullable
    public NioExecutor getExecutor() {
        // Read under the lock because initCore assigns the field on the caller's thread while
        // other threads, including submitAndWait callers, may read it.
        lock.lock();
        try {
            return executor;
        } finally {
            lock.unlock();
        }
    }

    /**
     Initializes the session.
     <p>
     There are two aspects to initializing the session. First there's basic initialization of the session setup by
     the constructor. This creates the executor thread and initializes other features of the session so they're ready
     to use. Next, there's the initialization of the default server, and, dependent on the configuration, the default
     client connector.

     <pre>
     XSession.initCore() can't be called from the session's thread as many of the supporting objects called from here
     send messages across the session's executor and would therefore result in deadlock.
     </pre>
     */
    public void initCore() throws RXException {
        try {
            lock.lock();
            try {
                // A repeated call is rejected here, before a second executor could be created.
                if (initialized) {
                    throw new RXException(new RXInternalError());
                }

                // Set before the executor is created, so a failed initialisation still counts as
                // the one permitted call.
                initialized = true;
                String threadNameSuffix = getSessionThreadSuffix(config.getSessionDefinition().getName(), config.getUserName(),
                                                                 config.getSessionInstanceId());
                // if session thread(s) needed to be a daemon this change needs to be in here...
                executor = NioExecutorFactory.createSessionNioExecutor(threadNameSuffix);
                // On a multiprocessor platform the executor factory also receives the thread name
                // suffix. Otherwise the single-processor factory is given only the session
                // executor.
                if (Platform.isMultiProcessor()) {
                    logger.debug("Creating multi-threaded session");
                    executorFactory = new MultiProcessorExecutorFactory(executor, threadNameSuffix);
                } else {
                    logger.debug("Creating single-threaded session");
                    executorFactory = new SingleProcessorExecutorFactory(executor);
                }
            } finally {
                lock.unlock();
            }

            // initImpl must build the managers on the executor thread, so it is wrapped in a task
            // that the caller blocks on.
            Callable<Void> init = new Callable<Void>() {
                @Override
                @Nullable
                public Void call() throws RXException {
                    XSession.this.initImpl();
                    return null;
                }
            };

            submitAndWait(init);
        } catch (RXException ex) {
            // initialization failed; release the executor.
            if (executor != null) {
                executor.shutdown();
            }
            throw ex;
        }
    }

    /* 
     * The member variables these methods call must be initialized via XSession.initCore()
     */
    public void initEndPoints() throws RXException {
        // The asserts state the preconditions: initCore must have run, and this must not be the
        // executor thread, because each step below blocks on that thread.
        assert (getExecutor() != null);
        assert (!getExecutor().isExecutorThread());

        // The task's result is itself a Future, so submitAndWait returns that Future and
        // RXFuture.getResult then waits on it. The client connector is therefore fully added
        // before the server step begins.
        Callable<Future<ClientConnectorEndPoint>> addClientConnector =
                new Callable<Future<ClientConnectorEndPoint>>() {
                    @Override
                    @Nullable
                    public Future<ClientConnectorEndPoint> call() throws RXException {
                        return getRunningClientConnectorManager().addNewClientConnector(localClientConnectorFactory);
                    }
                };

        RXFuture.getResult(submitAndWait(addClientConnector));

        // The first server is created for SessionUser.SYSTEM from the session's own definition,
        // XDMCP configuration, color scheme, keyboard map and originating defaults. The final
        // argument is passed as null.
        Callable<Future<XServerEndPoint>> addServer =
                new Callable<Future<XServerEndPoint>>() {
                    @Override
                    public Future<XServerEndPoint> call() throws RXException {
                        return serverManager.addNewServer(localXServerFactory, SessionUser.SYSTEM,
                                                          config.getSessionDefinition(), config.getXdmcpConfig(),
                                                          config.getColorScheme(), 
                                                          config.getKeyboardMap(), 
                                                          origDefaults,
                                                          null);
                    }
                };

        RXFuture.getResult(submitAndWait(addServer));
    }

    /**
     * Runs on the executor thread via initCore. The three managers receive the proxy before the
     * controller exists, because the controller's constructor takes the managers. The proxy is
     * bound to the controller afterwards, and all managers share the one atom factory and
     * executor.
     */
    private void initImpl() {
        final XDMCPConfigElement xdmcpDef = config.getXdmcpConfig();

        final SessionControllerProxy sessionControllerProxy = new SessionControllerProxy(executor);
        final SessionAtomFactory atomFactory = new SessionAtomFactory(executor);

        initClientConnectorManager(xdmcpDef, sessionControllerProxy);
        initSessionRequestHandler(sessionControllerProxy, atomFactory);
        initServerManager(sessionControllerProxy, atomFactory);

        // Read only after the three init calls, so the asserts inside the accessors see fields
        // that have just been set.
        SessionRequestHandler mySessionRequestHandler = getRunningSessionRequestHandler();
        ClientConnectorManager myClientConnectorManager = getRunningClientConnectorManager();
        ServerManager myServerManager = getRunningServerManager();

        sessionController = new SessionController(serverManager, mySessionRequestHandler, myClientConnectorManager);
        sessionController.addListener(sessionControllerListener);

        // Set up the RequestSink\ResponseHandler connections between the major state objects
        sessionControllerProxy.setSessionController(sessionController);
        // Requests flow from the client connector manager to the request handler and on to the
        // server manager. Responses return along the same chain in reverse through the response
        // sinks.
        myClientConnectorManager.setRequestSink(mySessionRequestHandler.getRequestHandler());
        mySessionRequestHandler.setResponseSink(myClientConnectorManager.getResponseHandler());
        mySessionRequestHandler.setRequestSink(myServerManager.getRequestHandler());
        myServerManager.setResponseSink(mySessionRequestHandler.getResponseHandler());
    }

    private void initClientConnectorManager(@NotNull XDMCPConfigElement xdmcpConfig,
                                            SessionControllerProxy sessionControllerProxy) {

        XSessionElement sessionDef = config.getSessionDefinition();
        // The manager shares the session executor, the controller proxy, the session location and
        // the connector locator passed to the constructor.
        clientConnectorManager = new ClientConnectorManager(executor, sessionControllerProxy, sessionLocation,
                                                            clientConnectorLocator);
        clientConnectorManager.addListener(clientConnectorManagerListener);

        // Apply the definition properties to the channel objects.
        clientConnectorManager.setAllowRemoteConnections(sessionDef.isRemoteIPAllowed());
        clientConnectorManager.setPreferredDisplayNumber(sessionDef.getDisplayNumber());
        clientConnectorManager.setPreferredDisplayNumberRequired(sessionDef.isRequireDisplayNumberEnabled());
        clientConnectorManager.setRwmEnabled(sessionDef.isRWMApplicable(sessionDef));
        clientConnectorManager.setEnabledExtensions(sessionDef.getEnabledExtensionOpCodes(sessionDef));
        // XDMCP counts as on for every type except NONE. Only in that case are the type, address
        // and timeout set below.
        clientConnectorManager.setXdmcpSession(xdmcpConfig.getXdmcpType() != XDMCPType.NONE);

        if (xdmcpConfig.getXdmcpType() != XDMCPType.NONE) {
            assert clientConnectorManager != null;
            clientConnectorManager.setXdmcpType(xdmcpConfig.getXdmcpType());
            // BROADCAST uses the broadcast address and any other non-NONE type uses the host. Both
            // values are trimmed, so " host " becomes "host".
            clientConnectorManager.setXdmcpAddress((xdmcpConfig.getXdmcpType() == XDMCPType.BROADCAST) ?
                    xdmcpConfig.getXdmcpBroadcastAddress().trim() : xdmcpConfig.getXdmcpHost().trim());
            clientConnectorManager.setXdmcpTimeout(xdmcpConfig.getXdmcpTimeout());
        }

        assert clientConnectorManager != null;
        clientConnectorManager.setLastClientAction(sessionDef.getLastClientAction());
        // The definition gives the delay in seconds, converted here to milliseconds; for example,
        // 5 becomes 5000.
        clientConnectorManager.setLastClientActionDelayMS(sessionDef.getLastClientActionDelay() * 1000);

        clientConnectorManager.setCompressionEnabled(false); // TODO: Add support for input compression
        clientConnectorManager.setUserAuthEnabled(sessionDef.isUserBasedAuthEnabled());
        // The input method is launched only when enabled and the session is not a replay server.
        clientConnectorManager.setLaunchRXAIM(sessionDef.isLaunchXim() && !sessionDef.isReplayServer());
        clientConnectorManager.setRemoveSpotLocation(sessionDef.isRemoveSpotLocation());
        clientConnectorManager.setLogXimActivity(sessionDef.isLogXimActivity());    
        clientConnectorManager.setLogNetworkActivity(sessionDef.isLogNetworkActivity());

    }

    /**
     * Copies the definition's authentication, font and input settings into a new handler. The
     * trace listener is attached here so that tracing changes reach the XSession listeners.
     */
    private void initSessionRequestHandler(SessionControllerProxy sessionControllerProxy, SessionAtomFactory atomFactory)
    {

        XSessionElement sessionDef = config.getSessionDefinition();
        sessionRequestHandler = new SessionRequestHandler(executor, sessionControllerProxy,
                                                          config.getFontPathElementFactory(), atomFactory);
        sessionRequestHandler.getTraceManager().addListener(traceManagerListener);

        // Copy default settings into the request handler
        sessionRequestHandler.setUserAuthEnabled(sessionDef.isUserBasedAuthEnabled());
        sessionRequestHandler.setUserAuthTimeout(sessionDef.getUserAuthTimeout());

        // With host-based authentication on, the default allowed hosts come from the definition's
        // authorized hosts. With it off, they are set to an empty string.
        if (config.getSessionDefinition().isHostBasedAuthEnabled()) {
            sessionRequestHandler.setDefaultHostAuthEnabled(true);
            sessionRequestHandler.setDefaultAllowedHosts(sessionDef.getAuthorizedHosts());
        } else {
            sessionRequestHandler.setDefaultHostAuthEnabled(false);
            sessionRequestHandler.setDefaultAllowedHosts("");
        }

        sessionRequestHandler.getFontPathManager().setLogFontActivity(sessionDef.isLogFontActivity());

        // The default font path is the comma-joined list of resolvable font path elements that
        // buildFontPath produces.
        String defaultFontPath = buildFontPath(sessionDef);
        sessionRequestHandler.setDefaultFontPath(defaultFontPath);
        sessionRequestHandler.setFontSubstitutionAllowed(sessionDef.isFontSubstitutionEnabled());
        sessionRequestHandler.setUseClientFontServer(sessionDef.isUseClientFontServer());

        sessionRequestHandler.setPermitSetFontPath(sessionDef.isPermitSetFontPath());
        sessionRequestHandler.setTreatFontServerAsInvalidFPE(sessionDef.isTreatFontServerAsInvalidFPE());
        sessionRequestHandler.setDiscardInvalidFontPath(sessionDef.isDiscardInvalidFontPath());
        sessionRequestHandler.setSendErrorOnInvalidFontPath(sessionDef.isSendErrorOnInvalidFontPath());

        // If we are running in replay mode we want to disable the usual case functionality of sending input events
        // as events from the RWM group (e.g. reflectEvents functionality).  We need to send responses with input
        // as events that come directly from the server in this case.
        sessionRequestHandler.setReflectInputEvents(!sessionDef.isRWMReplayServer());
    }

    private void initServerManager(SessionControllerProxy sessionControllerProxy, SessionAtomFactory atomFactory) {
        XSessionElement sessionDef = config.getSessionDefinition();

        NioExecutor myExecutor;
        ExecutorFactory myExecutorFactory;

        // executor and executorFactory were assigned by initCore on another thread, so they are
        // read under the same lock into locals before use.
        lock.lock();
        try {
            myExecutor = executor;
            myExecutorFactory = executorFactory;

        } finally {
            lock.unlock();
        }

        // Note: Do not start serverManager here...
        serverManager = new ServerManager(myExecutor, myExecutorFactory, sessionControllerProxy,
                                          sessionLocation, localXServerFactory, owner,
                                          sessionDef.getName(),
                                          new ProtocolDebugContextFactory(atomFactory),
                                          localServerStrategyFactory(sessionDef.getSessionPersistence()),
                                          config.getSessionDefinition().getGLXExtension().isEnabled(),
                                          config.getSessionDefinition().getCompressXServerProtocol(),
                                          config.getSessionDefinition().getCompressImageQuality());
        serverManager.addListener(serverManagerListener);

        // Disabled gives 0 minutes. Enabled with a configured value below 1 (for example 0 or -3)
        // gives 15 seconds. Any other value is taken as minutes, so 30 gives 30 minutes.
        if (config.getSessionDefinition().isSuspendedTimeoutEnabled()) {
            int timeout = config.getSessionDefinition().getSuspendedTimeout();
            if (timeout < 1) {
                // A Value of less than 1 configures the session to close the server on lost connection.
                serverManager.setSuspendedTimeout(15, TimeUnit.SECONDS);
            } else {
                // Use configured value
                serverManager.setSuspendedTimeout(config.getSessionDefinition().getSuspendedTimeout(), TimeUnit.MINUTES);
            }
        } else {
            // Server never times out when client connector is lost.
            serverManager.setSuspendedTimeout(0, TimeUnit.MINUTES);
        }
    }

    /**
     * SUSPEND_RESUME and HIGH_LATENCY_PERFORMANCE each get their own strategy, and every other
     * constant falls to AlwaysMaintainLocalServerStrategy. A null type would make the switch throw
     * NullPointerException.
     */
    private LocalServerStrategy localServerStrategyFactory(SessionPersistenceType persistenceType) {

        LocalServerStrategy strategy;
        //@CodeCoverageIGNORE
        switch (persistenceType) {
            case SUSPEND_RESUME:
                strategy = new SuspendResumeStrategy();
                break;
            case HIGH_LATENCY_PERFORMANCE:
                strategy = new HighLatencyPerformanceStrategy();
                break;
            default:
                strategy = new AlwaysMaintainLocalServerStrategy();
                break;
        }

        return strategy;
    }

    /**
     * Nobody should ever call this method unless the caller knows that this method is being called from the executor
     * thread. Otherwise the result returned may differ from the result that would normally be returned.
     * @return SessionController
     */
    @NotNull
    private SessionController getRunningSessionController() {
        // The field is copied into a local once, so the assert and the return use the same read.
        // When assertions are disabled, a null field is returned as is. The three accessors below
        // follow the same pattern.
        SessionController stackResult = sessionController;
        assert (stackResult != null);
        
        return stackResult;
    }

    /**
     Nobody should ever call this method unless the caller knows that this method is being called from the executor
     thread. Otherwise the result returned may differ from the result that would normally be returned.
     @return ClientConnectorManager
     */
    @NotNull
    private ClientConnectorManager getRunningClientConnectorManager() {
        ClientConnectorManager stackResult = clientConnectorManager;
        assert (stackResult != null);
        
        return stackResult;
    }
    
    /**
     Nobody should ever call this method unless the caller knows that this method is being called from the executor
     thread. Otherwise the result returned may differ from the result that would normally be returned.
     @return SessionRequestHandler
     */
    @NotNull
    private SessionRequestHandler getRunningSessionRequestHandler() {
        SessionRequestHandler stackResult = sessionRequestHandler;       
        assert (stackResult != null);
        
        return stackResult;
    }

    /**
     Nobody should ever call this method unless the caller knows that this method is being called from the executor
     thread. Otherwise the result returned may differ from the result that would normally be returned.
     @return ServerManager
     */
    @NotNull
    private ServerManager getRunningServerManager() {
        ServerManager stackResult = serverManager;
        assert (stackResult != null);
        
        return stackResult;
    }

    public void shutdown() {
        shutdown(null);
    }

    /**
     * Asks the controller to shut down and waits on the Future it returns. Any RXException,
     * including NotRunningError once the executor is gone, is logged at debug and not rethrown.
     * The fields are torn down in shutdownImpl when the controller listener sees SHUTDOWN.
     */
    public void shutdown(@Nullable final RXMsg reason) {
        Callable<Future<Void>> shutdown = new Callable<Future<Void>>() {
            @Override
            public Future<Void> call() throws RXException {
                return getRunningSessionController().shutdown(reason);
            }
        };

        try {
            RXFuture.getResult(submitAndWait(shutdown));
        } catch (RXException ex) {
            //@CodeCoverageIGNORE
            logger.debug("Session shutdown request resulted in an exception: ", ex);
        }
    }

    /* 
     This method must be called from the session's executor thread as it modifies session class members that are 
     referenced throughout the session's worker thread.
    */
    private void shutdownImpl() {
        // Reached from MySessionControllerListener on SHUTDOWN. Each field is null-checked and
        // then cleared, so a second run does nothing. The executor is shut down last, after every
        // manager reference is dropped.
        if (sessionController != null) {
            sessionController.removeListener(sessionControllerListener);
            sessionController.shutdown();
            sessionController = null;
        }

        clientConnectorManager = null;

        if (sessionRequestHandler != null) {
            sessionRequestHandler.getTraceManager().removeListener(traceManagerListener);
            sessionRequestHandler = null;
        }

        if (serverManager != null) {
            serverManager.removeListener(serverManagerListener);
            serverManager = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Like every controller call here, the task returns the controller's Future and the outer
     * getResult waits for it to complete.
     */
    public void start() throws RXException {
        final Callable<Future<Void>> start = new Callable<Future<Void>>() {
            @Override
            public Future<Void> call() throws RXException {
                return getRunningSessionController().start();
            }
        };

        RXFuture.getResult(submitAndWait(start));
    }

    /**
     * Same two-level wait as start, delegating to the controller's reset.
     */
    public void reset() throws RXException {
        final Callable<Future<Void>> reset = new Callable<Future<Void>>() {
            @Override
            public Future<Void> call() throws RXException {
                return getRunningSessionController().reset();
            }
        };

        RXFuture.getResult(submitAndWait(reset));
    }

    /**
     * The JoinSession task is built and executed on the executor thread and returned as its own
     * Future. The caller therefore waits for the join to finish and receives the endpoint whose id
     * is returned. serverID may be null and is passed through to the task.
     */
    public UUID join(final SessionUser user, final XServerFactory factory, final @Nullable UUID serverID)
            throws RXException {
        // The guard skips building the message when neither debug logging nor the definition's
        // activity flag is on.
        if (isLogSessionActivity()) {
            logSessionActivity("User \"" + user + "\" joining the session...");
        }

        final Callable<Future<XServerEndPoint>> join = new Callable<Future<XServerEndPoint>>() {
            @Override
            public Future<XServerEndPoint> call() throws RXException {
                JoinSession task = new JoinSession(serverManager, user, factory, config, origDefaults, serverID);
                task.execute();
                return task;
            }
        };

        XServerEndPoint server = RXFuture.getResult(submitAndWait(join));

        if (isLogSessionActivity()) {
            logSessionActivity("User \"" + user + "\" joined the session (server " + server.getId() + ")");
        }

        return server.getId();
    }

    public void leave(final UUID serverId) throws RXException {
        // The owner name is read before the task runs, while the server's entry is still in the
        // map. An unknown id gives "???".
        String user = getUserNameForServerId(serverId);
        if (isLogSessionActivity()) {
            logSessionActivity("User \"" + user + "\" leaving session...");
        }

        Callable<Future<XServerEndPoint>> leave = new Callable<Future<XServerEndPoint>>() {
            @Override
            @Nullable
            public Future<XServerEndPoint> call() throws RXException {
                // As in join, the LeaveSession task is its own Future. The endpoint it yields is
                // used only for the closing log line.
                LeaveSession task = new LeaveSession(serverManager, serverId);
                task.execute();
                return task;
            }
        };

        XServerEndPoint server = RXFuture.getResult(submitAndWait(leave));

        if (isLogSessionActivity()) {
            logSessionActivity("User \"" + user + "\" left the session (server " + server.getId() + ")");
        }
    }

    public void setControllingServer(final UUID serverId) throws RXException {
        // Each log line looks up the owner at the moment it is written, so the two lines may show
        // different names if ownership changes in between.
        if (isLogSessionActivity()) {
            String user = getUserNameForServerId(serverId);
            logSessionActivity("User \"" + user + "\" taking control of the session (server " + serverId + ")");
        }

        Callable<Future<Void>> changeControl = new Callable<Future<Void>>() {
            @Override
            public Future<Void> call() throws RXException {
                // Switching the input server runs on the executor thread, and the caller waits on
                // the Future it returns.
                return getRunningServerManager().setInputServer(serverId);
            }
        };

        RXFuture.getResult(submitAndWait(changeControl));

        if (isLogSessionActivity()) {
            String user = getUserNameForServerId(serverId);
            logSessionActivity("User \"" + user + "\" took control of the session (server " + serverId + ")");
        }
    }

    /**
     * Returns a ClientConnectorLocation that exists on the same node as the supplied host.
     *
     * @param host String representation of an IP address or a hostname.
     * @return ClientConnectorLocation for ClientConnector on the same physical host as supplied host string.
     */
    public ClientConnectorLocation getClientConnectorLocation(final String host) throws RXException {

        // Makes two round trips to the executor. The first picks the best connector for the host
        // and unwraps its Future. The second reads that connector's location, also on the executor
        // thread.
        Callable<Future<ClientConnectorEndPoint>> getClientConnector =
                new Callable<Future<ClientConnectorEndPoint>>() {
                    @Override
                    public Future<ClientConnectorEndPoint> call() throws RXException {
                        return getRunningClientConnectorManager().getBestClientConnector(host);
                    }
                };

        final ClientConnectorEndPoint clientConnector = RXFuture.getResult(submitAndWait(getClientConnector));

        Callable<ClientConnectorLocation> getClientConnectorLocation = new Callable<ClientConnectorLocation>() {
            @Override
            public ClientConnectorLocation call() throws RXException {
                return clientConnector.getClientConnectorLocation();
            }
        };

        return submitAndWait(getClientConnectorLocation);
    }

    /**
     Returns a ClientConnectorLocation for a ClientConnector that already exists on the same node as the supplied client
     connector factory.  If there is no existing ClientConnector on that node, one is created and it's location is
     returned.
     @param factory ClientConnector factory that provides the Node in which we want the location of a client connector.
     @return ClientConnectorLocation of a ClientConnector that is hosted by the same Node as that of the Node specified
     by the provided ClientConnectorFactory.
     */
    public ClientConnectorLocation getClientConnectorLocation(final ClientConnectorFactory factory) throws RXException
    {
        Callable<Future<ClientConnectorEndPoint>> getClientConnector =
                new Callable<Future<ClientConnectorEndPoint>>() {
                    @Override
                    public Future<ClientConnectorEndPoint> call() throws RXException {
                        ClientConnectorManager myClientConnectorManager = getRunningClientConnectorManager();

                        // Returns the first existing connector whose location id equals the
                        // factory's node location id, wrapped in a CompletedExecutorTask so that
                        // both branches return a Future. With no match, a new connector is added
                        // through the factory.
                        for (ClientConnectorEndPoint clientConnector : myClientConnectorManager) {
                            if (clientConnector.getLocationId().equals(factory.getNodeLocation().getLocationId())) {
                                return new CompletedExecutorTask<ClientConnectorEndPoint>(executor, clientConnector);
                            }
                        }

                        return myClientConnectorManager.addNewClientConnector(factory);
                    }
                };

        final ClientConnectorEndPoint clientConnector = RXFuture.getResult(submitAndWait(getClientConnector));

        Callable<ClientConnectorLocation> getClientConnectorLocation = new Callable<ClientConnectorLocation>() {
            @Override
            public ClientConnectorLocation call() throws RXException {
                return clientConnector.getClientConnectorLocation();
            }
        };

        return submitAndWait(getClientConnectorLocation);
    }

    /**
     * Reaches the client connector manager through the controller rather than the field. The
     * caller waits only for the call to return.
     */
    public void startXDMCP() throws RXException {
        Callable<Void> fireOffXDMCP = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                assert sessionController != null;
                sessionController.getClientConnectorManager().startXDMCP();
                return null;
            }
        };

        submitAndWait(fireOffXDMCP);
    }

    public void startTrace(final String traceFileName) throws RXException {
        Callable<Void> startTrace = new Callable<Void>() {
            @Override
            @Nullable
            public Void call() throws RXException {
                // One timestamp is shared by both entries. The settings snapshot always holds the
                // session definition, and holds the color scheme only when it is not built in.
                long timestamp = System.currentTimeMillis();
                SettingsFile settings = SettingsFile.create();
                config.getSessionDefinition().addEntry(settings, timestamp);
                if (!config.getColorScheme().isBuiltInObject()) {
                    config.getColorScheme().addEntry(settings, timestamp);
                }

                SessionRequestHandler mySessionRequestHandler = getRunningSessionRequestHandler();
                
                // The trace receives the atom factory, the current client state list, the settings
                // snapshot, the monitors and the virtual monitor chosen by single-window mode.
                mySessionRequestHandler.getTraceManager().startTrace(traceFileName,
                                                                     mySessionRequestHandler.getAtomFactory(),
                                                                     mySessionRequestHandler.getTraceClientStateList(),
                                                                     settings,
                                                                     origDefaults.getMonitors(),
                                                                     origDefaults.getVirtualMonitor(
                                                                         config.getSessionDefinition()
                                                                               .isSingleWindowMode()));
                return null;
            }
        };

        try {
            submitAndWait(startTrace);
        } catch (RXException ex) {
            shutdown();
            throw ex;
        }
    }

    public void stopTrace() throws RXException {
        Callable<Void> stopTrace = new Callable<Void>() {
            @Override
            @Nullable
            public Void call() {
                // Runs on the executor thread, like startTrace, so it cannot overlap with trace
                // startup.
                getRunningSessionRequestHandler().getTraceManager().stopTrace();
                return null;
            }
        };

        submitAndWait(stopTrace);
    }

    public void logState() throws RXException {
        Callable<Void> printState = new Callable<Void>() {
            @Override
            @Nullable
            public Void call() {
                
                // The managers are read as plain fields and each one is null-checked, so a session
                // that is partly initialised or torn down prints only what exists.
                // try-with-resources closes the output.
                try (SessionPrintStream output = new SessionPrintStream()) {
                    if (clientConnectorManager != null) {
                        clientConnectorManager.printState(output);
                    }

                    if (sessionRequestHandler != null) {
                        sessionRequestHandler.printState(output);
                    }

                    if (serverManager != null) {
                       serverManager.printState(output);
                    }

                    // The thread dump goes to a separate in-memory stream, with 64 KiB initial
                    // capacity that grows as needed. It is then appended, so a single INFO entry
                    // holds the manager state plus the deadlocked and all-thread listings.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(64 * 1024);
                    PrintStream printStream = new PrintStream(byteArrayOutputStream);
                    ThreadUtil.printDeadLockedThreads(printStream);
                    ThreadUtil.printAllThreads(printStream);
                    output.print(byteArrayOutputStream.toString());
                    logger.info("Session Snapshot:" + Platform.LINE_SEPARATOR + output.toString() +
                                        Platform.LINE_SEPARATOR +
                                        "End Session Snapshot" + Platform.LINE_SEPARATOR);
                } catch (IOException ex) {
                    // An IOException is logged at INFO and not rethrown, so logState still
                    // completes normally.
                    logger.info("Caught IOException caught " + ex.getMessage());
                }

                return null;
            }
        };

        submitAndWait(printState);
    }

    /**
     * Reads the executor under the lock, submits the task and returns whatever RXFuture.getResult
     * yields for it. With no executor (before initCore or after shutdownImpl), or when the
     * executor rejects the task, it throws NotRunningError; rejection also carries the cause. It
     * blocks the caller, so initEndPoints asserts it is not on the executor thread.
     */
    private <Type> Type submitAndWait(Callable<Type> callable) throws RXException {
        NioExecutor executor = getExecutor();
        if (executor != null) {
            try {
                Future<Type> future = executor.submit(callable);
                return RXFuture.getResult(future);
            } catch (RejectedExecutionException ex) {
                throw new RXException(new NotRunningError(), ex);
            }
        } else {
            throw new RXException(new NotRunningError());
        }
    }

    /**
     * Joins the resolved element names with commas and skips, with a warning, any reference whose
     * id resolves to null. For example, references A, B and C where only B is unresolved give
     * "a,c". A comma is added only after something is already present, so a skipped first entry
     * leaves no leading comma. An empty list gives "".
     */
    private String buildFontPath(XSessionElement aXServerSettings) {
        StringBuilder fontPath = new StringBuilder();

        List<DefinitionRefElement> references = aXServerSettings.getFontPathElements();
        for (DefinitionRefElement reference : references) {
            String fpe = config.getFontPathElementFactory().getFontPathElementName(reference.getId());
            if (fpe != null) {
                if (fontPath.length() > 0) {
                    fontPath.append(",");
                }
                fontPath.append(fpe);
            } else {
                logger.warn("FontCollection not found for " + reference.getName() + '(' + reference.getId() + ')');
            }
        }

        logger.debug("Setting font path to {}", fontPath);

        return fontPath.toString();
    }

    /**
     * No duplicate check is made, so a listener added twice receives each event twice.
     * removeListener removes one occurrence per call.
     */
    public void addListener(XSessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(XSessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Relays connector add and remove events unchanged to every registered XSession listener.
     */
    private class MyClientConnectorManagerListener implements ClientConnectorManagerListener {
        @Override
        public void clientConnectorAdded(ClientConnectorEndPoint clientConnector) {
            for (XSessionListener listener : XSession.this.listeners) {
                listener.clientConnectorAdded(clientConnector);
            }
        }

        @Override
        public void clientConnectorRemoved(ClientConnectorEndPoint clientConnector) {
            for (XSessionListener listener : XSession.this.listeners) {
                listener.clientConnectorRemoved(clientConnector);
            }
        }
    }

    private class MySessionControllerListener implements SessionControllerListener {
        /**
         * Holds the last state seen, so that RUNNING can be told apart as the end of a start or
         * the end of a reset.
         */
        private SessionState previousState = SessionState.INITIAL;

        @Override
        public void stateChanged(SessionState state) {
            switch (state) {
                case STARTING:
                    logSessionActivity("Session starting...");
                    break;
                case RUNNING:
                    // RUNNING logs "started" after STARTING and "reset" after RESETTING, and logs
                    // nothing after any other state.
                    if (previousState == SessionState.STARTING) {
                        logSessionActivity("Session started");
                    } else if (previousState == SessionState.RESETTING) {
                        logSessionActivity("Session reset");
                    }
                    break;
                case RESETTING:
                    logSessionActivity("Session resetting...");
                    break;
                case STOPPING:
                    logSessionActivity("Session stopping...");
                    break;
                case SHUTDOWN:
                    logSessionActivity("Session shutdown");
                    
                    // Teardown runs inside this callback, before XSession listeners are told about
                    // SHUTDOWN.
                    shutdownImpl();
                    break;
                default:
                    //@CodeCoverageIGNORE
                    break;
            }
            // Updated before forwarding, so it always reflects the state just reported.
            previousState = state;

            for (XSessionListener listener : XSession.this.listeners) {
                listener.stateChanged(state);
            }
        }
    }

    /**
     * Forwards each tracing on/off change from the trace manager to every XSession listener.
     */
    private class MyTraceManagerListener implements TraceManagerListener {
        @Override
        public void tracingChanged(boolean tracing) {
            for (XSessionListener listener : XSession.this.listeners) {
                listener.tracingChanged(tracing);
            }
        }
    }

    private class MyServerManagerListener implements ServerManagerListener {

        @Override
        public void serverAdded(XServerEndPoint server) {

            // The new listener starts with the server's owner at this moment and is registered on
            // the server so that ownerChanged keeps it current. It is stored under the server's id
            // for the owner lookups.
            MyXServerEndPointListener myListener = new MyXServerEndPointListener(server.getId(), server.getOwner());
            server.addListener(myListener);
            serverIdToServerListenerMap.put(myListener.getServerId(), myListener);
            for (XSessionListener listener : XSession.this.listeners) {
                listener.serverAdded(server);
            }
        }

        @Override
        public void serverRemoved(XServerEndPoint server) {
            // The map entry is removed first and its listener is then detached from the server,
            // before XSession listeners hear of the removal.
            MyXServerEndPointListener myListener = serverIdToServerListenerMap.remove(server.getId());
            server.removeListener(myListener);

            for (XSessionListener listener : XSession.this.listeners) {
                listener.serverRemoved(server);
            }
        }

        @Override
        public void inputServerChanged(XServerEndPoint server) {
            for (XSessionListener listener : XSession.this.listeners) {
                listener.inputServerChanged(server);
            }
        }
    }

    /**
     * Holds only a server id and its current owner. The owner accessors are synchronized because
     * ownerChanged writes the owner while getServerOwner and getUserNameForServerId read it from
     * caller threads.
     */
    private static class MyXServerEndPointListener extends AbstractXServerEndPointListener {

        private final UUID serverId;
        private SessionUser currentOwner;

        private MyXServerEndPointListener(UUID serverId, SessionUser currentOwner) {
            this.serverId = serverId;
            this.currentOwner = currentOwner;
        }

        public UUID getServerId() {
            return serverId;
        }

        public synchronized SessionUser getCurrentOwner() {
            return currentOwner;
        }

        public synchronized void setCurrentOwner(SessionUser currentOwner) {
            this.currentOwner = currentOwner;
        }

        @Override
        public void ownerChanged(SessionUser owner) {
            setCurrentOwner(owner);
        }
    }

    /**
     * Is session activity (serverAdded, userAdded, sessionStates, etc) logged, at either the INFO or the DEBUG level
     */
    private boolean isLogSessionActivity() {
        // True when debug logging is on or the definition's flag is set. Callers check it before
        // building message strings.
        return logger.isDebugEnabled() || config.getSessionDefinition().isLogSessionActivity();
    }

    /**
     * Conditionally log session activity at the INFO level if the log Session Activity flag is set, or at the DEBUG
     * level if not. This function is used for activity such as user join, user leave, session shutdown and all other
     * explicit session activity sources that can be explicitly disabled by the SessionDefinition object.
     *
     * @param message message to be logged
     */
    private void logSessionActivity(String message) {

        // Every message is prefixed with the formatted session id. The state-change logs in
        // MySessionControllerListener call this without the isLogSessionActivity guard.
        String messageWithId = SessionLogHelper.formatSessionID(sessionLocation.getSessionId()) + message;
        if (config.getSessionDefinition().isLogSessionActivity()) {
            // Session Activity Logging was enabled. Log at the INFO level...
            logger.info(messageWithId);
        } else {
            // Session Activity Logging was disabled. Log at the DEBUG level...
            logger.debug(messageWithId);
        }
    }

    private String getUserNameForServerId(UUID serverId) {
        MyXServerEndPointListener listener = serverIdToServerListenerMap.get(serverId);
        // Gives "???" when no listener is mapped for the id, otherwise the current owner's
        // toString.
        return (listener != null) ? listener.getCurrentOwner().toString() : "???";
    }
}
