/*
 * Answers pseudo latency and bandwidth test requests within the forwarder pipeline, and forwards
 * all other traffic. A latency test has two parts: the first, with time 0, starts holding back
 * ordinary responses and echoes a result, and the second echoes again and releases the held
 * responses. A bandwidth test records the arrival times of a run of requests and reports a bit
 * rate once the count in the first buffer byte reaches 0. Shutdown envelopes stop the stream they
 * arrive on and release any deferred responses.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeQueue;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoBandwidthResultEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoLatencyResultEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBandwidthTestRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawLatencyTestRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerSideMetrics extends ForwarderPipelineObjectBase {

    private static final Logger logger = LogManager.getLogger();

    private final static long NANOS_PER_SECOND = 1000000000L;

    private final RequestHandler requestHandler = new RequestHandler();
    private final ResponseHandler responseHandler = new ResponseHandler();

    /**
     * Non-null only between the two parts of a latency test; while it is set, ResponseHandler
     * queues every response that isn't a shutdown.
     */
    @Nullable private EnvelopeQueue<XResponseEnvelope> deferredResponses = null;
    /**
     * Arrival times for the current bandwidth run; only slots 0 to 29 exist, and any later request
     * overwrites slot 29.
     */
    private long[] bandwidthStamps = new long[30];
    /**
     * Number of bandwidth requests seen in the current run, reset to 0 after a result or a
     * shutdown; it can grow past the array length.
     */
    private int nextStampIndex = 0;

    public ServerSideMetrics(NioExecutor executor, int serverIndex) {
        super(executor, serverIndex);
    }

    @Override
    @NotNull
    public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    private StringBuilder logBuilder() {
        return new StringBuilder().append("Server ").append(serverIndex).append(": ");
    }

    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            if (requestsShutdown) {
                logger.warn(logBuilder().append("Dropping request due to shutdown: ").append(envelope).toString());
                return null;
            }

            // The shutdown request still falls through to the request sink after requests are
            // marked shut down and deferred responses are released.
            if (envelope.isShutdown()) {
                requestsShutdown = true;
                resetDeferredResponses();
                nextStampIndex = 0;
            }
            else {

                // Handle pseudo latency test request
                if (envelope.isRequest(OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.LatencyTest)) {
                    RawLatencyTestRequest request = (RawLatencyTestRequest) envelope.getRequest();
                    if (logger.isDebugEnabled()) {
                        logger.debug(logBuilder().append("received latency test, time = ").append(request.nanosSent).toString());
                    }

                    // A nanosSent of 0 marks the first part of the latency test.
                    if (request.nanosSent == 0) {
                        startDeferredResponses();

                        // Send back a 0 dummy response as the first part of the latency test result
                        executor.dispatchAndRelease(getResponseSink(), PseudoLatencyResultEventEnvelope.create(serverIndex, request.nanosSent));
                    }
                    else {
                        // Send back the event as the second part of the latency test result
                        executor.dispatchAndRelease(getResponseSink(), PseudoLatencyResultEventEnvelope.create(serverIndex, request.nanosSent));
                        // Releases responses held since the first part, after the second result
                        // has been dispatched.
                        resetDeferredResponses();
                    }
                    // Test requests are answered here and never reach the request sink.
                    return null;
                }

                // Handle pseudo bandwidth test request
                else if (envelope.isRequest(OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.BandwidthTest)) {
                    RawBandwidthTestRequest request = (RawBandwidthTestRequest) envelope.getRequest();
                    if (logger.isTraceEnabled()) {
                        logger.trace(logBuilder().append("received bandwidth test, count = ").append(request.buffer[0]).toString());
                    }

                    // The index clamps at the last slot. For example, the 35th request writes slot
                    // 29, so that slot always holds the latest arrival time while the count keeps
                    // growing.
                    bandwidthStamps[Math.min(nextStampIndex, bandwidthStamps.length - 1)] = System.nanoTime();
                    nextStampIndex++;

                    // If we've seen all bandwidth test requests, send the result
                    if (request.buffer[0] == 0) {
                        // Measures from the first arrival to the latest recorded one, which is
                        // always the last written slot thanks to the clamp.
                        long duration = bandwidthStamps[Math.min(nextStampIndex - 1, bandwidthStamps.length - 1)] - bandwidthStamps[0];
                        int acrossNPackets = nextStampIndex - 1;
                        // Intervals times 11952, divided by 1000, divided by seconds. For example,
                        // 11 requests give 10 intervals, and over 0.1 s that is 10 × 11952 / 1000
                        // / 0.1 = 1195.2.
                        float bitRate = (float) acrossNPackets * 11952 / 1000 / (duration / (float) NANOS_PER_SECOND);
                        executor.dispatchAndRelease(getResponseSink(), PseudoBandwidthResultEventEnvelope.create(serverIndex, bitRate));
                        nextStampIndex = 0;
                    }
                    return null;
                }
            }
            return getRequestSink();
        }

        @Override
        public String toString() {
            return "ServerSideMetrics[Server " + serverIndex + "].RequestHandler";
        }
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {

            // Drop responses if we're being shutdown
            if (responsesShutdown) {
                if (logger.isDebugEnabled()) {
                    logger.debug(logBuilder().append("Dropping response due to shutdown: ").append(envelope).toString());
                }
                return null;
            }

            // Handle shutdown messages
            if (envelope.isShutdown()) {
                // Deferred responses are flushed before the shutdown flag is set, and the shutdown
                // envelope then continues on to the response sink.
                resetDeferredResponses();
                if (logger.isDebugEnabled()) {
                    logger.debug(logBuilder().append("Shutting down response pipe").toString());
                }

                // Shutdown response stream in an orderly (queued) fashion
                responsesShutdown = true;
            }

            // If responses are deferred, queue the response
            else if (deferredResponses != null) {
                // Held until resetDeferredResponses flushes the queue into the response sink that
                // was captured when deferral started.
                deferredResponses.add(envelope);
                return null;
            }

            return getResponseSink();
        }

        @Override
        public String toString() {
            return "ServerSideMetrics[Server " + serverIndex + "].ResponseHandler";
        }
    }

    private void startDeferredResponses() {
        // Deferral can't nest: a second part-one latency request while one is pending trips this
        // assertion when assertions are enabled.
        assert(deferredResponses == null);
        deferredResponses = new EnvelopeQueue<XResponseEnvelope>(executor, "HoldForLatencyRequest", getResponseSink(), false);
        if (logger.isDebugEnabled()) {
            logger.debug(logBuilder().append("starting deferral of responses").toString());
        }
    }

    private void resetDeferredResponses() {
        if (deferredResponses != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("stopping deferral of responses").toString());
            }
            // Releases the queued responses, and clearing the field afterwards stops
            // ResponseHandler from deferring any more.
            deferredResponses.flush();
            deferredResponses = null;
        }
    }
}
