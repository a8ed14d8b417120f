/*
 * Obtains the server endpoint a joining user will work on, as a sequence of steps run by
 * MultiStepTask. findServer reuses a free server at the factory's node location, creates a fresh
 * server when the session is still initial, or otherwise copies the best existing server.
 * setHeaded then makes the chosen server headed unless it is already starting that way. When a
 * copy is made, findServer appends reclaimServer to the steps, so the copied-from server is
 * reclaimed after setHeaded; the task's result is the server found in the first step.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Finds, creates or copies a server for a user joining the session.
 */
final class JoinSession extends MultiStepTask<XServerEndPoint> {

    private final ServerManager manager;
    private final SessionUser user;
    private final XServerFactory factory;
    private final SessionConfig sessionConfig;
    private final OriginatingDefaults origDefaults;
    @Nullable private final UUID serverID;
    // server copied from (if we are copying a session)
    private XServerEndPoint sourceServer;

    JoinSession(ServerManager manager, SessionUser user, XServerFactory factory, SessionConfig sessionConfig,
                OriginatingDefaults origDefaults, @Nullable UUID serverID) {
        super(manager.getExecutor(), ServerManager.logger);

        this.manager = manager;
        this.user = user;
        this.factory = factory;
        this.sessionConfig = sessionConfig;
        this.origDefaults = origDefaults;
        this.serverID = serverID;

        steps.add(findServer);
        steps.add(setHeaded);
        // conditionally add reclaim server step based on result of find server step
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private final TaskStep<XServerEndPoint> findServer = new TaskStep<XServerEndPoint>() {

        @Override
        public String toString() {
            return "FindServer";
        }

        @SuppressWarnings("ConstantConditions")
        @Nullable
        protected ObservableFuture<XServerEndPoint> execute() throws RXException {
            ObservableFuture<XServerEndPoint> serverFuture = null;
            // A brand-new server is created only in the INITIAL state; a running or resetting
            // session copies an existing one instead, and any other state is rejected with
            // NotRunningError.
            boolean isInitialState = manager.getState() == SessionState.INITIAL;
            if (isInitialState || manager.isRunningOrResetting()) {
                // is there a system-owned server at this node location that we might hook up to?
                for (XServerEndPoint server : manager) {
                    // A reusable server must be at the factory's node location, be system-owned
                    // and not be condemned. The first match in the manager's iteration order is
                    // given to the user and returned as an already completed future.
                    if (factory.getNodeLocation().getLocationId().equals(server.getLocationId())
                            && server.isSystemOwned() && !server.isCondemned()) {
                        server.setOwner(user);
                        serverFuture = new CompletedExecutorTask<XServerEndPoint>(executor, server);
                        break;
                    }
                }
                if (serverFuture == null) {        // no, we can create a new one
                    if (isInitialState) {
                        serverFuture = manager.addNewServer(factory, user, sessionConfig.getSessionDefinition(), sessionConfig.getXdmcpConfig(),
                                sessionConfig.getColorScheme(), sessionConfig.getKeyboardMap(), origDefaults, serverID);
                    } else {
                        // copy an existing server
                        sourceServer = manager.getBestServerToCopy();
                        // Appended here rather than in the constructor, since only the copy path
                        // has a source to reclaim; it lands after setHeaded in the step list.
                        steps.add(reclaimServer);
                        serverFuture = manager.addCopiedServer(factory, user, sourceServer.getIndex());
                    }
                }
            } else {
                throw new RXException(new NotRunningError());
            }
            return serverFuture;
        }

    };

    // Change the server headedness, if necessary.

    private final TaskStep<Void> setHeaded = new TaskStep<Void>() {

        @Override
        public String toString() {
            return "SetHeaded";
        }

        @Override
        protected ObservableFuture<Void> execute() throws RXException {
            // findServer has completed by now, so its result is available; a server already
            // starting headed needs no change and gets a completed future.
            XServerEndPoint findServerResult = findServer.getResult();

            return findServerResult.isStartingHeadedServer()
                ? new CompletedExecutorTask<Void>(executor, (Void)null)
                : findServerResult.setHeadless(false);
        }

    };

    private final TaskStep<Void> reclaimServer = new TaskStep<Void>() {

        @Override
        public String toString() {
            // sourceServer is still null if this is printed before findServer has chosen a copy
            // source.
            String serverIndexStr = sourceServer != null ? Integer.toString(sourceServer.getIndex()) : "?";
            return "ReclaimServer[server=" + serverIndexStr +"]";
        }

        @Override
        protected ObservableFuture<Void> execute() throws RXException {
            // The step is done as soon as reclaim has been called; whatever reclaim returns is not
            // waited on.
            sourceServer.reclaim();
            return new CompletedExecutorTask<Void>(executor, (Void)null);
        }

    };

    /**
     * The result is the server from findServer, whether it was reused, created or copied.
     */
    protected XServerEndPoint finish() throws RXException {
        return findServer.getResult();
    }

}
