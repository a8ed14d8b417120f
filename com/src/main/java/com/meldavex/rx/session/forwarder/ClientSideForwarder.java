/*
 * Forwards X request envelopes from a session onto a channel and passes response envelopes back to
 * a settable response sink. The writer and reader wrap either a compressing encoder and decoder
 * pair or plain forwarded ones, chosen from the state manager's compression flag. A SetCompression
 * request switches on deferral, so later requests queue until the matching SetCompression event
 * arrives; the queue is then flushed on the executor so they pass through RequestHandler again.
 * While compression is on, a timed task computes statistics every 30 seconds and posts them to the
 * response sink. Input shutdown stops that cycle and releases any deferred requests.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeQueue;
import com.meldavex.rx.session.compressor.RequestEncoder;
import com.meldavex.rx.session.compressor.ResponseDecoder;
import com.meldavex.rx.session.forwarder.flush.ClientSideFlushManagerFactory;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerMetricsEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientSideForwarder
        extends ForwarderClient<XResponseEnvelope, XRequestEnvelope>
        implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> {

    public static final Logger logger = LogManager.getLogger();

    /**
     * Passes true as the side flag to the statistics manager builder and reports failures as
     * ServerCommunicationError.
     */
    public static final ForwarderClientFactory<ClientSideForwarder> forwardToServerFactory =
            new ClientSideForwarderFactory(true, new ServerCommunicationErrorFactory());

    /**
     * Passes false as the side flag and reports failures as session communication errors.
     */
    public static final ForwarderClientFactory<ClientSideForwarder> forwardToSessionFactory =
            new ClientSideForwarderFactory(false, new SessionCommunicationErrorFactory());

    /**
     * 30 * 1000 ms, so statistics are recomputed and sent every 30 seconds while the cycle runs.
     */
    private static final int COMPRESSION_STANDARD_DELAY = 30 * 1000;

    /**
     * Handle of the pending statistics task; null means none is pending, which
     * scheduleCompressionStats requires before it schedules another.
     */
    private ScheduledFuture<Void> timedCompressionStatsRunnable = null;

    @NotNull
    @Override
    public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    private final RequestHandler requestHandler;
    private final ResponseHandler responseHandler;
    /**
     * Null until setResponseSink is called; responses, metrics and shutdown events are all
     * dispatched to whatever this holds at that moment.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink = null;

    /**
     * Created on the first SetCompression request and reused afterwards. Its handler is this
     * forwarder's RequestHandler, so flushed requests are checked again for shutdown and deferral.
     */
    private EnvelopeQueue<XRequestEnvelope> deferredRequests = null;
    private boolean isDeferring = false; //while set, requests are queued until the SetCompression response arrives

    ClientSideForwarder(ForwarderClientStateManager clientStateManager, int serverIndex,
                        NioChannel channel,
                        InputBuffer<XByteBuffer> inputBuffer,
                        OutputBuffer<XByteBuffer> outputBuffer,
                        CommunicationErrorFactory communicationErrorFactory) {
        super(clientStateManager, serverIndex, channel, inputBuffer, outputBuffer, communicationErrorFactory,
                ClientSideFlushManagerFactory.getInstance(), logger);

        this.requestHandler = new RequestHandler();
        this.responseHandler = new ResponseHandler();

        //Incoming responses go through the response handler, which passes them on to the response sink
        this.setSink(responseHandler);

        // Picks the initial writer and reader from the compression flag the state manager was
        // created with.
        buildReaderAndWriter();
    }

    /**
     * Requests that RequestHandler lets through continue to the handler held by the base class.
     */
    private EnvelopeHandler<XRequestEnvelope> getRequestSink() {
        return super.getHandler();
    }

    @Nullable public EnvelopeHandler<XResponseEnvelope> getResponseSink() {
        return responseSink;
    }

    @Override public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink) {
        this.responseSink = responseSink;
    }

    @Override
    protected void buildReaderAndWriter() {
        // Cancels any pending statistics task first, because scheduleCompressionStats below
        // refuses to schedule while a handle is still set.
        cancelTimedActions();
        final XWriter<XRequestEnvelope> innerWriter;
        final XReader<XResponseEnvelope> innerReader;

        if (clientManager.isCompressionEnabled()) {
            innerWriter = new RequestEncoder(clientManager, logger);
            innerReader = new ResponseDecoder(clientManager, serverIndex, logger);
        }
        else {
            innerWriter = new ForwardedRequestWriter(clientManager);
            innerReader = new ForwardedResponseReader(clientManager, serverIndex);
        }
        // Both inner variants are wrapped by the same sender and receiver, so only the encoding
        // step differs.
        this.writer = new RequestSender(clientManager, innerWriter, logger);
        this.reader = new ResponseReceiver(clientManager, innerReader, logger);

        // The statistics cycle starts only when compression is on and the state manager has a
        // statistics manager.
        if (clientManager.isCompressionEnabled() && getStatisticsManager() != null) {
            scheduleCompressionStats(COMPRESSION_STANDARD_DELAY);
        }
    }
    private void cancelTimedActions() {
        if (timedCompressionStatsRunnable != null) {
            logger.debug("Canceling scheduled compression statistics action");
            // cancel(false) lets a run that has already started finish instead of interrupting it.
            timedCompressionStatsRunnable.cancel(false);
            timedCompressionStatsRunnable = null; //allow for future schedule
        }
    }
    /**
     * A second call while deferring changes nothing, so repeated SetCompression requests keep the
     * same queue.
     */
    private void startRequestDeferral() {
        if (!isDeferring) {
            if (deferredRequests == null) {
                deferredRequests = new EnvelopeQueue<>(getExecutor(), "HoldForCompressionChange", getRequestHandler(), false);
            }
            isDeferring = true;
        }
    }
    /**
     * isDeferring is cleared before the flush so that requests coming back through RequestHandler
     * go to the request sink instead of re-entering the queue.
     */
    private final Runnable resetDeferralRunnable = new Runnable() {
        @Override
        public void run() {
            if (ClientSideForwarder.this.isDeferring) {
                ClientSideForwarder.this.isDeferring = false;
                deferredRequests.flush();
            }
        }
    };

    /**
     * The flag is reset and the queue flushed from an executor task, not inside this call.
     */
    private void resetRequestDeferral() {
        getExecutor().execute(resetDeferralRunnable);
    }

    private StatisticsManager getStatisticsManager() {
        return this.clientManager.getStatisticsManager();
    }

    /**
     * Once input is shut down, the task is not scheduled, which ends the 30-second cycle. A call
     * while a task is pending only logs an error.
     */
    private void scheduleCompressionStats(int delay) {
        if (timedCompressionStatsRunnable == null) {
            if (!this.isInputShutdown()) {
                logger.debug("Scheduling compression stats for {} ms from now", delay);
                timedCompressionStatsRunnable = getExecutor().execute(new TimedCompressionStatsAction(), delay, TimeUnit.MILLISECONDS);
            }
            //else discard because the input has been shut down
        }
        else {
            //This shouldn't happen
            logger.error(new StringBuilder().append("Compression stats is already scheduled.").toString());
        }
    }

    private class TimedCompressionStatsAction implements Runnable {
        @Override
        public void run() {
            // Clears the handle first; otherwise the reschedule at the end would find a pending
            // task and only log an error.
            ClientSideForwarder.this.timedCompressionStatsRunnable = null;
            ClientSideForwarder.this.getStatisticsManager().calculateStatistics();
            ClientSideForwarder.this.sendCompressionStatsToSession();
            ClientSideForwarder.this.scheduleCompressionStats(COMPRESSION_STANDARD_DELAY);
        }
    }
    private void sendCompressionStatsToSession() {
        // Sends a metrics pseudo event for this server index to the response sink, built from the
        // statistics manager.
        getExecutor().dispatchAndRelease(getResponseSink(), PseudoServerMetricsEventEnvelope.create(this.serverIndex, null, Boolean.TRUE, this.getStatisticsManager()));
    }

    @Override
    protected void afterInputShutdown() {
        // Stops the statistics cycle and releases deferred requests, since no SetCompression
        // response can be read once input is closed.
        super.afterInputShutdown();
        cancelTimedActions();
        resetRequestDeferral();
    }

    @Override
    protected void dispatchShutdownInput(final RXError rxError) {
        // Dispatch happens in a separate executor task rather than inside this call, and the event
        // carries -1 instead of serverIndex.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getExecutor().dispatchAndRelease(getResponseSink(), PseudoShutdownEventEnvelope.create(-1, rxError));
            }
        });
    }
    @Override
    protected void dispatchShutdownOutput(RXError rxError) {
        // The shutdown request goes straight to the request sink, bypassing RequestHandler and its
        // deferral queue.
        getExecutor().dispatchAndRelease(getRequestSink(), ShutdownRequestEnvelope.create(rxError));
    }

    private StringBuilder logBuilder() {
        return new StringBuilder()
                .append("Server ").append(serverIndex).append(": ");
    }

    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope request) {
            //it is possible for the session to continue to have requests to send, even if the server is shut down.
            //in that case the only thing we can do is ignore them
            if (isOutputShutdown()) {
                logger.warn(logBuilder().append("Dropping request due to shutdown: ").append(request).toString());
                return null; //To prevent further processing
            }

            // While deferring, every request goes to the queue, including a further SetCompression
            // request, and is handled here again when the queue is flushed.
            if (isDeferring) {
                return deferredRequests.getHandler();
            }

            //In case of change in SetCompression state:
            // ---just before sending off a SetCompression request, we enter a state where further
            //     requests are queued until the response to the SetCompression request is received.
            // ---just after receiving a SetCompression response, we leave that state so that
            //     the change to the pipeline (i.e. enabling or disabling compression) takes
            //     effect, by flushing the deferred request queue in the executor's task queue.
            if (request.isPseudo(PseudoRequestsOpCode.SetCompression)) {
                // The SetCompression request itself still goes to the sink below; only the
                // requests after it are queued.
                startRequestDeferral();
            }

            return getRequestSink();
        }

        @Override public String toString() {
            return getClass().getSimpleName() + "[Server "+serverIndex+"].RequestHandler";
        }
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope response) {
            // Only a SetCompression event with clientIndex 0 changes the pipeline. Every response,
            // including that event, is still passed on to the response sink.
            if (response.isEvent(EventCode.SetCompression)) {
                PseudoRawSetCompressionEvent sce = (PseudoRawSetCompressionEvent)response.getResponse();
                if (sce.clientIndex == 0) {
                    // Any nonzero byte enables compression; for example, 2 gives true and 0 gives
                    // false.
                    boolean enable = sce.enable != 0;
                    ClientSideForwarder.this.setCompressionEnabled(enable);
                    // Deferred requests are released only after the compression flag has been
                    // changed.
                    resetRequestDeferral();
                    if (logger.isDebugEnabled()) {
                        logger.debug(logBuilder().append("Compression enabled has been set to: " + enable).toString());
                    }
                }
            }

            return getResponseSink();
        }

        @Override public String toString() {
            return getClass().getSimpleName() + "[Server "+serverIndex+"].ResponseHandler";
        }
    }
}
