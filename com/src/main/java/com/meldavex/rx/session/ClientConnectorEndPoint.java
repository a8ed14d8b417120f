/*
 * Represents one client connector on the node as two envelope pipes. Requests enter through the
 * request handler and go on to the request sink; responses enter through the response handler and
 * go on to the response sink. Start and reset are queued as tasks, and only one runs at a time,
 * once a response sink exists. A running task sends its response and stays current until the
 * matching pseudo request arrives, which finishes it and starts the next one. Pseudo requests for
 * client creation and departure maintain a set of client indexes, whose size is reported to
 * listeners. Shutdown closes the request side first, failing every task, and then the response
 * side, which removes the endpoint from the manager and dispatches a shutdown event to the
 * response sink.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorResetRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorStartedRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawShutdownRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local representation of the client connector on the node.
 */
public final class ClientConnectorEndPoint implements
        XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>,
        XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> {
    /**
     * Package-visible because ClientConnectorEndPointTask passes this same logger to its AsyncTask
     * base.
     */
    static final Logger logger = LogManager.getLogger();

    /**
     * Random per instance; combined with the node location to form clientConnectorLocation.
     */
    private final UUID id = UUID.randomUUID();

    private final int clientConnectorIndex;

    private final ClientConnectorManager manager;

    @NotNull
    private final ClientConnectorLocation clientConnectorLocation;

    /**
     * Taken once from the manager; tasks also read it through getExecutor, so all of them share
     * this executor.
     */
    private final NioExecutor executor;

    /**
     * Both handlers are handed out to the pipes; they filter envelopes and return the sink that
     * should receive them next.
     */
    private final RequestHandler requestHandler = new RequestHandler();
    private final ResponseHandler responseHandler = new ResponseHandler();

    /**
     * Null until setRequestSink is called; RequestHandler returns it as the next handler for
     * forwarded requests.
     */
    private EnvelopeHandler<XRequestEnvelope> requestSink;
    /**
     * Null until setResponseSink is called; while it is null, no queued task is started.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink;

    /**
     * The current task runner.
     */
    @Nullable
    private ClientConnectorEndPointTask currentTask = null;

    /**
     * Pending client connector tasks sorted so we can execute them in the order they arrive.
     */
    private final Queue<ClientConnectorEndPointTask> pendingTasks =
            new LinkedList<ClientConnectorEndPointTask>();

    /**
     * Holds the received and sent shutdown flags that guard both shutdown paths, and is the future
     * returned by shutdown().
     */
    private final ShutdownEndPoint shutdownTask;

    /**
     * A set, so a repeated create for the same index does not raise the count, and removing an
     * unknown index leaves it unchanged.
     */
    private final Set<Integer> clientIndexes = new HashSet<Integer>();

    /**
     * Replaced wholesale by setDisplayAddresses; shutdownRequests resets it to empty without
     * firing an event.
     */
    private List<DisplayAddress> displayAddresses = Collections.emptyList();

    private boolean compressionEnabled;

    private final ClientConnectorEndPointListenerList listeners = new ClientConnectorEndPointListenerList();

    public ClientConnectorEndPoint(int clientConnectorIndex, ClientConnectorManager manager, NodeLocation clientConnectorNodeLocation) {
        this.clientConnectorIndex = clientConnectorIndex;
        this.manager = manager;

        clientConnectorLocation = new ClientConnectorLocation(clientConnectorNodeLocation, id);

        this.executor = manager.getExecutor();

        // Built with the same executor and logger as the tasks.
        shutdownTask = new ShutdownEndPoint(executor, logger);
    }

    public String toString() {
            return ClientConnectorEndPoint.class.getSimpleName() + "[" + clientConnectorIndex + "]";
    }

    public int getIndex() {
        return clientConnectorIndex;
    }

    public UUID getId() {
        return id;
    }

    public NioExecutor getExecutor() {
        return executor;
    }

    public ClientConnectorManager getManager() {
        return manager;
    }

    @NotNull
    public ClientConnectorLocation getClientConnectorLocation() {
        return clientConnectorLocation;
    }

    public UUID getLocationId() {
        return clientConnectorLocation.getNodeLocation().getLocationId();
    }

    /**
     * True when the manager's location id equals the location id of this connector's node
     * location.
     */
    public boolean isLocal() {
        return manager.getLocationId().equals(getLocationId());
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(final boolean compressionEnabled) {
        // Fires only on a real change: calling with true twice fires one event.
        if (this.compressionEnabled != compressionEnabled) {
            this.compressionEnabled = compressionEnabled;
            listeners.fireCompressionChanged(compressionEnabled);
        }
    }

    /*package*/ void setDisplayAddresses(final List<DisplayAddress> addresses) {
        // Stores the list as given and fires on every call, even when the list is equal to the
        // previous one.
        this.displayAddresses = addresses;
        listeners.fireDisplayAddressesChanged(displayAddresses);
    }

    /**
     * Starts the head of the queue only when a response sink is set and no task is current. The
     * task stays current after sendResponse until handleTaskRequest finishes it. For example, if
     * start() and then reset() are called before a sink exists, both wait; setResponseSink starts
     * the start task, and the reset task begins only after the started pseudo request arrives.
     */
    private void executePendingTasks() {
        // START TASKS
        if (responseSink != null && currentTask == null) {
            currentTask = pendingTasks.poll();
            if (currentTask != null) {
                logger.debug("Starting {} task", currentTask);
                currentTask.sendResponse();
            }
        }
    }

    /**
     * Returns the queued task itself as the future; it completes when a started pseudo request
     * reaches handleTaskRequest, or fails on shutdown.
     */
    public ObservableFuture<Void> start() {
        final StartClientConnector task = new StartClientConnector(this);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /**
     * Same queuing as start; the future completes when the reset pseudo request arrives.
     */
    public ObservableFuture<Void> reset() {
        final ResetClientConnector task = new ResetClientConnector(this);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /**
     * Closes only the response side; the request side stays open until a shutdown pseudo request
     * arrives.
     */
    public ObservableFuture<Void> shutdown(final RXMsg reason) {
        shutdownResponses(reason);
        return shutdownTask;
    }

    /**
     * Runs at most once because of the received flag. The client count is reported as 0 even if it
     * was already empty. The current task is failed before the pending ones, in queue order.
     */
    private void shutdownRequests(@Nullable final RXMsg reason) {
        if (!shutdownTask.isShutdownReceived()) {
            if (reason != null) {
                if (reason instanceof RXError) {
                    logger.warn("Shutting down request pipe with error: " + reason);
                } else {
                    logger.debug("Shutting down request pipe with message: {}", reason);
                }
            } else {
                logger.debug("Shutting down request pipe");
            }
            clientIndexes.clear();
            listeners.fireClientCountChanged(0);
            displayAddresses = Collections.emptyList();
            if (currentTask != null) {
                currentTask.shutdown(reason);
                currentTask = null;
            }
            for (final ClientConnectorEndPointTask task : pendingTasks) {
                task.shutdown(reason);
            }
            pendingTasks.clear();
            // Set before shutdownResponses, so RequestHandler drops any later request.
            shutdownTask.setShutdownReceived(true);
            // Does nothing if shutdown() already closed the response side.
            shutdownResponses(reason);
        }
    }

    /**
     * Runs at most once because of the sent flag. Setting the flag makes ResponseHandler drop
     * later responses.
     */
    private void shutdownResponses(@Nullable final RXMsg reason) {
        if (!shutdownTask.isShutdownSent()) {
            if (reason != null) {
                if (reason instanceof RXError) {
                    logger.warn("Shutting down response pipe with error: " + reason);
                } else {
                    logger.debug("Shutting down response pipe with message: {}", reason);
                }
            } else {
                logger.debug("Shutting down response pipe");
            }
            manager.removeClientConnector(this);
            shutdownTask.setShutdownSent(true);
            // The dispatch runs later on the executor and reads responseSink at that moment, not
            // at the time of this call.
            executor.execute(new Runnable() {
                @Override public void run() {
                    executor.dispatchAndRelease(responseSink,
                            PseudoShutdownEventEnvelope.create(-1, reason));
                }
            });
        }
    }

    public void addListener(final ClientConnectorEndPointListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ClientConnectorEndPointListener listener) {
        listeners.remove(listener);
    }

    @NotNull
    @Override
    public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    @Override
    public void setRequestSink(@Nullable final EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink = requestSink;
    }

    /**
     * Once shutdown has been received, every request is dropped. Started, reset and shutdown
     * pseudo requests are consumed here and never forwarded. Create-client and client-gone pseudo
     * requests update the client set but are still forwarded, and every other request goes to
     * requestSink.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Nullable @Override
        public final EnvelopeHandler<XRequestEnvelope> handle(final XRequestEnvelope envelope) {
            if (shutdownTask.isShutdownReceived()) {
                logger.warn("Dropping request due to shutdown: " + envelope);
                return null;
            } else {
                if (envelope.isPseudo()) {
                    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOStartedClientConnector)) {
                        return handleStartedClientConnectorRequest((RawClientConnectorStartedRequest) envelope.getRequest());
                    } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOResetClientConnector)) {
                        return handleResetClientConnectorRequest((RawClientConnectorResetRequest) envelope.getRequest());
                    } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOShutdown)) {
                        return handleShutdownRequest((RawShutdownRequest) envelope.getRequest());
                    }
                }

                if (envelope.isPseudo()) {
                    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateClient)) {
                        // The event fires even when the index was already present and the count
                        // did not change.
                        clientIndexes.add(envelope.getClientIndex());
                        listeners.fireClientCountChanged(clientIndexes.size());
                    } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
                        clientIndexes.remove(envelope.getClientIndex());
                        listeners.fireClientCountChanged(clientIndexes.size());
                    }
                }

                return requestSink;
            }
        }

        @Override
        public String toString() {
            return "ClientConnectorAdapter" + "[" + clientConnectorIndex + "]" + ".RequestHandler";
        }
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleStartedClientConnectorRequest(
            final RawClientConnectorStartedRequest request) {
        // The start task is finished only if it is the current task; see handleTaskRequest.
        handleTaskRequest(request, StartClientConnector.class);
        return null;
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleResetClientConnectorRequest(
            final RawClientConnectorResetRequest request) {
        // Fires a count change only if there were clients, so a reset with no clients stays
        // silent.
        if (!clientIndexes.isEmpty()) {
            clientIndexes.clear();
            listeners.fireClientCountChanged(0);
        }
        handleTaskRequest(request, ResetClientConnector.class);
        return null;
    }

    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleShutdownRequest(final RawShutdownRequest request) {
        // Uses the reason carried by the request, so a shutdown from the far side closes the
        // request pipe and then the response pipe.
        shutdownRequests(request.reason);
        return null;
    }

    /**
     * Matches the current task by type. On a match, the request completes the task with its
     * result, the task is cleared, and the next queued task starts. With no current task or a
     * different type, only an error is logged and the current task stays in place: for example, a
     * started request that arrives during a reset leaves the reset task waiting.
     */
    private <RequestType extends RawRequest> void handleTaskRequest(final RequestType request,
            final Class<? extends ClientConnectorEndPointTask<?, RequestType>> taskClass) {
        if (currentTask != null && taskClass.isAssignableFrom(currentTask.getClass())) {
            logger.debug("Finishing {} task", currentTask);
            @SuppressWarnings("unchecked")
            final ClientConnectorEndPointTask<?, RequestType> task = currentTask;
            task.handleRequest(request);
            currentTask = null;
            executePendingTasks();
        } else {
            logger.error("ClientConnectorTask type mismatch! Expected to find a " +
                    taskClass.getSimpleName() + " task, but found a " + currentTask + " task.");
        }
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    @Override
    public void setResponseSink(final EnvelopeHandler<XResponseEnvelope> responseSink) {
        // Setting the sink may start a task that was queued before any sink existed.
        this.responseSink = responseSink;
        executePendingTasks();
    }

    public EnvelopeHandler<XResponseEnvelope> getResponseSink() {
        return responseSink;
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Nullable @Override
        public final EnvelopeHandler<XResponseEnvelope> handle(final XResponseEnvelope envelope) {
            // Once shutdown has been sent, responses are dropped, so the shutdown event is the
            // last envelope the sink receives from this endpoint.
            if (shutdownTask.isShutdownSent()) {
                logger.warn("Dropping response due to shutdown: " + envelope);
                return null;
            } else {
                return responseSink;
            }
        }

        @Override
        public String toString() {
            return "ClientConnectorAdapter" + "[" + clientConnectorIndex + "]" + ".ResponseHandler";
        }
    }
}
