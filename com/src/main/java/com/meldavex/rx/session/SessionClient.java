package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.nio.XResponseQueue;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xdmcp.authorization.UserAuthManager;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.dix.AccessControlList;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.request.SessionRequest;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.datatypes.hostaccess.HostEditorFactory;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-client state for one X client connection. Requests and responses pass through it on the
 * session's NIO executor thread. Blocking session requests are moved to a shared background pool,
 * and that client's later requests are held until the background work completes.
 */
public final class SessionClient {


    private static final Logger logger = LogManager.getLogger();


    /**
     * True when the FontControllerSynchronous property is at its default. In that case blocking
     * session requests run inline on the NIO thread instead of going to backgroundExecutor.
     */
    private static final boolean synchronous = SystemProperties.FontControllerSynchronous.isDefault();


    /**
     * We use a static background executor to handle blocking font calls for our clients.
     *
     */
    private static StaticExecutorService backgroundExecutor = new StaticExecutorService() {
        @Override
        protected ExecutorService create() {
            NamedThreadFactory threadFactory = new NamedThreadFactory("ClientRequestHandler", true);
            // Core size 0, unbounded maximum and a SynchronousQueue mean nothing waits in a queue.
            // Each task gets an idle thread or a new one, and idle threads end after 60 seconds.
            // The pool can grow with the number of clients blocked at once.
            ExecutorService executor = ThreadPoolExecutorFactory.build(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory,
                false);
            return executor;
        }
    };


    private final SessionRequestHandler sessionRequestHandler;
    private final NioExecutor executor;
    private final int clientIndex;
    private final RawHOST rawHost;

    private final RequestHandler requestHandler = new RequestHandler();
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    private final ResponseHandler responseHandler = new ResponseHandler();
    private final XResponseQueue responseSink;

    private boolean authorized = false;
    @Nullable
    private Authorization authorization;
    private ByteOrder byteOrder;

    private boolean clientGone = false;
    private boolean clientClosed = false;
    private boolean clientDestroyed = false;

    /**
     * Set when a blocking request is handed to backgroundExecutor. It is cleared only by
     * sessionRequestCompleted. While it is set, every incoming request from this client goes to
     * deferredClientRequests. This keeps the client's requests in order.
     */
    private boolean deferringClientRequests = false;


    /**
     * Since we make use of a background thread to handle our client requests, in order to prevent
     * deadlock and to allow the client's requests to be processed in a reasonable order, we have a
     * private queue to store requests until the background request has been completed.
     *
     */
    private final XEnvelopeQueue<XRequestEnvelope> deferredClientRequests;


    /**
     * We make use of a Runnable so that when requests have been processed and responses may be
     * needing to be sent, the NIO thread can be awoken to perform this action.
     *
     */
    private final Runnable awakeClientRunnable = new Runnable() {
        @Override
        public void run() {
            awakeClient();
        }
    };


    public SessionClient(SessionRequestHandler sessionRequestHandler, int clientIndex, RawHOST rawHost) {
        this.sessionRequestHandler = sessionRequestHandler;
        this.executor = sessionRequestHandler.getExecutor();
        this.clientIndex = clientIndex;
        this.rawHost = rawHost;
        // Both queues are bound to the same executor as this client, so they run on the same
        // thread as the deferral flag.
        this.responseSink = new XResponseQueue(sessionRequestHandler.getExecutor(), "ClientRequestHandler[" + clientIndex + "].ResponseQueue");
        // Flushed requests are given back to requestHandler. A replayed blocking request can
        // therefore turn deferral on again for the requests behind it.
        this.deferredClientRequests = new XEnvelopeQueue<>(executor, "ClientRequestHandler[" + clientIndex + "].DeferredRequestQueue", requestHandler);
    }


    public int getClientIndex() {
        return clientIndex;
    }


    public NioExecutor getExecutor() {
        return executor;
    }


    public IAtomFactory getAtomFactory() {
        return sessionRequestHandler.getAtomFactory();
    }


    public FontPathManager getFontPathManager() {
        return sessionRequestHandler.getFontPathManager();
    }


    public SessionFontCache getSessionFontCache() {
        return sessionRequestHandler.getSessionFontCache();
    }


    public ServerGrabManager getServerGrabManager() {
        return sessionRequestHandler.getServerGrabManager();
    }


    public boolean isFontSubstitutionAllowed() {
        return sessionRequestHandler.isFontSubstitutionAllowed();
    }


    public boolean isPermitSetFontPath() {
        return sessionRequestHandler.isPermitSetFontPath();
    }


    public boolean isUseClientFontServer() {
        return sessionRequestHandler.isUseClientFontServer();
    }


    public void sleepClient() {
        sessionRequestHandler.sleepClient(clientIndex);
    }


    private void awakeClient() {
        sessionRequestHandler.awakeClient(clientIndex);
    }


    /**
     * Tells whether the current client in our session has already been authorized.
     *
     * @return true if the session already knows the client is authorized. Otherwise false.
     */
    public boolean isAuthorized() {
        return authorized;
    }


    /**
     * Determines if the client is authorized and sets the state of the SessionClient to indicate
     * if it has been authorized or not.
     *
     * @param authorizationName The name of the authorization being requested.
     * @param authorizationData The data for the authorization being requested.
     * @return True if the client has been authorized (or was already authorized).
     */
    public boolean authorize(byte[] authorizationName, byte[] authorizationData) {

        // Is our session already authorized somehow?
        if (!authorized) {
            // When neither user nor host authorization is enabled, every client is accepted
            // without a check.
            if (!isUserAuthEnabled() && !isHostAuthEnabled())
                authorized = true;
        }

        // Is this requesting client from localhost and doing an "internal" authorization request?
        if (!authorized && rawHost != null && rawHost.family == ProtocolFamilyEnum.RESERVED_INTERNAL.ordinal()) {
            authorized = true;
            logger.debug("Client {} is internal and does not require authorization", clientIndex);
        }

        // Is user-based authorization enabled for this session?
        if (!authorized && sessionRequestHandler.isUserAuthEnabled())
            authorized = checkUserAuthorization(authorizationName, authorizationData);

        // Is host-based authorization enabled for this session?
        if (!authorized && sessionRequestHandler.isHostAuthEnabled())
            authorized = checkHostAuthorization();

        return authorized;
    }


    public boolean isUserAuthEnabled() {
        return sessionRequestHandler.isUserAuthEnabled();
    }


    private boolean checkUserAuthorization(byte[] authorizationName, byte[] authorizationData) {
        UserAuthManager userAuthManager = sessionRequestHandler.getUserAuthManager();
        // A null result means the check failed. A non-null result is kept so that setClientGone
        // can deauthorize it later.
        authorization = userAuthManager.authorizeClient(clientIndex, authorizationName, authorizationData);
        boolean success = authorization != null;
        if (success)
            logger.debug("Client {} passed user-based security check", clientIndex);
        else
            logger.debug("Client {} failed user-based security check", clientIndex);
        return success;
    }


    public boolean isHostAuthEnabled() {
        return sessionRequestHandler.isHostAuthEnabled();
    }


    public void addAllowedHost(IHost host) throws ErrorException {
        sessionRequestHandler.getAccessControlList().addHost(host);
    }


    public void removeAllowedHost(IHost host) throws ErrorException {
        sessionRequestHandler.getAccessControlList().removeHost(host);
    }


    private boolean checkHostAuthorization() {
        boolean success;

        // With no host information the host check always fails.
        if (rawHost == null) {
            success = false;
        } else if (rawHost.family == ProtocolFamilyEnum.RESERVED_INTERNAL.ordinal()) {
            // TODO: should check to make sure that this is from the local machine
            success = true;
        } else if (rawHost.family == ProtocolFamilyEnum.RESERVED_LOCAL.ordinal()) {
            // this is what we get for connections over a local socket, they are assigned a family
            // value that is "reserved for implementation-specific use and will not conflict with
            // Internet family formats"; we map this back to an Internet or InternetV6 RawHOST for
            // comparison with allowed hosts
            RawHOST rawClientHost;
            // Local-socket addresses are mapped back to a family by length. A 4-byte address
            // becomes Internet and a 16-byte address becomes InternetV6. Any other length gives
            // null, which checkHostAuthorization(RawHOST) rejects.
            if (rawHost.addrLen == 4) {
                rawClientHost = new RawHOST(ProtocolFamilyEnum.Internet.ordinal(), rawHost.addrLen, rawHost.address);
            } else if (rawHost.addrLen == 16) {
                rawClientHost = new RawHOST(ProtocolFamilyEnum.InternetV6.ordinal(), rawHost.addrLen, rawHost.address);
            } else {
                rawClientHost = null;
            }
            success = checkHostAuthorization(rawClientHost);
        } else {
            success = checkHostAuthorization(rawHost);
        }

        if (success)
            logger.debug("Client {} passed host-based security check", clientIndex);
        else
            logger.debug("Client {} failed host-based security check", clientIndex);

        return success;
    }


    private boolean checkHostAuthorization(@Nullable RawHOST raw) {
        boolean success = false;

        if (raw != null) {
            try {
                // If validation throws ErrorException, success stays false and the client is
                // denied. No error is passed back to the client.
                IHost host = HostEditorFactory.build(raw).validate();
                AccessControlList accessControlList = sessionRequestHandler.getAccessControlList();
                success = !accessControlList.isInvalidHost(host);
            } catch (ErrorException e) {
                // TODO: this block should retain the error value and return an error to the client
            }
        }

        return success;
    }


    @Nullable
    public String getHostAddress() {
        String addr = null;
        if (rawHost != null) {
            try {
                // Returns null when rawHost is null. It also returns null when InetAddress rejects
                // the address length, for example 6 bytes instead of 4 or 16.
                addr = InetAddress.getByAddress(rawHost.getAddressBytes()).getHostAddress();
            } catch (UnknownHostException ex) {
                logger.error("Couldn't convert " + rawHost.getAddressString() + " to InetAddress!", ex);
            }
        }
        return addr;
    }


    public void setAccessControlMode(AccessControlMode mode) {
        // Only Enabled turns host checks on. Every other mode turns them off.
        sessionRequestHandler.setHostAuthEnabled(mode == AccessControlMode.Enabled);
    }


    public AccessControlMode getAccessControlMode() {
        return sessionRequestHandler.isHostAuthEnabled() ? AccessControlMode.Enabled : AccessControlMode.Disabled;
    }


    public List<IHost> getAllowedHosts() {
        return sessionRequestHandler.getAccessControlList().getHosts();
    }


    /**
     * Requests are dispatched only on the executor thread. Other threads re-post the call there.
     * addRef keeps the envelope alive until the posted task runs, and the task releases it after
     * the re-entrant call.
     */
    public void sendRequest(final XRequestEnvelope envelope) {
        if (executor.isExecutorThread()) {
            executor.dispatch(requestSink, envelope);
        } else {
            envelope.addRef();
            executor.execute(new Runnable() {
                @Override public void run() {
                    sendRequest(envelope);
                    envelope.release();
                }
            });
        }
    }


    /**
     * Same thread hop and reference counting as sendRequest. responseSink is touched only on the
     * executor thread.
     */
    public void sendResponse(final XResponseEnvelope envelope) {
        if (executor.isExecutorThread()) {
            responseSink.add(envelope);
        } else {
            envelope.addRef();
            executor.execute(new Runnable() {
                @Override public void run() {
                    sendResponse(envelope);
                    envelope.release();
                }
            });
        }
    }


    /**
     * Called when a background session request finishes. It hops to the executor thread so the
     * deferral flag and queue are touched only there. The flag is cleared before flush so that
     * replayed requests are processed, not deferred again.
     */
    public void sessionRequestCompleted() {
        if (executor.isExecutorThread()) {
            if (deferringClientRequests) {
                if (!deferredClientRequests.isEmpty())
                    logger.debug("Undeferring {} request(s) for client {} due to background request completing.", deferredClientRequests.getSize(), clientIndex);
                deferringClientRequests = false;
                deferredClientRequests.flush();
            }
        } else {
            executor.execute(new Runnable() {
                @Override public void run() {
                    sessionRequestCompleted();
                }
            });
        }
    }


    public ByteOrder getByteOrder() {
        return byteOrder;
    }


    public boolean isClientGone() {
        return clientGone;
    }


    /**
     * Drops all deferred requests. They are logged one by one only when debug is on, and a null
     * visitor is passed otherwise. It also releases any user authorization and clears authorized.
     * The return value is clientDestroyed. Of this and setClientDestroyed, whichever is called
     * second returns true.
     */
    public boolean setClientGone() {
        clientGone = true;
        EnvelopeVisitor<XRequestEnvelope> deferredRequestsVisitor = null;
        if (logger.isDebugEnabled())
            deferredRequestsVisitor = new LogEnvelopeVisitor<XRequestEnvelope>(logger, Level.DEBUG, "Dropping deferred request due to client gone: ");
        deferredClientRequests.clear(deferredRequestsVisitor);
        if (authorization != null) {
            UserAuthManager userAuthManager = sessionRequestHandler.getUserAuthManager();
            userAuthManager.deauthorizeClient(clientIndex, authorization);
            authorization = null;
        }
        authorized = false;
        return clientDestroyed;
    }


    public boolean isClientClosed() {
        return clientClosed;
    }


    public void setClientClosed() {
        clientClosed = true;
    }


    public boolean isClientDestroyed() {
        return clientDestroyed;
    }


    /**
     * Returns clientGone. True here means setClientGone has already run.
     */
    public boolean setClientDestroyed() {
        clientDestroyed = true;
        return clientGone;
    }


    @NotNull
    public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }


    public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink = requestSink;
    }


    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }


    public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink) {
        this.responseSink.setResponseSink(responseSink);
    }


    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        @Nullable
        public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            // The deferral check comes first so a deferred request has no side effects, such as
            // setting the byte order, until it is replayed in order.
            if (deferringClientRequests) {
                logger.debug("Deferring request for client {} until background request completes: {}", clientIndex, envelope);
                deferredClientRequests.add(envelope);
                return null;
            }

            if (envelope.isConnectionSetupRequest()) {
                RawConnectionSetupRequest request = (RawConnectionSetupRequest)envelope.getRequest();
                // 'l' selects little-endian. Any other byte value is treated as big-endian.
                if (request.rawByteOrder.rawByteOrder == 'l')
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                else
                    byteOrder = ByteOrder.BIG_ENDIAN;
            }

            // A null session request means the session layer does not handle it, and it is passed
            // on unchanged to requestSink.
            SessionRequest sessionRequest = envelope.getRequest().createSessionRequest(SessionClient.this);
            if (sessionRequest != null) {
                // route this request to our session's request handler; because the SessionRequest
                // has the potential to block (either because it is currently doing a blocking
                // operation by interacting with the font server, or it may want to do one due to our
                // caches not having the data we need), we punt the processing over to a background
                // thread and temporarily defer future requests from this client until we have
                // completed this one
                if (sessionRequest.isBlocking() && !synchronous) {
                    // The flag is set before the task is submitted. sessionRequestCompleted clears
                    // it only from a task posted to this executor thread. That task cannot run
                    // before this handler returns, even if the background request finishes at
                    // once.
                    deferringClientRequests = true;
                    logger.debug("Running request for client {} on background thread: {}", clientIndex, envelope);
                    backgroundExecutor.execute(sessionRequest);
                } else {
                    sessionRequest.run();
                }
                // Requests handled by the session layer are consumed here and not forwarded.
                return null;
            }

            return requestSink;
        }

        @Override
        public String toString() {
            return "ClientRequestHandler[" + clientIndex + "].RequestHandler";
        }
    }


    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        @Nullable
        public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
            if (envelope.isError()) {
                RawError error = (RawError)envelope.getResponse();
                // Only BadIDChoice errors whose resource ID is a cached font are acted on. Other
                // errors pass through unchanged.
                if (error.getErrorCode() == ErrorCode.BadIDChoice) {
                    RawErrorWithBadID err = (RawErrorWithBadID)error;
                    SessionFontCache cache = sessionRequestHandler.getSessionFontCache();
                    FontID fontId = new FontID(err.badResourceID);
                    if (cache.isFont(fontId)) {
                        // we need to remove this font from our caches so that we will try opening
                        // it again (if possible) the next time we have a request that needs it
                        logger.debug("Removing {} from session font cache due to BadIDChoice error", fontId);
                        // The font is removed from the cache and also closed, so the next request
                        // that needs it opens it again.
                        cache.removeFont(fontId);
                        sessionRequestHandler.getFontPathManager().closeFont(fontId);
                    }
                }
            } else if (envelope.isEvent(EventCode.AwakeSessionClient)) {
                // AwakeSessionClient is an internal event. It is consumed here, never forwarded to
                // the client, and the awake is posted as a task instead of called directly.
                executor.execute(awakeClientRunnable);
                return null;
            }
            return responseSink;
        }

        @Override
        public String toString() {
            return "ClientRequestHandler[" + clientIndex + "].ResponseHandler";
        }
    }


    public void printState(SessionPrintStream output) {
        ProtocolDebugContextFactory debugContextFactory = new ProtocolDebugContextFactory(sessionRequestHandler.getAtomFactory());
        ProtocolDebugContext context = debugContextFactory.get(0, false);

        output.startLabel("client " + clientIndex);
        output.printField("gone", clientGone);
        output.printField("destroyed", clientDestroyed);
        output.printField("deferring-client-requests", deferringClientRequests);

        responseSink.printState(output, context);

        // The deferred-requests label is printed only when requests are waiting.
        if (deferredClientRequests.getSize() > 0) {
            output.startLabel("deferred-requests");
            for (XRequestEnvelope envelope : deferredClientRequests) {
                output.println();
                output.print(envelope.getRequest().debugString(context));
            }
            output.endLabel();
        }

        output.endLabel();
    }


}
