/*
 * Tracks which server is the session's current input server and follows each change request until
 * the servers acknowledge it. setInputServer queues a SetInputServerTask that holds a copy of the
 * known servers, clears the current input server and sends one request. handleSetInputServerEvent
 * then strikes each acknowledging server off the oldest task still waiting on it, while
 * serverAdded and serverRemoved keep those waiting sets in step with the server list. Tasks leave
 * the queue only from its head, once nothing is pending for them, and a server becomes current
 * again only when the target of the newest request acknowledges.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetInputServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetInputServerRequestEnvelope;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 *  Class to keep track of the current input server
 */
class InputServerManager {

    /**
     * Sentinel meaning no input server; a request for it completes at once (see
     * SetInputServerTask.start).
     */
    public static final int NO_INPUT_SERVER = -1;

    private final ServerManager manager;
    private final Logger logger;
    private int nextTaskId = 1;
    /**
     * Requests in the order they were made: the head is the oldest still waiting, and the tail is
     * the newest, which alone may set the current input server.
     */
    private final LinkedList<SetInputServerTask> tasks = new LinkedList<SetInputServerTask>();

    // The input server
    private int inputServer;
    // The currently known valid servers
    private final Set<Integer> servers = new HashSet<Integer>();

    InputServerManager(ServerManager manager, Logger logger) {
        this.manager = manager;
        this.logger = logger;
    }

    /**
     * A server added from a source inherits the source's place in pending tasks, because it must
     * answer too; for example, a task waiting on {0, 1} with server 3 added from source 1 now
     * waits on {0, 1, 3}.
     */
    public void serverAdded(int server, int source) {
        servers.add(server);
        // For each pending task, if it was waiting for the source server then
        // it'll need to wait for this new server too.
        for (SetInputServerTask task : tasks) {
            if (task.isServerPending(source)) {
                task.addPendingServer(server);
            }
        }
    }

    /**
     * A removed server will never acknowledge, so it is struck off every task. If it was a task's
     * target, removePendingServer completes that task's future, and tasks left with nothing
     * pending are retired.
     */
    public void serverRemoved(int server) {
        servers.remove(server);
        for (SetInputServerTask task : tasks) {
            task.removePendingServer(server);
        }
        // Clear the current input server if the removed server was the current input server.
        if (inputServer == server) {
            setCurrentInputServer(NO_INPUT_SERVER);
        }
        retireCompletedTasks();
    }

    /**
     * The task's waiting set is copied from servers before the request goes out, so every server
     * known now must answer before the task retires. Clearing the current input server makes
     * getCurrentInputServer report NO_INPUT_SERVER while the change is in flight.
     */
    public ObservableFuture<Void> setInputServer(int serverIndex) {
        SetInputServerTask task = new SetInputServerTask(manager.getExecutor(), logger, nextTaskId++, serverIndex, servers);
        tasks.add(task);
        task.start();
        setCurrentInputServer(NO_INPUT_SERVER);

        // Send a request to the servers to change their input server
        SetInputServerRequestEnvelope envelope = SetInputServerRequestEnvelope.create(serverIndex);
        try {
            manager.sendRequest(envelope);
        }
        // Don't throw exceptions up; the task stays pending and completes when the server(s) respond.
        catch (SessionResetException e) {
            logger.warn("Received unexpected session reset exception: ", e);
        }
        finally {
            envelope.release();
        }
        return task;
    }

    /**
     * Reports the target of the newest request only while that target has not yet acknowledged;
     * with no tasks, or once the target has answered, it returns NO_INPUT_SERVER.
     */
    public int getPendingInputServer() {
        if (!tasks.isEmpty()) {
            SetInputServerTask task = tasks.getLast();
            if (task.isServerPending(task.server)) {
                return task.server;
            }
        }
        return NO_INPUT_SERVER;
    }

    /**
     * No-op changes are ignored. Any index other than NO_INPUT_SERVER that is not in servers is
     * refused with a warning, so a server removed in the meantime never becomes current, and
     * listeners hear only of real changes.
     */
    private void setCurrentInputServer(int serverIndex) {
        if (inputServer != serverIndex) {
            if (serverIndex != NO_INPUT_SERVER && !servers.contains(serverIndex)) {
                logger.warn("Cannot change current input server from " + inputServer + " to " + serverIndex + " because " +
                        "server " + serverIndex + " isn't valid.");
            } else {
                logger.debug("Changing current input server from {} to {} (pending = {})", inputServer, serverIndex, getPendingInputServer());
                inputServer = serverIndex;
                manager.fireInputServerChanged(serverIndex);
            }
        }
    }

    public int getCurrentInputServer() {
        return inputServer;
    }

    public void handleSetInputServerEvent(PseudoSetInputServerEventEnvelope envelope) {
        int serverIndex = envelope.getServerIndex();
        // Find the first task pending on that server, remove the server from it,
        // and retire tasks that have no pending servers left.
        SetInputServerTask task = getNextTaskForServer(serverIndex);
        // Only the newest task's target may become current, so an acknowledgement for a superseded
        // request cannot override a later one. The current server is set before the pending entry
        // is removed, so it is already in place when removePendingServer completes the future.
        // Example: with servers {0,1,2}, after setInputServer(1), an event from 0 shrinks pending
        // to {1,2}. An event from 1 then makes 1 current and completes the future, and an event
        // from 2 empties pending so the task is retired.
        if (task != null) {
            if (tasks.getLast() == task && task.server == envelope.getServerIndex()) {
                setCurrentInputServer(task.server);
            }

            boolean removed = task.removePendingServer(serverIndex);
            if (!removed) {
                logger.warn("PseudoSetInputServerEventEnvelope was not pending from server " + serverIndex + " : " + envelope);
            }
            retireCompletedTasks();
        } else {
            logger.warn("PseudoSetInputServerEventEnvelope was not pending from any server: " + envelope);
        }
    }

    /**
     * Searching oldest first credits a server's acknowledgements to requests in the order they
     * were queued.
     */
    private SetInputServerTask getNextTaskForServer(int serverIndex) {
        for (SetInputServerTask task : tasks) {
            if (task.isServerPending(serverIndex)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Tasks retire only from the head, so a finished task behind an unfinished one stays queued
     * until everything ahead of it is gone.
     */
    private void retireCompletedTasks() {
        while(!tasks.isEmpty() && tasks.peekFirst().isRetireable()) {
            logger.debug("Retired completed task {}", tasks.peekFirst());
            tasks.removeFirst();
        }
    }

    /**
     * Future for one request: it completes when its target acknowledges or is removed, but it
     * becomes retireable only once every server in pending has answered or gone.
     */
    private static class SetInputServerTask extends AsyncTask<Void> {
        private final int taskId;
        private final int server;
        private final Set<Integer> pending;

        private SetInputServerTask(NioExecutor executor, Logger logger, int taskId, int server, Set<Integer> targetServer) {
            super(executor, logger);
            this.taskId = taskId;
            this.server = server;
            // A private copy, so later changes to the manager's server set do not alter what this
            // task waits for.
            this.pending = new HashSet<Integer>(targetServer);
        }

        public void start() {
            logger.debug("Starting task {}", this);
            // No server ever acknowledges as target NO_INPUT_SERVER, so the future completes now;
            // the task still waits on all of pending before it is retired.
            if (server == NO_INPUT_SERVER) {
                setResult(null);
            }
        }

        public boolean isRetireable() {
            return pending.isEmpty();
        }

        public boolean isServerPending(int serverIndex) {
            return pending.contains(serverIndex);
        }

        public boolean addPendingServer(int serverIndex) {
            boolean added = pending.add(serverIndex);
            if (added) {
                logger.debug("Added pending server {} to task {} (pending: {})", serverIndex, this, pending);
            } else {
                logger.warn("Attempt to add already pending server " + serverIndex + " to task " + this + " (pending: " + pending + ")");
            }
            return added;
        }

        public boolean removePendingServer(int serverIndex) {
            boolean removed = pending.remove(serverIndex);
            if (removed) {
                logger.debug("Removed pending server {} from task {} (pending: {})", serverIndex, this, pending);
                // The future is completed only once, when the target itself leaves pending by
                // acknowledging or by being removed.
                if (!isDone() && server == serverIndex) {
                    setResult(null);
                }
            }
            return removed;
        }

        @Override
        public String toString() {
            return "SetInputServer[taskId=" + taskId + "; server=" + server + "]";
        }
    }

}
