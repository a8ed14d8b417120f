package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.session.AlreadyStartedError;
import com.meldavex.rx.messages.session.NotInProperStateError;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This object abstracts the control of the session and all its components. This way, the API doesn't
 * have to know anything about the internals of the session and can issue commands such as "start",
 * "reset" and "shutdown" without worrying about when things start or stop.
 *
 * Each command is given to the session controller and it is up to it to kick off the processes of
 * starting up and tearing down components of the session in the correct ordering (such that
 * a component that is already running won't be told to start, etc).
 *
 */
public final class SessionController implements SessionControl {


    static final Logger logger = LogManager.getLogger();


    private final ServerManager serverManager;
    private final SessionRequestHandler sessionRequestHandler;
    private final ClientConnectorManager clientConnectorManager;


    private SessionState state = SessionState.INITIAL;
    /**
     * Future of the most recent command. A repeated start, reset or shutdown issued while that
     * command is in progress gets this same Future back.
     */
    private Future<Void> pendingResult;


    @NotNull
    private final SessionControllerListenerList listeners = new SessionControllerListenerList();


    public SessionController(ServerManager serverManager, SessionRequestHandler sessionRequestHandler, ClientConnectorManager clientConnectorManager) {
        this.serverManager = serverManager;
        this.sessionRequestHandler = sessionRequestHandler;
        this.clientConnectorManager = clientConnectorManager;
    }


    public NioExecutor getExecutor() {
        return sessionRequestHandler.getExecutor();
    }


    public ServerManager getServerManager() {
        return serverManager;
    }


    public SessionRequestHandler getSessionRequestHandler() {
        return sessionRequestHandler;
    }


    public ClientConnectorManager getClientConnectorManager() {
        return clientConnectorManager;
    }


    /**
     * This method will start up the session (and therefore the server) so that clients can start working
     * with the Rx Server normally.
     *
     * When all the components have been started up, an event will be fired to notify registered
     * listeners that the state of the system has changed.
     *
     */
    @Override
    public Future<Void> start() {
        try {
            logger.debug("Starting session");
            // A second start while starting shares the pending Future. From any state other than
            // INITIAL, start fails with AlreadyStartedError, so a session starts at most once.
            if (state == SessionState.STARTING)
                return pendingResult;
            else if (state != SessionState.INITIAL)
                throw new RXException(new AlreadyStartedError());
            StartSession startSession = new StartSession(this);
            startSession.execute();
            pendingResult = startSession;
            return pendingResult;
        } catch (RXException e) {
            // State errors are returned as an already completed Future and are never thrown to the
            // caller.
            return new CompletedExecutorTask<Void>(getExecutor(), e);
        }
    }


    /**
     * Performs a complete reset of all the components of the session and notifies listeners.
     *
     */
    @Override
    public Future<Void> reset() {
        try {
            logger.debug("Resetting session");
            // Reset is allowed only from RUNNING. A reset already in progress returns its pending
            // Future.
            if (state == SessionState.RESETTING)
                return pendingResult;
            else if (state != SessionState.RUNNING)
                throw new RXException(new NotInProperStateError());
            ResetSession resetSession = new ResetSession(this);
            resetSession.execute();
            pendingResult = resetSession;
            return pendingResult;
        } catch (RXException ex) {
            return new CompletedExecutorTask<Void>(getExecutor(), ex);
        }
    }


    /**
     * Shuts down all the components of the session and notifies listeners.
     *
     */
    @Override
    public Future<Void> shutdown() {
        return shutdown(null);
    }


    /**
     * Shuts down all the components of the session and notifies listeners.
     *
     */
    @Override
    public Future<Void> shutdown(@Nullable RXMsg emulatorMessage) {
        logger.debug("Shutting down session");
        // Shutdown is accepted from every other state, including INITIAL. Repeated calls get the
        // earlier shutdown Future.
        if (state == SessionState.STOPPING || state == SessionState.SHUTDOWN) {
            return pendingResult;
        } else {
            ShutdownSession shutdownSession = new ShutdownSession(this, emulatorMessage);
            shutdownSession.execute();
            pendingResult = shutdownSession;
            return pendingResult;
        }
    }


    public void addListener(SessionControllerListener listener) {
        listeners.add(listener);
    }


    public void removeListener(SessionControllerListener listener) {
        listeners.remove(listener);
    }


    /**
     * A new list is built on each call, in a fixed order: server manager, session request handler,
     * then client connector manager.
     */
    List<SessionStateAware> getStateAwareComponents() {
        List<SessionStateAware> components = new ArrayList<>();
        components.add(getServerManager());
        components.add(getSessionRequestHandler());
        components.add(getClientConnectorManager());
        return components;
    }


    void setState(SessionState state) {
        // Listeners are notified only when the state actually changes. Setting the same state
        // again does nothing.
        if (this.state != state) {
            logger.debug("Changing session state: {}->{}", this.state, state);
            this.state = state;
            listeners.fireStateChanged(state);
        }
    }


}
