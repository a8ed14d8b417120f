/*
 * Routes one session's X request envelopes and response envelopes between the client-connector
 * side and downstream sinks. Requests enter through requestHandler1, which defers those from
 * sleeping clients or from clients shut out by a server grab, handles a few pseudo requests
 * itself, and otherwise passes them to the matching SessionClient, whose request sink is
 * requestHandler2, the stage that forwards to requestSink. Responses take the mirror path through
 * responseHandler1, the per-client handlers and responseHandler2 to responseSink. The lifecycle
 * callbacks open the default fonts on start and reset, announce them once RUNNING, and drop queued
 * envelopes on reset or stop. Both paths share the client index, the grab-driven client sets and
 * the trace manager.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.session.FailedToFindRequiredFontError;
import com.meldavex.rx.messages.validation.XServerFontPathError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.font.FontPathElementFactory;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xdmcp.authorization.UserAuthManager;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoGrabServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoUngrabServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetDefaultFontRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddAuthorizationRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddHostRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;
import com.meldavex.rx.xserver.dix.AccessControlList;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.hostaccess.HostEditorFactory;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.trace.TraceClientState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public final class SessionRequestHandler extends SessionStateAwareImpl implements IFontPathOptions {
    private static final Logger logger = LogManager.getLogger();
    private final NioExecutor executor;
    private final SessionControl sessionControl;
    
	/**
	 * Entry stage for requests: deferral checks, pseudo requests and lookup of the client handler;
	 * it is also the handler of deferredClientRequests, so flushed deferred requests are checked
	 * again.
	 */
	private final RequestHandler1 requestHandler1 = new RequestHandler1();
	/**
	 * Exit stage for requests: flushes requestQueue and forwards to requestSink; SessionClient
	 * instances and the internal request handler send here.
	 */
	private final RequestHandler2 requestHandler2 = new RequestHandler2();
	/**
	 * Entry stage for responses, returned by getResponseHandler().
	 */
	private final ResponseHandler1 responseHandler1 = new ResponseHandler1();
	/**
	 * Exit stage for responses: flushes responseQueue, traces, filters and forwards to
	 * responseSink; SessionClient instances send their responses here.
	 */
	private final ResponseHandler2 responseHandler2 = new ResponseHandler2();
	/**
	 * Handled by requestHandler2; receives the SetDefaultFont request, reflected input events and
	 * internal requests made before RUNNING, and is flushed each time requestHandler2 runs.
	 */
	private final XEnvelopeQueue<XRequestEnvelope> requestQueue;
    /**
     * Handled by responseHandler2; receives the grab and ungrab pseudo events and is flushed each
     * time responseHandler2 runs.
     */
    private final XEnvelopeQueue<XResponseEnvelope> responseQueue;
    
	/**
	 * Live clients keyed by client index; a client is added on the CreateClient pseudo request and
	 * removed once its SessionClient reports it finished being gone or destroyed.
	 */
	private final IndexManager<SessionClient> clients = new IndexManager<SessionClient>();

	private final SessionAtomFactory atomFactory;

	private final SessionFontCache sessionFontCache;
    
	private final FontPathManager fontPathManager;
    
    private final ServerGrabManager serverGrabManager;
    
    private final UserAuthManager userAuthManager;
    private final TraceManager traceManager;
    
	/**
	 * Clients allowed through while a server grab is active; an empty set means no grab is
	 * limiting requests.
	 */
	private final Set<Integer> listenToTheseClients = new HashSet<Integer>();

	/**
	 * Clients that have put themselves to sleep through sleepClient; their requests wait in
	 * deferredClientRequests until awakeClient.
	 */
	private final Set<Integer> ignoreTheseClients = new HashSet<Integer>();
    
	/**
	 * Holds requests held back by sleep or grab; its handler is requestHandler1, so flushing it
	 * runs each request through the deferral checks again.
	 */
	private final XEnvelopeQueue<XRequestEnvelope> deferredClientRequests;
    
    private EnvelopeHandler<XRequestEnvelope> requestSink;
    private EnvelopeHandler<XResponseEnvelope> responseSink;
    
	/**
	 * Opened by openDefaultFonts and added to the session font cache by sendDefaultFonts; cleared
	 * to null on reset.
	 */
	@Nullable
	private Font fixedFont;
    
	@Nullable
	private Font cursorFont;
    
    /**
     * Comma-separated list, split by openDefaultFonts; "a,b" becomes the two path elements "a" and
     * "b".
     */
    private String defaultFontPath;
    private boolean fontSubstitutionAllowed;
    private boolean permitSetFontPath;
    private boolean treatFontServerAsInvalidFPE;
    private boolean discardInvalidFontPath;
    private boolean sendErrorOnInvalidFontPath;
    private boolean useClientFontServer;
    /**
     * Copied into hostAuthEnabled by initState on every start and reset, so a runtime
     * setHostAuthEnabled lasts only until the next reset.
     */
    private boolean defaultHostAuthEnabled;
    /**
     * Passed to AccessControlList.setHosts by initState on every start and reset, replacing hosts
     * added through AddHost pseudo requests.
     */
    private String defaultAllowedHosts;
    private boolean userAuthEnabled;
    private boolean hostAuthEnabled;
    private final AccessControlList accessControlList;
    
    /**
     * When false, pseudo raw input events are dropped in ResponseHandler1 instead of being turned
     * back into requests.
     */
    private boolean reflectInputEvents = true;

	public SessionRequestHandler(NioExecutor executor, SessionControl sessionControl,
		FontPathElementFactory fontPathElementFactory, SessionAtomFactory sessionAtomFactory) {
        super(logger);
		this.executor = executor;
        this.sessionControl = sessionControl;
        
        // The deferred queue feeds requestHandler1 while the other two queues feed the exit
        // stages; the constructor passes false here and true for the other two.
        deferredClientRequests = new XEnvelopeQueue<XRequestEnvelope>(executor, "SessionRequestHandler.DeferredRequestQueue", requestHandler1, false);
        requestQueue = new XEnvelopeQueue<XRequestEnvelope>(executor, "SessionRequestHandler.RequestQueue", requestHandler2, true);
        responseQueue = new XEnvelopeQueue<XResponseEnvelope>(executor, "SessionRequestHandler.ResponseQueue", responseHandler2, true);
        
        this.atomFactory = sessionAtomFactory;
        fontPathManager = new FontPathManager(fontPathElementFactory, this);
        sessionFontCache = new SessionFontCache(executor, sessionAtomFactory);
        
        serverGrabManager = new ServerGrabManager();
        userAuthManager = new UserAuthManager();
        traceManager = new TraceManager(executor);
        accessControlList = new AccessControlList();

        {
            // Explicit starting values; the String fields here are used by setHosts and split(",")
            // at start, so they must not be null.
            defaultFontPath = "";
            defaultAllowedHosts = "";
            defaultHostAuthEnabled = false;
            hostAuthEnabled = false;
            useClientFontServer = false;
        }

		// serverGrabListener is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		serverGrabManager.addListener(serverGrabListener);
	    
		// Routes internally generated requests according to the current session state
		EnvelopeHandler<XRequestEnvelope> handler = new AbstractEnvelopeHandler<XRequestEnvelope>() {
            @Override
            @Nullable
		    public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
			    // RUNNING goes straight to requestHandler2, SHUTDOWN drops with a warning, and
			    // STARTING, RESETTING or STOPPING route through requestQueue's handler to be
			    // released later by requestHandler2.
			    SessionState state = getState(); 
			    if (state == SessionState.RUNNING) {
				    return requestHandler2;
			    } else if (state == SessionState.SHUTDOWN) {
                    logger.warn("Dropping request: " + envelope);
				    return null;
			    } else {
				    return requestQueue.getHandler();
			    }
		    }

            @Override
            public String toString() {
                return "SessionRequestHandler.StateChecker";
            }
        };
	    sessionAtomFactory.setRequestSink(handler);
	    sessionFontCache.setRequestSink(handler);
        traceManager.setRequestSink(handler);
    }

    @Override
    public String toString() {
        return "SessionRequestHandler";
    }

	public NioExecutor getExecutor() {
		return executor;
	}

	public IAtomFactory getAtomFactory() {
		return atomFactory;
	}
	
	public FontPathManager getFontPathManager() {
		return fontPathManager;
	}

	public SessionFontCache getSessionFontCache() {
		return sessionFontCache;
	}
	
	public ServerGrabManager getServerGrabManager() {
		return serverGrabManager;
	}

    public AccessControlList getAccessControlList() {
        return accessControlList;
    }

    public UserAuthManager getUserAuthManager() {
        return userAuthManager;
    }

    public TraceManager getTraceManager() {
        return traceManager;
    }

    /**
     * Builds a fresh snapshot, one TraceClientState per live client, copying its gone, closed and
     * destroyed flags and byte order.
     */
    public List<TraceClientState> getTraceClientStateList() {
        ArrayList<TraceClientState> list = new ArrayList<TraceClientState>();
        for (SessionClient client : clients) {
            TraceClientState state = new TraceClientState(client.getClientIndex());
            state.gone = client.isClientGone();
            state.closed = client.isClientClosed();
            state.destroyed = client.isClientDestroyed();
            state.byteOrder = client.getByteOrder();
            list.add(state);
        }
        return list;
    }

	public void setDefaultFontPath(String defaultFontPath) {
		this.defaultFontPath = defaultFontPath;
	}

	public boolean isFontSubstitutionAllowed() {
		return fontSubstitutionAllowed;
	}

	public void setFontSubstitutionAllowed(boolean fontSubstitutionAllowed) {
		this.fontSubstitutionAllowed = fontSubstitutionAllowed;
	}

	public boolean isPermitSetFontPath() {
		return permitSetFontPath;
	}

	public void setPermitSetFontPath(boolean permitSetFontPath) {
		this.permitSetFontPath = permitSetFontPath;
	}

	@Override
	public boolean isTreatFontServerAsInvalidFPE() {
		return treatFontServerAsInvalidFPE;
	}

	public void setTreatFontServerAsInvalidFPE(boolean treatFontServerAsInvalidFPE) {
		this.treatFontServerAsInvalidFPE = treatFontServerAsInvalidFPE;
	}

	@Override
	public boolean isDiscardInvalidFontPath() {
		return discardInvalidFontPath;
	}

	public void setDiscardInvalidFontPath(boolean discardInvalidFontPath) {
		this.discardInvalidFontPath = discardInvalidFontPath;
	}

	@Override
	public boolean isSendErrorOnInvalidFontPath() {
		return sendErrorOnInvalidFontPath;
	}

	public void setSendErrorOnInvalidFontPath(boolean sendErrorOnInvalidFontPath) {
		this.sendErrorOnInvalidFontPath = sendErrorOnInvalidFontPath;
	}

	public boolean isUseClientFontServer() {
        return useClientFontServer;
    }

    public void setUseClientFontServer(boolean useClientFontServer) {
        this.useClientFontServer = useClientFontServer;
    }

    public boolean isUserAuthEnabled() {
		return userAuthEnabled;
	}

	public void setUserAuthEnabled(boolean userAuthEnabled) {
		this.userAuthEnabled = userAuthEnabled;
	}

    /**
     * Delegates to UserAuthManager; the value is not stored here, so it survives resets only if
     * UserAuthManager.reset keeps it.
     */
    public void setUserAuthTimeout(int timeoutInSeconds) {
		userAuthManager.setAuthTimeout(timeoutInSeconds);
	}

	public boolean isHostAuthEnabled() {
		return hostAuthEnabled;
	}

	public void setHostAuthEnabled(boolean hostAuthEnabled) {
		this.hostAuthEnabled = hostAuthEnabled;
	}

    public void setDefaultAllowedHosts(String defaultAllowedHosts) {
		this.defaultAllowedHosts = defaultAllowedHosts;
	}

	public void setDefaultHostAuthEnabled(boolean defaultHostAuthEnabled) {
		this.defaultHostAuthEnabled = defaultHostAuthEnabled;
	}

	public void setReflectInputEvents(boolean reflectInputEvents) {
        this.reflectInputEvents = reflectInputEvents;
    }

    /**
     * Any Throwable from initState, including font failures wrapped in RXException, is reported
     * through callback.done(e) instead of propagating.
     */
    @Override
    public void starting(@NotNull SessionStateCallback callback) {
        try {
            setState(SessionState.STARTING);
            initState();
            callback.done();
        } catch (Throwable e) {
            callback.done(e);
        }
    }
	
    /**
     * Sends the default fonts only after the state is RUNNING, so they go out after the start has
     * completed.
     */
    @Override
    public void running() {
        setState(SessionState.RUNNING);
		sendDefaultFonts();
    }

    /**
     * Clears everything with resetState, then reopens fonts and reapplies host defaults with
     * initState, the same setup starting performs.
     */
    @Override
    public void resetting(SessionStateCallback callback) {
        try {
            setState(SessionState.RESETTING);
            resetState();
            initState();
            callback.done();
        } catch (Throwable e) {
            callback.done(e);
        }
    }

    @Override
    public void stopping(SessionStateCallback callback, RXMsg reason) {
        try {
		    setState(SessionState.STOPPING);
		    clearState();
            callback.done();
        } catch (Throwable e) {
            callback.done(e);
        }
	}
	
    private void initState() throws RXException {
        logger.debug("SessionRequestHandler initializing state");
        
        // Restores host authentication and the allowed host list to their configured defaults
        // before opening fonts.
        hostAuthEnabled = defaultHostAuthEnabled;
        accessControlList.setHosts(defaultAllowedHosts);

        openDefaultFonts();
    }
    
    private void resetState() {
        logger.debug("SessionRequestHandler resetting state");

        // The visitors stay null unless debug logging is on, so dropped envelopes are only visited
        // for logging when it would be printed.
        EnvelopeVisitor<XRequestEnvelope> queuedRequestVisitor = null;
        EnvelopeVisitor<XResponseEnvelope> queuedResponseVisitor = null;
        EnvelopeVisitor<XRequestEnvelope> deferredRequestVisitor = null;
        if (logger.isDebugEnabled()) {
            queuedRequestVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping queued request due to reset: ");
            queuedResponseVisitor = new LogEnvelopeVisitor<XResponseEnvelope>(logger, Level.DEBUG, "Dropping queued response due to reset: ");
            deferredRequestVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping deferred request due to reset: ");
        }

        requestQueue.reset(queuedRequestVisitor);
        deferredClientRequests.reset(deferredRequestVisitor);
        responseQueue.reset(queuedResponseVisitor);

        listenToTheseClients.clear();
        ignoreTheseClients.clear();

        // Each client is marked gone, closed and destroyed before the index is emptied, so no
        // SessionClient kept elsewhere looks alive.
        for (SessionClient client : clients) {
            client.setClientGone();
            client.setClientClosed();
            client.setClientDestroyed();
        }
        clients.clear();

        // Every sub-manager is reset, so atoms, cached fonts, font path, grab, authorization and
        // trace state start empty on the next initState.
        atomFactory.reset();
        sessionFontCache.reset();
        fontPathManager.reset();
        serverGrabManager.reset();
        userAuthManager.reset();
        traceManager.reset();

        // Cleared so sendDefaultFonts cannot announce fonts from before the reset; initState
        // reopens them.
        fixedFont = null;
        cursorFont = null;
    }

    /**
     * Stop path: unlike resetState, clients are only marked gone and destroyed, the atom factory,
     * font cache, grab and authorization managers are left as they are, and tracing is stopped.
     */
    private void clearState() {
        logger.debug("SessionRequestHandler clearing state");

	    listenToTheseClients.clear();
	    ignoreTheseClients.clear();

        for (SessionClient client : clients) {
            client.setClientGone();
            client.setClientDestroyed();
        }
        clients.clear();

        fontPathManager.reset();
	    
        traceManager.stopTrace();
        
        EnvelopeVisitor<XRequestEnvelope> queuedRequestVisitor = null;
        EnvelopeVisitor<XResponseEnvelope> queuedResponseVisitor = null;
        EnvelopeVisitor<XRequestEnvelope> deferredRequestVisitor = null;
        if (logger.isDebugEnabled()) {
            queuedRequestVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping queued request due to shutdown: ");
            queuedResponseVisitor = new LogEnvelopeVisitor<XResponseEnvelope>(logger, Level.DEBUG, "Dropping queued response due to shutdown: ");
            deferredRequestVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping deferred request due to shutdown: ");
        }
        requestQueue.clear(queuedRequestVisitor);
        deferredClientRequests.clear(deferredRequestVisitor);
        responseQueue.clear(queuedResponseVisitor);
	}

	private void openDefaultFonts() throws RXException {
		logger.debug("Restoring the default font path and opening the fixed and cursor fonts.");

		// Both the default and the current font path are set from the same split list; any
		// ErrorException becomes an RXException carrying XServerFontPathError.
		String[] paths = defaultFontPath.split(",");
		try {
			fontPathManager.setDefaultFontPath(paths);
			fontPathManager.setFontPath(paths);
		} catch (ErrorException e) {
			logger.warn("Failed to set font path to: " + defaultFontPath);
			throw new RXException(new XServerFontPathError(e.getLocalizedMessage()), e);
		}

		// The fixed and cursor fonts are required: failing to open either aborts initState with
		// FailedToFindRequiredFontError naming the font.
		try {
			fixedFont = fontPathManager.getDefaultAnsiFixedFont(0);
		} catch (ErrorException e) {
			logger.warn("Failed to open the fixed font");
			throw new RXException(new FailedToFindRequiredFontError("fixed"), e);
		}

		try {
			cursorFont = fontPathManager.getDefaultCursorFont(0);
		} catch (ErrorException e) {
			logger.warn("Failed to open the cursor font");
			throw new RXException(new FailedToFindRequiredFontError("cursor"), e);
		}
	}

	private void sendDefaultFonts() {

		// Expected to be empty because resetState resets the cache; a non-empty cache is logged
		// but the fonts are still added.
		if (!sessionFontCache.isEmpty()) {
			logger.warn("Session font cache is not empty!");
		}

		// The cache indexes returned for the two fonts are what the SetDefaultFont pseudo request
		// carries downstream.
		int fixedIndex = sessionFontCache.addFont(fixedFont);
		int cursorIndex = sessionFontCache.addFont(cursorFont);

		SetDefaultFontRequestEnvelope envelope = SetDefaultFontRequestEnvelope.create(fixedIndex, cursorIndex);
		// Sent through requestQueue's handler instead of straight to requestSink, so it passes
		// requestHandler2 like any other queued request.
		executor.dispatchAndRelease(requestQueue.getHandler(), envelope);
	}

    /**
     * Requests from this client are held in deferredClientRequests from the next one on; client 0
     * is never deferred.
     */
    public void sleepClient(int clientIndex) {
	    ignoreTheseClients.add(clientIndex);
    }

    /**
     * After removal the deferred queue is flushed back through requestHandler1, so requests from
     * other sleeping clients, or from clients still shut out by a grab, are deferred again.
     */
    public void awakeClient(int clientIndex) {
        ignoreTheseClients.remove(clientIndex);
	    flushDeferredRequests(String.format("client %d being awakened", clientIndex));
    }

	public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
		return requestHandler1;
	}

	public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink) {
		this.requestSink = requestSink;
	}
	
	/**
	 * Returns the next handler for an envelope, or null once it has been deferred, consumed or
	 * dropped.
	 */
	private class RequestHandler1 extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        @Nullable
		public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
			EnvelopeHandler<XRequestEnvelope> sink = null;

            // Sleep is checked before grab; for example, with listenToTheseClients = {3}, a
            // request from client 5 is deferred, one from client 3 passes, and one from client 0
            // always passes.
            if (envelope.getClientIndex() != 0 && ignoreTheseClients.contains(envelope.getClientIndex())) {
		        logger.debug("Deferring request because client {} has put itself to sleep: {}", envelope.getClientIndex(), envelope);
                deferredClientRequests.add(envelope);
                sink = null;
                
            } else if (envelope.getClientIndex() != 0 && !listenToTheseClients.isEmpty()
                && !listenToTheseClients.contains(envelope.getClientIndex())) {
                logger.debug("Deferring request because client {} has grabbed the server: {}", serverGrabManager.getGrabClient(), envelope);
                deferredClientRequests.add(envelope);
                sink = null;
                
            } else {
			    // Only requests that are not deferred are traced here, so a deferred request is
			    // traced when it is replayed.
			    traceManager.traceRequestEnvelope(envelope);
			    sink = requestHandler2;
			    // Client index 0 carries session-level pseudo requests; AddAuthorization and
			    // AddHost are consumed here, and any other client 0 request goes to
			    // requestHandler2.
			    if (envelope.getClientIndex() == 0) {
                    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOAddAuthorization)) {
                        sink = handleAddAuthorizationRequest((RawAddAuthorizationRequest)envelope.getRequest());
                    } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOAddHost)) {
                        sink = handleAddHostRequest((RawAddHostRequest)envelope.getRequest());
                    }
			    } else {
				    // CreateClient must be handled before the client lookup, because the client
				    // does not exist until handleCreateClientRequest adds it.
				    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateClient)) {
					    sink = handleCreateClientRequest((RawCreateClientRequest) envelope.getRequest());

				    } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
					    sink = handleClientGoneRequest((RawClientGoneRequest) envelope.getRequest());

				    } else {
					    // Ordinary requests go to the client's own handler; a request for an
					    // unknown index is dropped with a warning.
					    SessionClient client = clients.get(envelope.getClientIndex());
					    if (client != null) {
						    sink = client.getRequestHandler();
					    } else {
                            logger.warn("Dropping request due to no client handler: " + envelope);
						    sink = null;
					    }
				    }
			    }
            }

			return sink;
		}

        @Override
        public String toString() {
            return "SessionRequestHandler.RequestHandler1";
        }
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleAddAuthorizationRequest(RawAddAuthorizationRequest request) {
        // Authorization.create returns null for a name it does not recognise; the request is
        // consumed either way.
        Authorization authorization = Authorization.create(request.authorizationName, request.authorizationData);
        if (authorization != null) {
            userAuthManager.addAuthorization(authorization);
        } else {
            logger.warn("Unrecognized authorization type: " + new String(request.authorizationName));
        }
        return null;
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleAddHostRequest(RawAddHostRequest request) {
        try {
            // Builds and validates the host entry; an ErrorException from either step is logged
            // and the host is not added.
            @SuppressWarnings("NullableProblems") IHost vHost = HostEditorFactory.build(request.host).validate();
            getAccessControlList().addHost(vHost);
        } catch(ErrorException e) {
            logger.warn("Unrecognized host family: " + e.getMessage());
        }
        return null;
    }

    private EnvelopeHandler<XRequestEnvelope> handleCreateClientRequest(RawCreateClientRequest request) {
        // The new client sends onward through requestHandler2 and responseHandler2, and the
        // CreateClient request itself is handed to the client's request handler; if the index is
        // already taken, addClient leaves the existing client registered.
        SessionClient client = new SessionClient(this, request.getClientIndex(), request.host);
        client.setRequestSink(requestHandler2);
        client.setResponseSink(responseHandler2);
        addClient(client);
        return client.getRequestHandler();
    }

    private EnvelopeHandler<XRequestEnvelope> handleClientGoneRequest(RawClientGoneRequest request) {
        EnvelopeHandler<XRequestEnvelope> sink;

	    int clientIndex = request.getClientIndex();

	    SessionClient client = clients.get(clientIndex);
	    if (client != null) {
		    logger.debug("Client {} gone", clientIndex);

		    // Releases any grab this client holds, then closes each font the client had cached, in
		    // both the cache and the font path manager.
		    serverGrabManager.closeClient(request.clientIndex);

		    for (FontID fontID : sessionFontCache.getFontIDs(request.clientIndex)) {
			    sessionFontCache.removeFont(fontID);
			    fontPathManager.closeFont(fontID);
		    }

		    // The client leaves the index only when setClientGone returns true; otherwise it stays
		    // until a later CloseClient with destroyed set completes removal.
		    if (client.setClientGone()) {
			    removeClient(client);
		    }

	    } else {
            logger.warn("Client doesn't exist for index: " + clientIndex);
	    }

        // The ClientGone request continues to requestSink whether or not the client was known.
        sink = requestHandler2;

	    return sink;
    }

	private class RequestHandler2 extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
			// Flushing on each pass releases requests queued in requestQueue, such as those routed
			// there before RUNNING or reflected input events.
			requestQueue.flush();

			// Other requests are traced in RequestHandler1; CreateAtom pseudo requests are traced
			// here as well.
			if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateAtom)) {
				traceManager.traceRequestEnvelope(envelope);
			}

			return requestSink;
		}

        @Override
        public String toString() {
            return "SessionRequestHandler.RequestHandler2";
        }
    }
	
    
	public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
		return responseHandler1;
	}
	
	public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink) {
		this.responseSink = responseSink;
	}
	
	private class ResponseHandler1 extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        @Nullable
		public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
            // Pseudo raw input events are consumed here: when reflection is on, each is traced,
            // rebuilt as a real raw request with the default XRequestVector, traced again and
            // queued on requestQueue.
            if (envelope.getResponse() instanceof IPseudoRawInputEvent) {
                if (reflectInputEvents) {
                    traceManager.traceResponseEnvelope(envelope);
                    RawRequest request = ((IPseudoRawInputEvent)envelope.getResponse()).createRealRawRequest();
                    XRequestEnvelope requestEnvelope = XRequestVector.getDefault().createEnvelope(request);
                    traceManager.traceRequestEnvelope(requestEnvelope);
                    requestQueue.add(requestEnvelope);
                } else {
                    logger.debug("reflectInputEvents is false; dropping code {}", envelope.getResponse().responseCode);
                }
                return null;
            }

			EnvelopeHandler<XResponseEnvelope> sink = responseHandler2;
			// Client index 0 carries session-level events; StopSession shuts the session down and
			// is not forwarded, and any other client 0 response goes to responseHandler2.
			if (envelope.getClientIndex() == 0) {
				if (envelope.isEvent(EventCode.StopSession)) {
					sink = handleStopSessionEvent();
				}

			} else {
				if (envelope.isEvent(EventCode.CloseClient)) {
					sink = handleCloseClientEvent((PseudoRawCloseClientEvent) envelope.getResponse());
				} else {
					SessionClient client = clients.get(envelope.getClientIndex());
					if (client != null) {
						sink = client.getResponseHandler();
					} else if (envelope.isEvent(EventCode.ReleasePipeline)) {
                        sink = null;
                    } else {
                        logger.warn("Dropping response due to no client handler: " + envelope);
						sink = null;
					}
				}
			}
			return sink;
		}

        @Override
        public String toString() {
            return "SessionRequestHandler.ResponseHandler1";
        }
    }

    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleStopSessionEvent() {
        // Shutdown goes through SessionControl; this handler's own state is cleared later by
        // stopping().
        sessionControl.shutdown();
        return null;
    }

    private EnvelopeHandler<XResponseEnvelope> handleCloseClientEvent(PseudoRawCloseClientEvent event) {
        EnvelopeHandler<XResponseEnvelope> sink;

        int clientIndex = event.getClientIndex();

        SessionClient client = clients.get(clientIndex);
        if (client != null) {
            // destroyed() == 1 means the client was destroyed, and removal follows only if
            // setClientDestroyed returns true; any other value marks it closed and keeps it
            // indexed.
            if (event.destroyed() == 1) {
                logger.debug("Client {} destroyed", clientIndex);
                if (client.setClientDestroyed()) {
                    removeClient(client);
                }
            } else {
                logger.debug("Client {} closed (but not yet destroyed)", clientIndex);
                client.setClientClosed();
            }

        } else {
            logger.warn("Client doesn't exist for index: " + clientIndex);
        }

        // The CloseClient event continues to responseSink whether or not the client was known.
        sink = responseHandler2;

        return sink;
    }

	private class ResponseHandler2 extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        @Nullable
		public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
			// Releases queued responses, such as grab and ungrab pseudo events, on each pass.
			responseQueue.flush();

	        traceManager.traceResponseEnvelope(envelope);

            // EndRequest, Exception and GLX pseudo events stop here after being traced; all other
            // responses go to responseSink.
            if (envelope.isEvent(EventCode.EndRequest) || envelope.isEvent(EventCode.Exception)) {
                return null;
            }
			
            if (envelope.isGLXPseudoEvent()) {
                logger.error("Unexpected GLXPseudoEvent: {}", envelope.getResponse().getResponseCode());
                return null;
			}
            
            return responseSink;
        }

        @Override
        public String toString() {
            return "SessionRequestHandler.ResponseHandler2";
        }
    } 
	
	
	private final ServerGrabListener serverGrabListener = new ServerGrabListener() {
		@Override
		public void serverGrabbed(int[] clients) {
			for (int client : clients) {
				listenToTheseClients.add(client);
			}
			responseQueue.add(PseudoGrabServerEventEnvelope.create(-1, clients.length, clients));
		}

		@Override
		public void serverUngrabbed() {
			// Clearing the set ends grab deferral; the flush replays held requests through
			// requestHandler1, where requests from sleeping clients are deferred again.
			listenToTheseClients.clear();

            flushDeferredRequests("the server being ungrabbed");

			responseQueue.add(PseudoUngrabServerEventEnvelope.create(-1));
		}
	};

    private void flushDeferredRequests(String reason) {
        // Logs only when there is something to replay; flush is called either way.
        if (!deferredClientRequests.isEmpty()) {
            logger.debug("Undeferring {} request(s) due to {}'.'", deferredClientRequests.getSize(), reason);
        }
        deferredClientRequests.flush();
    }

    private void addClient(SessionClient client) {
		// An index already in use keeps its existing client and only logs a warning.
		if (clients.get(client.getClientIndex()) == null) {
			clients.set(client.getClientIndex(), client);
			logger.debug("Added client {}", client.getClientIndex());
		} else {
            logger.warn("Client already exists for index: " + client.getClientIndex());
		}
	}

	private void removeClient(SessionClient client) {
		clients.remove(client.getClientIndex());
		logger.debug("Removed client {}", client.getClientIndex());
	}

	/**
	 * Dumps state, grab state, both client sets, each deferred request decoded with a debug
	 * context for client 0, and each live client's own state.
	 */
	public void printState(SessionPrintStream output) {
		ProtocolDebugContextFactory debugContextFactory = new ProtocolDebugContextFactory(atomFactory);
		ProtocolDebugContext context = debugContextFactory.get(0, false);

		output.startBanner("SessionRequestHandler");
        output.printField("state", getState().toString());

		serverGrabManager.printState(output);

		output.printField("listen-to-these-clients", listenToTheseClients.toString());
		output.printField("ignore-these-clients", ignoreTheseClients.toString());

		output.startLabel("deferred-requests");
		for (XRequestEnvelope envelope : deferredClientRequests) {
			output.printDivider("");
			output.print(envelope.getRequest().debugString(context));
		}
		output.endLabel();

		output.startLabel("x-clients");
		for (SessionClient client : clients) {
			client.printState(output);
		}
		output.endLabel();

		output.println();
		output.endBanner();
	}
}
