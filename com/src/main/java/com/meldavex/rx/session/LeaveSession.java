/*
 * Takes a user's server out of use in two steps. setHeadless looks the server up by id, moves the
 * input server away from it when needed, hands it to SessionUser.SYSTEM and switches it headless.
 * reclaimServer then reclaims it. The server found in the first step is passed to the second
 * through a field and is also the task's result.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.messages.session.ServerNotFoundError;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

final class LeaveSession extends MultiStepTask<XServerEndPoint> {

    private final ServerManager manager;
    private final UUID serverId;
    /**
     * Set by setHeadless; reclaimServer and finish use it, so they depend on that step having run.
     */
    private XServerEndPoint server;

    LeaveSession(ServerManager manager, UUID serverId) {
        super(manager.getExecutor(), ServerManager.logger);

        this.manager = manager;
        this.serverId = serverId;

        steps.add(setHeadless);
        steps.add(reclaimServer);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private final TaskStep<Void> setHeadless = new TaskStep<Void>() {

        @Override
        public String toString() {
            return "SetHeadless[server=" + (server != null ? server.getIndex() : "???") + "]";
        }

        @Override
        protected ObservableFuture<Void> execute() throws RXException {
            if (manager.isRunningOrResetting()) {
                server = manager.getServerById(serverId);
                if (server != null) {
                    // If the server is currently used as the input server, we need to change the input server
                    if (server.getId().equals(manager.getInputServer())) {
                        // The replacement is the first other server, in the manager's iteration
                        // order, that has the same owner and is not headless; if none exists, the
                        // input server is left unchanged.
                        for (XServerEndPoint replacement : manager) {
                            if (replacement != server && replacement.getOwner().equals(server.getOwner()) && !replacement.isHeadless()) {
                                manager.setInputServer(replacement.getId());
                                break;
                            }
                        }
                    }

                    // The owner changes before the headless switch starts, so the server no longer
                    // belongs to the user while that switch is in progress.
                    server.setOwner(SessionUser.SYSTEM);
                    return server.setHeadless(true);
                } else {
                    throw new RXException(new ServerNotFoundError());
                }
            } else {
                throw new RXException(new NotRunningError());
            }
        }

    };

    private final TaskStep<Void> reclaimServer = new TaskStep<Void>() {

        @Override
        public String toString() {
            return "ReclaimServer[server=" + server.getIndex() + "]";
        }

        @Nullable
        @Override
        protected ObservableFuture<Void> execute() throws RXException {
            // The step returns reclaim's own future, so the step waits on the reclaim.
            return server.reclaim();
        }

    };

    protected XServerEndPoint finish() throws RXException {
        return server;
    }

}
