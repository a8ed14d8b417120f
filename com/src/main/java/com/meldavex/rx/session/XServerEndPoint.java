package com.meldavex.rx.session;

import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.CompressionType;
import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.session.ServerExceptionError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandlerWithQueue;
import com.meldavex.rx.nio.envelope.EnvelopeQueue;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.debug.AssertThread;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetCompressionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawExceptionEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerCopiedEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerMetricsEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerResetEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetHeadStateEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawShutdownEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetCompressionRequest;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sits between the session and one X server, passing requests down and responses up. Server tasks
 * run one at a time, and ordinary requests are deferred while a task is in progress. The end point
 * also tracks headless traffic statistics, compression state and shutdown of both directions.
 */
public class XServerEndPoint
        implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>,
                   XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>,
                   XServerEndPointBasics {

    static final Logger logger = LogManager.getLogger();

    /**
     * Headless statistics will be published roughly every this many milliseconds regardless
     * of the amount of activity that has occurred.
     */
    private static final int HEADLESS_STATS_INTERVAL = 30 * 1000; // Half a minute

    /** The session-local index of this server end point. */
    private final int serverIndex;

    /** This server's unique, session-local id. */
    private final UUID id;

    /** The session that owns this server end point. */
    private final ServerManager manager;

    /** The location of this X server. */
    private final NodeLocation serverLocation;

    /** The session user that owns this server. */
    private SessionUser owner;

    /** Session executor. */
    private final NioExecutor executor;

    private final AssertThread assertThread = DebugFactory.buildThreadAsserter();

    /** Used to handle requests going downstream to the real X server. */
    @NotNull
    private final RequestHandler requestHandler = new RequestHandler();

    /** Used to handle responses coming upstream from the real X server. */
    private final ResponseHandler responseHandler = new ResponseHandler();

    /** The downstream handler where requests should be sent. */
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    /** The upstream handler where responses should be sent. */
    private EnvelopeHandler<XResponseEnvelope> responseSink;

    /** Any requests issued while a task is in progress. */
    private final XEnvelopeQueue<XRequestEnvelope> deferredRequests;

    /** Used to collect up requests that are deferred when a flush is in progress. */
    private List<XRequestEnvelope> requestsQueuedDuringFlush;

    /** Any task that is currently in progress. */
    @Nullable
    private XServerEndPointTask currentTask = null;

    /** Tasks that are waiting for currentTask to finish. */
    private final Queue<XServerEndPointTask> pendingTasks = new LinkedList<>();

    /** The task to reclaim this server, if one is requested. */
    @Nullable
    private ReclaimServer pendingReclaimTask = null;

    /** Whether this end point is being started on a headed server. */
    private final boolean isStartingHeadedServer;

    /** Whether the server is headless, and therefore collecting statistics. */
    private boolean headless;

    /**
     * Headless traffic statistics for this server. Only collected while the server is
     * local, headless, not condemned and not shut down.
     */
    @Nullable
    private HeadlessStatistics headlessStats = null;

    /** Runnable that occasionally publishes headless statistics to listeners. */
    @Nullable
    private ScheduledFuture<Void> timedHeadlessStatsRunnable = null;

    /** Whether the server has been condemned. */
    private boolean condemned = false;

    /** Defines whether or not we will be compressing the traffic to this X server. */
    private final CompressionType compressionType;

    /** Whether or not compression is currently enabled. */
    private boolean compressionEnabled = false;

    /** Performance metrics for this X server. */
    private ServerMetrics metrics = new ServerMetrics();

    /** Compression statistics, for debugging. */
    @Nullable
    private StatisticsManager compressionStats = null;

    /**
     * An internal end point that tracks shutdown status for both the request and
     * response sides.
     */
    private final ShutdownEndPoint shutdownTask;

    /**
     * UUIDs of available font collections on the X server.
     */
    private final List<UUID> availableFontCollections;

    /** A set of listeners that can receive events for this particular end point. */
    private final XServerEndPointListenerList listeners;


    /**
     * serverID is null for a headless server and the starting id for a headed one. The constructor
     * must run on the thread that will drive this end point.
     */
    public XServerEndPoint(
            int serverIndex,
            ServerManager manager,
            NodeLocation serverLocation,
            SessionUser owner,
            CompressionType compressionType,
            @Nullable UUID serverID) {
        this.availableFontCollections = new ArrayList<>(15);
        this.listeners = new XServerEndPointListenerList();
        this.serverIndex = serverIndex;
        this.manager = manager;
        this.serverLocation = serverLocation;
        this.owner = owner;
        this.compressionType = compressionType;

        // Headed server end points are identified by the starting ID.
        this.isStartingHeadedServer = serverID != null;
        // A headed server keeps the id it was started with. A headless one gets a fresh random id.
        this.id = isStartingHeadedServer ? serverID : UUID.randomUUID();
        // An end point starts headless exactly when no server id is given.
        this.headless = !isStartingHeadedServer;
        this.executor = manager.getExecutor();
        this.deferredRequests = new XEnvelopeQueue<>(executor,
                "XServerEndPoint["+serverIndex+"].DeferredRequestQueue",
                requestHandler,
                false);

        // Compression starts enabled only for remote servers that always compress.
        this.compressionEnabled = !isLocal() && compressionType == CompressionType.ALWAYS;

        // Create the shutdown end point handler.
        this.shutdownTask = new ShutdownEndPoint(executor, logger);

        // Configure whether or not we should be accumulating headless stats.
        configureHeadlessStats();

        // Records the constructing thread. Later assertions require every call to come from that
        // same thread.
        assert assertThread.isFirstThread();
    }

    private void configureHeadlessStats(){
        // Statistics are kept only for a local, headless, uncondemned server that has not received
        // a shutdown.
        boolean shouldAccumulate = isLocal() && headless && !condemned && !shutdownTask.isShutdownReceived();

        // Only transitions act, so calling this again with unchanged state does nothing. Listeners
        // hear only creation and teardown.
        if (shouldAccumulate && headlessStats == null) {
            headlessStats = new HeadlessStatistics();
            scheduleHeadlessStatsRunnable();
            fireHeadlessStatsChanged();
        }
        // Tear down stat collection.
        else if (!shouldAccumulate && headlessStats != null) {
            headlessStats = null;
            cancelHeadlessStatsTask();
            fireHeadlessStatsChanged();
        }
    }

    /**
     * Schedules a new headless statistics publishing action.
     */
    private void scheduleHeadlessStatsRunnable(){
        timedHeadlessStatsRunnable = executor.execute(new TimedHeadlessStatsAction(), HEADLESS_STATS_INTERVAL,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Runnable that gets schedule to publish collected HeadlessStatistics
     */
    private class TimedHeadlessStatsAction implements Runnable {

        @Override
        public void run () {
            // Cleared first so that cancelHeadlessStatsTask, if reached during publishing, does
            // not cancel a finished future. The action then re-arms itself every 30 seconds until
            // cancelled.
            timedHeadlessStatsRunnable = null;
            publishHeadlessStats();
            scheduleHeadlessStatsRunnable();
        }

        @Override
        public String toString() {
            return "TimedHeadlessStatsAction";
        }
    }

    /**
     * Publishes any dirty headless statistics.
     */
    private void publishHeadlessStats(){
        // Holds because configureHeadlessStats cancels this action when it drops the statistics.
        assert headlessStats != null;

        if (headlessStats.isDirty()){
            headlessStats.resetDirty();
            fireHeadlessStatsChanged();
        }
    }

    /**
     * Notify listeners of a headless statistics change.
     */
    private void fireHeadlessStatsChanged(){
        listeners.fireHeadlessStatsChanged(getHeadlessStatistics());
    }

    /**
     * Cancels the headless stats runnable.
     */
    private void cancelHeadlessStatsTask(){
        if (timedHeadlessStatsRunnable != null){
            logger.debug("Server {}: Canceling headless stats publishing action", serverIndex);
            assert timedHeadlessStatsRunnable != null;
            // false means a publish that is already running is not interrupted.
            timedHeadlessStatsRunnable.cancel(false);
            timedHeadlessStatsRunnable = null;
        }
    }

    /** Track query reply bits that have crossed the wire. */
    public void addQueryReplyBits(long queryReplyBits){
        if (headlessStats != null){
            headlessStats.addQueryReplyBits(queryReplyBits);
        }
    }

    @Override
    public String toString() {
        return "XServerEndPoint[" + serverIndex + "]";
    }

    /** {@inheritDoc} */
    @Override
    public int getIndex() {
        return serverIndex;
    }

    /** {@inheritDoc} */
    @Override
    public UUID getId() {
        return id;
    }

    public SessionUser getOwner() {
        return owner;
    }

    /**
     * Change the owner of this X server.
     */
    void setOwner(SessionUser newOwner) {
        // owner must be non-null, since equals is called on it. Listeners are told only on a real
        // change.
        if (!owner.equals(newOwner)) {
            owner = newOwner;
            listeners.fireOwnerChanged(newOwner);
        }
    }

    /** {@inheritDoc} */
    public boolean isStartingHeadedServer() {
        return isStartingHeadedServer;
    }

    /** {@inheritDoc} */
    public boolean isSystemOwned() {
        return owner.equals(SessionUser.SYSTEM);
    }

    /** {@inheritDoc} */
    public boolean isOwnerSessionOwner() {
        return owner.equals(manager.getOwner());
    }

    /** {@inheritDoc} */
    public NodeLocation getLocation() {
        return serverLocation;
    }

    /** {@inheritDoc} */
    public UUID getLocationId() {
        return serverLocation.getLocationId();
    }

    /** {@inheritDoc} */
    public boolean isLocal() {
        return manager.getLocationId().equals(getLocationId());
    }

    /** {@inheritDoc} */
    @Override
    public NioExecutor getExecutor() {
        return executor;
    }

    /**
     * Retrieves the most up to date statistics as a copy of the HeadlessStatistics
     * object. Guaranteed to return a new object that won't be updated by this {@code XServerEndPoint}.
     */
    @Nullable
    public HeadlessStatistics getHeadlessStatistics() {
        // A copy, so listeners keep a snapshot that later traffic does not change.
        return headlessStats == null ? null : new HeadlessStatistics(headlessStats);
    }

    public boolean isHeadless(){
        return headless;
    }

    public ObservableFuture<Void> setHeadless(boolean headless) {
        // Listeners and statistics react only to a real change. The SetHeadState task below is
        // queued even when the value is unchanged.
        if (this.headless != headless) {
            this.headless = headless;
            listeners.fireHeadlessChanged(headless);
            configureHeadlessStats();
        }

        SetHeadState task = new SetHeadState(this, headless);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /** {@inheritDoc} */
    public boolean isCondemned() {
        return condemned;
    }

    /** {@inheritDoc} */
    public void setCondemned(boolean condemned) {
        this.condemned = condemned;
        configureHeadlessStats();
    }

    /** {@inheritDoc} */
    public boolean isCompressionEnabled(){
        return compressionEnabled;
    }

    /** {@inheritDoc} */
    public void setCompressionEnabled(boolean enabled){
        if (compressionEnabled != enabled) {
            compressionEnabled = enabled;
            listeners.fireCompressionChanged(enabled);
        }
    }

    /** {@inheritDoc} */
    public ServerMetrics getMetrics() {
        return metrics;
    }

    /** Assigns metrics to the server. */
    public void setMetrics(ServerMetrics metrics){
        // Listeners are notified only when the new metrics differ. The current metrics must be
        // non-null.
        if (!this.metrics.equals(metrics)) {
            this.metrics = metrics;
            listeners.fireMetricsChanged(this.metrics);
        }
    }

    /**
     * Returns the deferred requests queue.
     * This queue will not be up to date during a {@link FlushDeferredRequests} task.
     */
    EnvelopeQueue<XRequestEnvelope> getDeferredRequests() {
        return deferredRequests;
    }

    /** Runs any pending tasks for this server. */
    private void executePendingTasks(){
        // Nothing runs until a request sink is set, because tasks send their requests downstream.
        if (requestSink != null) {
            // Run pending endpoint tasks.
            if (currentTask == null) {
                // Only one task runs at a time, in the order queued. The next one starts from
                // handleServerTaskEvent when the current task's response arrives.
                currentTask = pendingTasks.poll();
                if (currentTask != null) {
                    logger.debug("Starting {} task", currentTask);
                    currentTask.sendRequest();
                }
            }

            // Now that pending tasks have finished, see if we have a reclaim task to run.
            if (currentTask == null && pendingReclaimTask != null) {
                pendingReclaimTask.execute();
                pendingReclaimTask = null;
            }

            // Deferred requests are released only when no task is in progress. The flush runs
            // later on the executor, not inline.
            if (currentTask == null && !deferredRequests.isEmpty()){
                // Run deferred requests.
                logger.trace("Scheduling dispatch of deferred requests");
                executor.execute(new FlushDeferredRequests());
            }
        }
    }

    /**
     * Runnable that takes previously defered requests and flushes them downstream.
     */
    private class FlushDeferredRequests implements Runnable {

        @Override
        public void run() {
            assert assertThread.isFirstThread();
            // currentTask is checked again because a task may have started between scheduling this
            // runnable and running it. Deferred requests must not interleave with a task's
            // exchange.
            if (currentTask == null) {
                if (!deferredRequests.isEmpty()) {
                    logger.trace("Un-deferring {} request(s)", deferredRequests.getSize());

                    // A non-null list marks a flush in progress. While deferredRequests.flush()
                    // runs, queue() collects new requests here instead of scheduling another
                    // flush. Afterwards they go to the back of the deferred queue, so they stay
                    // behind everything flushed in this pass.
                    requestsQueuedDuringFlush = new ArrayList<>();
                    deferredRequests.flush();
                    if (!requestsQueuedDuringFlush.isEmpty()){
                        logger.trace("Transferring {} requests to the deferred queue", requestsQueuedDuringFlush.size());
                        for (XRequestEnvelope envelope : requestsQueuedDuringFlush){
                            deferredRequests.add(envelope);
                            // This release balances the addRef taken in queue() when the envelope
                            // was collected during the flush.
                            envelope.release();
                        }
                        requestsQueuedDuringFlush.clear();
                    }
                    // Resetting to null ends the flush state, so later requests from queue() go
                    // back to deferredRequests and may schedule a new flush.
                    requestsQueuedDuringFlush = null;
                } else {
                    logger.trace("No deferred tasks to dispatch");
                }
            } else {
                logger.trace("Skipping dispatch of {} requests(s) since task is in progress", deferredRequests.getSize());
            }
        }
    }

    /**
     * Whether the server has any pending or current tasks.
     */
    public boolean isBusy() {
        return currentTask != null || !pendingTasks.isEmpty();
    }

    /**
     * See {@link XServerEndPointTask}
     * This request will not be actually sent until currently executing tasks for this server have finished.
     */
    public ObservableFuture<Void> start() {
        StartServer task = new StartServer(this);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /**
     * See {@link XServerEndPointTask}
     * This request will not be actually sent until currently executing tasks for this server have finished.
     */
    public ObservableFuture<Void> reset() {
        // Deferred requests are dropped on reset.
        EnvelopeVisitor<XRequestEnvelope> dropDeferredRequest = null;
        if (logger.isDebugEnabled()){
            dropDeferredRequest = new LogEnvelopeVisitor<>(logger, Level.DEBUG, "Dropping deferred request due to reset: ");
        }
        // Deferred requests are dropped before ResetServer is queued, so none reach the server
        // after the reset. The logging visitor is built only when debug logging is on.
        deferredRequests.reset(dropDeferredRequest);

        ResetServer task = new ResetServer(this);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /**
     * See {@link SerializeServer}
     * This request will not be actually sent until currently executing tasks for this server have finished.
     */
    public ObservableFuture<byte[]> serialize(Runnable closure) {
        SerializeServer task = new SerializeServer(this, closure);
        pendingTasks.add(task);
        executePendingTasks();
        return task;
    }

    /**
     * See {@link ReclaimServer}
     * This request will not be actually sent until currently executing tasks for this server have finished.
     */
    public ObservableFuture<Void> reclaim() {
        // At most one reclaim is pending. Repeated calls return the same future.
        if (pendingReclaimTask == null) {
            ReclaimServer task = new ReclaimServer(executor, manager, this);
            pendingReclaimTask = task;
            executePendingTasks();
            return task;
        } else {
            return pendingReclaimTask;
        }
    }

    /**
     * See {@link ShutdownEndPoint}
     * The request will be sent to the X server if it hasn't already been sent.
     * @param reason the reason for the shutdown.
     */
    public ObservableFuture<Void> shutdown(@Nullable RXMsg reason) {
        shutdownRequests(reason);
        return shutdownTask;
    }

    /** Track an available font collection, one that is (assumed) actually installed on the X server. */
    void addAvailableFontCollection(UUID fontCollectionId) {
        availableFontCollections.add(fontCollectionId);
    }

    private void shutdownRequests(@Nullable RXMsg reason) {
        assert assertThread.isFirstThread();

        // Idempotent: the shutdown request, manager removal and dropping of deferred requests
        // happen at most once.
        if (!shutdownTask.isShutdownSent()) {
            if (reason != null) {
                if (reason instanceof RXError) {
                    logger.warn("Shutting down request pipe with error: " + reason);
                } else {
                    logger.debug("Shutting down request pipe with message: {}", reason);
                }
            } else {
                logger.debug("Shutting down request pipe");
            }

            // Remove the server from the manager.
            manager.removeServer(this);

            // With this server being shutdown asked for, drop all deferred requests.
            EnvelopeVisitor<XRequestEnvelope> dropDeferredRequest = null;
            if (logger.isDebugEnabled()){
                dropDeferredRequest = new LogEnvelopeVisitor<>(logger, Level.DEBUG, "Dropping deferred request due to shutdown: ");
            }
            deferredRequests.clear(dropDeferredRequest);
            // Requests collected during an in-progress flush each hold an extra reference from
            // queue(), so they are released here. Clearing the list makes the flush loop find
            // nothing, so nothing is re-added or released twice.
            if (requestsQueuedDuringFlush != null) {
                for (XRequestEnvelope envelope : requestsQueuedDuringFlush) {
                    logger.debug("Dropping queued deferred request due to shutdown: {}", envelope);
                    envelope.release();
                }
                requestsQueuedDuringFlush.clear();
            }


            // Dispatch the shutdown request downstream.
            shutdownTask.setShutdownSent(true);
            // The shutdown request is dispatched from a later executor task, not inline.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    executor.dispatchAndRelease(requestSink, ShutdownRequestEnvelope.create(reason));
                }
            });
        }
    }

    private void shutdownResponses(@Nullable RXMsg reason) {
        if (!shutdownTask.isShutdownReceived()) {
            if (reason != null) {
                if (reason instanceof RXError) {
                    logger.warn("Shutting down response pipe with error: " + reason);
                } else {
                    logger.debug("Shutting down response pipe with message: {}", reason);
                }
            } else {
                logger.debug("Shutting down response pipe");
            }

            // Shutdown any in progress task.
            if (currentTask != null) {
                logger.debug("Canceling current task: {}", currentTask);
                currentTask.shutdown();
                // Clearing currentTask and pendingTasks means no further task can start after
                // shutdown.
                currentTask = null;
            }

            // Shutdown any pending tasks.
            for (XServerEndPointTask task : pendingTasks) {
                logger.debug("Canceling pending task: {}", task);
                task.shutdown();
            }
            pendingTasks.clear();

            // Shutdown any pending reclaim task.
            if (pendingReclaimTask != null) {
                pendingReclaimTask.shutdown();
                pendingReclaimTask = null;
            }

            // Shutdown this end point if it wasn't already.
            shutdownTask.setShutdownReceived(true);

            // And shutdown any headless stats.
            configureHeadlessStats();

            // Shutdown requests if we haven't already.
            shutdownRequests(reason);

            listeners.fireShutdown();
        }
    }

    /** Adds a listener to receive any property change events for this end point. */
    public void addListener(XServerEndPointListener listener){
        listeners.add(listener);
    }

    /** Removes a listener from receiving any property change events for this end point. */
    public void removeListener(XServerEndPointListener listener){
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public EnvelopeHandlerWithQueue<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    @Override
    public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink = requestSink;
        executePendingTasks(); // And run any tasks that were queued up failing to find the request sink.
    }

    public EnvelopeHandler<XRequestEnvelope> getRequestSink() {
        return requestSink;
    }

    /**
     * The envelope handler that processes any requests coming in to the downstream request path.
     *
     * Requests are passed on to the sink when no requests are deferred, no task is in progress
     * and the sink is set; otherwise they are added to {@link #deferredRequests} to keep their order.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> implements EnvelopeHandlerWithQueue<XRequestEnvelope> {

        @Override
        public final void queue(XRequestEnvelope envelope){
            assert assertThread.isFirstThread();

            // Requests arriving after shutdown are dropped. Otherwise every request is deferred,
            // and it is sent only by a later flush.
            if (shutdownTask.isShutdownSent()) {
                logger.warn("Dropping request due to shutdown: " + envelope);
            }
            else if (requestsQueuedDuringFlush != null) {
                // We are flushing deferred events. Don't create a new FlushDeferredRequests
                // task or dispatch any new request down the pipe. Send these requests down later.
                logger.trace("Deferring request (during dispatch): {}", envelope);

                requestsQueuedDuringFlush.add(envelope);
                envelope.addRef();
            } else {
                // A flush is scheduled only when the queue is empty and no task runs. Otherwise an
                // already scheduled flush, or executePendingTasks after the current task ends,
                // will drain the queue. That keeps it to one flush per batch.
                boolean startLater = deferredRequests.isEmpty() && currentTask == null;

                logger.trace("Deferring request: {}", envelope);
                if (startLater) {
                    logger.trace("Scheduling dispatch of deferred requests");
                }

                if (startLater) {
                    // Schedule flushing of any deferred requests at a later point in time, instead of immediately.
                    executor.execute(new FlushDeferredRequests());
                }

                // These requests will deferred until later
                deferredRequests.add(envelope);
            }
        }

        @Nullable
        @Override
        public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            if (shutdownTask.isShutdownSent()) {
                logger.warn("Dropping request due to shutdown: " + envelope);
                return null;
            }
            // Once anything is deferred, every new request joins the back of the queue, so it
            // cannot overtake older requests.
            if (!deferredRequests.isEmpty()) {
                logger.trace("Deferring request because there are other deferred requests: {}", envelope);
                deferredRequests.add(envelope);
                return null;
            }

            if (currentTask != null) {
                logger.trace("Deferring request because a {} task is in progress: {}", currentTask, envelope);
                deferredRequests.add(envelope);
                return null;
            }

            // Without a sink the request waits. setRequestSink calls executePendingTasks, which
            // schedules the flush.
            if (requestSink == null) {
                logger.trace("Deferring request because there is no request sink: {}", envelope);
                deferredRequests.add(envelope);
                return null;
            }

            if (headlessStats != null){
                // Bytes to bits: a 100-byte request counts as 800 bits.
                long bitsTransferred = envelope.getSize() << 3;

                headlessStats.addTotalRequestBits(bitsTransferred);
                if (envelope.getRequest().isQuery()){
                    headlessStats.addQueryRequestBits(bitsTransferred, envelope.getClientIndex());
                }
                else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOFlushClientOutput)){
                    // If a flush request just came through and we are already waiting for a round
                    // trip response, we don't need to wait any longer.
                    headlessStats.onFlushRequest(envelope.getClientIndex());
                }
            }

            // AddFont requests may have their font bits omitted, so handle them specially.
            EnvelopeHandler<XRequestEnvelope> sink;
            if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOAddFont)){
                sink = handleAddFontRequest((RawAddFontRequest) envelope.getRequest());
            }
            else {
                sink = requestSink;
            }

            return sink;
        }

        @Override
        public String toString() {
            return "XServerEndPoint[" + serverIndex + "].RequestHandler";
        }
    }

    /** Determines how to deal with Font bits on an AddFontRequest. */
    @Nullable
    private EnvelopeHandler<XRequestEnvelope> handleAddFontRequest(RawAddFontRequest request){
        FontOrigin origin = request.font == null ? null : request.font.getOrigin();

        // Bits are omitted only for remote servers whose origin collection has been registered
        // through addAvailableFontCollection. Local servers, and fonts with no origin, always get
        // the bits.
        if (!isLocal() && origin != null && availableFontCollections.contains(origin.getDomainFontCollectionID())){
            // Log data on what was substituted
            if (logger.isDebugEnabled()){
                String collectionName = BuiltInFontFactory.getDirectoryNameFromCollectionID(origin.getDomainFontCollectionID());
                String message = "Omitting font bits in AddFontRequest (" + origin.getFileName() +
                        ") for fontIndex: " + request.fontIndex +
                        ", origin UUID=" + origin.getDomainFontCollectionID() +
                        ", XLFD=" + origin.getXlfdName() +
                        ", directory name=" + collectionName;
                logger.debug(message);
            }

            // The null argument builds the substitute without font bits. The server is expected to
            // find the font in its installed collection.
            AddFontRequestEnvelope substitute = AddFontRequestEnvelope.create(request.fontIndex, origin, null);

            // Dispatch the substitute directly to the request sink.
            executor.dispatchAndRelease(requestSink, substitute);

            // The original request is not forwarded.
            return null;
        } else {
            // Send the bits to the server to get installed locally.
            logger.debug("Sending font bits in AddFontRequest ({}) for fontIndex: {}",
                    origin == null ? "<null origin>" : origin.getFileName(),
                    request.fontIndex);
            return requestSink;
        }
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    @Override
    public void setResponseSink(@Nullable EnvelopeHandler<XResponseEnvelope> responseSink) {
        this.responseSink = responseSink;
    }

    /** The envelope handler that processes any events/responses coming in to the response path. */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {

        @Nullable
        @Override
        public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
            // After a shutdown is received, every response is dropped, including pseudo events.
            if (shutdownTask.isShutdownReceived()) {
                logger.warn("Dropping response due to shutdown: " + envelope);
                return null;
            }

            // Recognised pseudo events are consumed and return null. An unrecognised pseudo event
            // falls through and is counted and forwarded like any other response.
            if (envelope.isPseudo()) {
                if (envelope.isEvent(EventCode.StartedServer)) {
                    return handleStartedServerEvent((PseudoRawServerStartedEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.ResetServer)) {
                    return handleResetServerEvent((PseudoRawServerResetEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.SetHeadState)) {
                    return handleSetHeadStateEvent((PseudoRawSetHeadStateEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.CopiedServer)) {
                    return handleServerCopiedEvent((PseudoRawServerCopiedEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.Shutdown)) {
                    return handleShutdownEvent((PseudoRawShutdownEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.ServerMetrics)) {
                    return handleServerMetricsEvent((PseudoRawServerMetricsEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.SetCompression)){
                    return handleSetCompressionEvent((PseudoRawSetCompressionEvent) envelope.getResponse());
                }
                else if (envelope.isEvent(EventCode.Exception)){
                    return handleExceptionEvent((PseudoRawExceptionEvent) envelope.getResponse());
                }
            }

            if (headlessStats != null){
                // Bytes to bits, as for requests. Only responses forwarded upstream are counted.
                // Consumed pseudo events have already returned.
                long bitsTransferred = envelope.getSize() << 3;
                headlessStats.addTotalResponseBits(bitsTransferred);
            }

            return responseSink;
        }

        @Override
        public String toString() {
            return "XServerEndPoint[" + serverIndex + "].ResponseHandler";
        }

    }

    /**
     * Handle when the X server has started.
     * Pending task requests can now proceed.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleStartedServerEvent(PseudoRawServerStartedEvent event) {
        handleServerTaskEvent(event, StartServer.class);
        return null;
    }

    /**
     * Handle when the X server resets itself.
     * Pending task requests can now proceed.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleResetServerEvent(PseudoRawServerResetEvent event) {
        handleServerTaskEvent(event, ResetServer.class);
        return null;
    }

    /**
     * Handle when the X server is finished changing its head state.
     * Pending task requests can now proceed.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleSetHeadStateEvent(PseudoRawSetHeadStateEvent event) {
        handleServerTaskEvent(event, SetHeadState.class);
        return null;
    }

    /**
     * Handle when a server has finished being copied.
     * Pending task requests can now proceed.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleServerCopiedEvent(PseudoRawServerCopiedEvent event) {
        handleServerTaskEvent(event, SerializeServer.class);
        return null;
    }

    /**
     * Handle when the X server shuts down.
     */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleShutdownEvent(PseudoRawShutdownEvent event) {
        shutdownResponses(event.reason);
        return null;
    }

    /** Handles when we get new metrics or a new compression report. */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleServerMetricsEvent(PseudoRawServerMetricsEvent event){
        setMetrics(event.metrics);
        // Compression statistics are replaced only when the event carries them. Otherwise the
        // previous report is kept.
        if (event.isStats)
            compressionStats = event.stats;

        // Hysteresis: below 1000 compression is switched on, above 2000 it is switched off. A
        // weighted bandwidth of 1500 leaves the mode unchanged. Only DYNAMIC compression reacts,
        // and only once the metrics are bandwidth-weighted.
        if (compressionType == CompressionType.DYNAMIC && metrics.isBandwidthWeighted()){
            // We are in dynamic compression and new bandwidth information has arrived.
            // Determine if the new bandwidth information changes the compression mode.
            if (metrics.getWeightedBandwidth() < 1000.0F &&
                    !isCompressionEnabled()){
                logger.info("Enabling compression due to a bandwidth measurement of " + metrics.getWeightedBandwidth());
                // Low bandwidth: turn compression on.
                executor.execute(new SetCompressionRunnable(true));
            }
            else if (metrics.getWeightedBandwidth() > 2000.0F &&
                    isCompressionEnabled()){
                logger.info("Disabling compression due to a bandwidth measurement of " + metrics.getWeightedBandwidth());
                // High bandwidth: turn compression off.
                executor.execute(new SetCompressionRunnable(false));
            }
        }
        return null;
    }

    /** Handles when a session acknowledges our sending it a set compression request. */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleSetCompressionEvent(PseudoRawSetCompressionEvent event){
        // Index 0 matches the index used by SetCompressionRunnable, so this event is the reply to
        // this end point's own request and is consumed. Events for any other client index are
        // passed upstream.
        if (event.clientIndex == 0) {
            boolean enabled = event.enable != 0;
            setCompressionEnabled(enabled);
            if (!enabled) {
                // Statistics from a disabled compressor are discarded, so printState reports none.
                compressionStats = null;
            }
            return null;
        }
        return responseSink;
    }

    /** When the compression layer detects a fatal error, tear it all down! */
    @Nullable
    private EnvelopeHandler<XResponseEnvelope> handleExceptionEvent(PseudoRawExceptionEvent event){
        // Only an index-0 exception tears down this end point. Events for other client indices are
        // forwarded upstream unchanged.
        if (event.clientIndex == 0){

            logger.error("Immediately shutting down responses for server " + serverIndex + " due to an exception:"
                                 + Platform.LINE_SEPARATOR + event.exceptionString);

            // Shut down the response and request pipes.
            shutdownResponses(new ServerExceptionError(event.exceptionString));
            return null;
        }
        return responseSink;
    }

    /** Runnable that sends a compression change request to the server. */
    private class SetCompressionRunnable implements Runnable {

        private final boolean enable;

        protected SetCompressionRunnable(boolean enable){
            this.enable = enable;
        }

        @Override
        public void run() {
            // Client index 0 lets handleSetCompressionEvent recognise the acknowledgement as this
            // end point's own. The flag is sent as 1 for on and 0 for off.
            executor.dispatchAndRelease(
                    getRequestSink(),
                    new SetCompressionRequestEnvelope(new RawSetCompressionRequest(0, enable ? 1 : 0)));
        }
    }

    /**
     * Checks that a given response was expected by an in progress task, and if so notifies the task of the new event.
     * If a different type of task was expected, it is an error.
     * @param event a task event
     * @param eventClass the type of task expected to be in progress
     */
    private <EventType extends RawEvent> void handleServerTaskEvent(EventType event, Class<? extends XServerEndPointTask<?, EventType>> eventClass) {
        // isAssignableFrom also accepts subclasses of the expected task type. On a mismatch
        // currentTask is left in place and the event is only logged, so queued tasks stay blocked.
        if (currentTask != null && eventClass.isAssignableFrom(currentTask.getClass())) {
            logger.debug("Finishing {} task", currentTask);

            // Hide raw types happening here due to generics not being completely able to handle type safety on generic
            // types that are generic themselves but not parameterized.
            XServerEndPointTask<?, EventType> task = currentTask;
            task.handleResponse(event);
            currentTask = null;
            // Chains into the next queued task, a pending reclaim, or a deferred-request flush.
            executePendingTasks(); // And start task for the next pending task, if there is one.
        } else {
            logger.error("ServerTask type mismatch! Expected to find a "+eventClass.getSimpleName()+" task, but found a "+currentTask+" task.");
        }
    }

    /**
     * State of request/response pipes and any currently executing task for an X server goes here.
     * @param output output for end point state
     * @param context information for decoding any deferred requests
     */
    public void printState(SessionPrintStream output, ProtocolDebugContext context){
        output.startBanner("XServerEndPoint "+serverIndex);
        output.printField("server-index", serverIndex);
        output.printField("server-id", id.toString());
        output.printField("server-address", serverLocation.toString());
        output.printField("owner", owner.toString());

        output.printField("requests-shutdown", shutdownTask.isShutdownSent());
        output.printField("responses-shutdown", shutdownTask.isShutdownReceived());
        output.printField("headless", headless);
        output.printField("condemned", condemned);

        output.printField("compression-type", compressionType.toString());
        output.printField("compression-enabled", compressionEnabled);

        output.startLabel("headless");
            if (headlessStats == null){
                output.println("Server is not headless, not local, or is condemned.");
            } else {
                output.printField("total-requests", headlessStats.getTotalRequests());
                output.printField("query-requests", headlessStats.getQueryRequests());
                output.printField("query-requests-pct", headlessStats.getQueryRequestPercentage());
                output.printField("round-trips-saved", headlessStats.getRoundTripsSaved());
                output.printField("total-bits", headlessStats.getTotalRequestBits());
                output.printField("query-bits", headlessStats.getQueryRequestBits());
                output.printField("query-bits-pct", headlessStats.getBitsSavedPercentage());
                output.printField("dirty", headlessStats.isDirty());

                output.startLabel("pending-round-trips");
                    // Lists the indices of clients with a pending round trip. For flags false,
                    // true, false, true this prints "Clients 1, 3"; for a single one, "Client 1".
                    int pendingRoundTrips = 0;
                    int clientIndex = 0;
                    StringBuilder listOfClients = new StringBuilder();
                    for (boolean pending : headlessStats.getRoundTripPending()){
                        if (pending){
                            // The separator goes before every entry but the first.
                            if (++pendingRoundTrips > 1){
                                listOfClients.append(", ");
                            }
                            listOfClients.append(clientIndex);
                        }
                        clientIndex++;
                    }
                    if (pendingRoundTrips == 0){
                        output.println("None");
                    } else {
                        listOfClients.insert(0, pendingRoundTrips == 1 ? "Client " : "Clients ");
                        output.print(listOfClients.toString());
                    }

                output.endLabel();
            }
        output.endLabel();

        output.startLabel("metrics");
            output.startLabel("latency-history");
                for (float latency : metrics.getLatencyHistory()){
                    output.printField("latency", latency);
                }
            output.endLabel();
            output.printField("weighted-latency", metrics.getWeightedLatency());
            output.startLabel("bandwidth-history");
                for (float bandwidth : metrics.getBandwidthHistory()){
                    output.printField("bandwidth", bandwidth);
                }
            output.endLabel();
            output.printField("weighted-bandwidth", metrics.getWeightedBandwidth());
        output.endLabel();

        output.startLabel("compression-stats");
            if (compressionStats == null){
                output.println("Not compressing, or no statistics reported yet.");
            } else {
                compressionStats.dumpBiggestProtocol(new PrintStream(output));
            }
        output.endLabel();

        output.printField("available-font-collections", Arrays.deepToString(availableFontCollections.toArray(new UUID[availableFontCollections.size()])));
        output.printField("current-task", currentTask != null ? currentTask.toString() : "");

        output.startLabel("pending-tasks");
            for (XServerEndPointTask task : pendingTasks){
                output.println(task.toString());
            }
        output.endLabel();

        output.startLabel("deferred-requests");
            int deferredRequestCount = 0;
            for (XRequestEnvelope envelope : deferredRequests){
                output.printDivider(Integer.toString(deferredRequestCount++));
                output.print(envelope.getRequest().debugString(context));
            }
        output.endLabel();

        // End the banner.
        output.endBanner();
    }
}
