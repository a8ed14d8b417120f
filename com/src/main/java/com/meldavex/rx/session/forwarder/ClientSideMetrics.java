/*
 * Forwards requests and responses for one server's pipeline unchanged, while timing latency and
 * bandwidth tests against that server and publishing the resulting ServerMetrics downstream. A
 * latency test runs in two phases through TimedLatencyAction: first a zero-stamped test is sent
 * while new requests are held in a deferral queue, then, when its response returns, a timestamped
 * test follows. The timestamped result updates the metrics history, releases the deferred
 * requests, publishes the metrics and schedules the next test. Bandwidth tests run in a
 * ClientSideMetricsBandwidthTask whose completion returns through done(). Each timed action
 * retries after RESCHEDULE_DELAY while the other kind of test is running, and a shutdown envelope
 * in either direction cancels pending tests.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeQueue;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerMetricsEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.LatencyTestRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawBandwidthResultEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawLatencyResultEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerMetricsEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ClientSideMetrics exist once for each server in the pool.  Its primary job is to calculate metrics and perform
 * algorithms to stabilize the weighted latency and weighted bandwidth values that are sent down the response
 * pipeline.
 */
public class ClientSideMetrics extends ForwarderPipelineObjectBase implements FutureListener<Float> {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Divisor turning a System.nanoTime difference into milliseconds, e.g. 12,500,000 ns / 1000000
     * = 12.5 ms.
     */
    private static final int NANOS_TO_MILLIS = 1000000;

    private static final int LATENCY_INITIAL_DELAY = 0;
    /**
     * Used after a latency result that isRapidDetection flags; the maintenance delay is instead
     * scaled by the stability factor in getLatencyMaintenanceDelay.
     */
    private static final int LATENCY_RAPID_DELAY = 2500;
    private static final int LATENCY_MAINTENANCE_DELAY = 30000;

    /**
     * Bandwidth delays in ms; after server start the initial delay is multiplied by four (40 s)
     * when compression is constant.
     */
    private static final int BANDWIDTH_INITIAL_DELAY = 10000;
    private static final int BANDWIDTH_RAPID_DELAY = 15000;
    private static final int BANDWIDTH_MAINTENANCE_DELAY = 30000;

    private static final int RESCHEDULE_DELAY = 1000;  // Retry delay when the other kind of test is running

    /**
     * Evaluated once at class initialization from the system property.
     */
    public static final boolean ENABLE_METRICS = !SystemProperties.DisableForwarderMetrics.isTrue();

    /**
     * Relative change threshold in isRapidDetection: previous 20 and latest 31 give (31-20)/20 =
     * 0.55, above 0.5, so rapid.
     */
    private static final float BIG_CHANGE_FACTOR = 0.5f;

    private final RequestHandler requestHandler;
    private final ResponseHandler responseHandler;

    // Behavior options
    private final boolean faultTolerantSession;
    private final boolean constantCompression;

    /**
     * Pending scheduled latency action, or null; scheduleLatencyTest refuses a second one while
     * this is set, and the action clears it as it starts.
     */
    private ScheduledFuture<Void> timedLatencyRunnable;
    /**
     * Passed to addToLatencyHistory with each result and chooses between the rapid and maintenance
     * delays.
     */
    private boolean latencyInRapidMode;
    /**
     * True from sending the zero-stamped test until the timestamped result arrives; bandwidth
     * tests wait while it is set.
     */
    private boolean latencyTestRunning;

    private ScheduledFuture<Void> timedBandwidthRunnable;
    /**
     * Non-null only while a bandwidth test is in progress; done() compares the finished future
     * against it.
     */
    private ClientSideMetricsBandwidthTask bandwidthTask;

    /**
     * Each update assigns the returned ServerMetrics back here, and sendMetricsToSession publishes
     * whatever value this holds.
     */
    private ServerMetrics metrics;

    /**
     * Created on first deferral and reused; it was built with this object's request handler, so
     * flushed requests re-enter RequestHandler.
     */
    private EnvelopeQueue<XRequestEnvelope> deferredRequests;
    private boolean isDeferring;

    /**
     * @param executor The {@link com.meldavex.rx.nio.executor.NioExecutor} the tests are scheduled on.
     * @param serverIndex The index of the server these metrics are for.
     */
    public ClientSideMetrics(NioExecutor executor, int serverIndex, boolean faultTolerantSession, boolean constantCompression) {
        super(executor, serverIndex);
        requestHandler = new RequestHandler();
        responseHandler = new ResponseHandler();

        this.faultTolerantSession = faultTolerantSession;
        this.constantCompression = constantCompression;

        timedLatencyRunnable = null;
        latencyInRapidMode = false;
        latencyTestRunning = false;

        timedBandwidthRunnable = null;
        bandwidthTask = null;

         metrics = new ServerMetrics();

        deferredRequests = null;
        isDeferring = false;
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

    /**
     * cancel(false) lets an already running action finish; clearing the fields lets both tests be
     * scheduled again.
     */
    private void cancelTimedTests() {
        if (timedLatencyRunnable != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Canceling scheduled latency test action").toString());
            }
            timedLatencyRunnable.cancel(false);
            timedLatencyRunnable = null;
        }
        if (timedBandwidthRunnable != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Canceling scheduled bandwidth test action").toString());
            }
            timedBandwidthRunnable.cancel(false);
            timedBandwidthRunnable = null;
        }
        if (latencyTestRunning) {
            latencyTestRunning = false;
        }
        if (bandwidthTask != null) {
            bandwidthTask.cancel(false);
            bandwidthTask = null;
        }
    }

    /**
     * Idempotent: repeated calls while deferring change nothing.
     */
    void startRequestDeferral() {
        if (!isDeferring) {
            if (deferredRequests == null) {
                deferredRequests = new EnvelopeQueue<>(executor, "HoldForLatencyResponse", getRequestHandler(), false);
            }
            isDeferring = true;
        }
    }

    /**
     * One shared instance, so scheduling a reset allocates nothing.
     */
    private final Runnable resetDeferralRunnable = new Runnable() {
        @Override
        public void run() {
            resetRequestDeferral();
        }
    };

    /**
     * The flag is cleared before flushing so that requests flushed back into RequestHandler are
     * forwarded to the sink instead of being queued again.
     */
    void resetRequestDeferral() {
        if (isDeferring) {
            isDeferring = false;
            deferredRequests.flush();
        }
    }

    /**
     * Runs {@link #resetRequestDeferral()} on the executor.
     */
    void scheduleResetRequestDeferral() {
        // Used from the response side so the flush runs as its own executor task rather than
        // inside response handling.
        executor.execute(resetDeferralRunnable);
    }

    /**
     * Keeps at most one pending latency test; a duplicate request is logged as an error and
     * ignored.
     */
    private void scheduleLatencyTest(int delay) {
        if (timedLatencyRunnable == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Scheduling latency test for ").append(delay).append(" ms from now").toString());
            }
            timedLatencyRunnable = executor.execute(new TimedLatencyAction(), delay, TimeUnit.MILLISECONDS);
        } else {
            logger.error(logBuilder().append("Latency test is already scheduled.").toString());
        }

    }

    private void scheduleBandwidthTest(int delay) {
        if (timedBandwidthRunnable == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Scheduling bandwidth test for ").append(delay).append(" ms from now").toString());
            }
            timedBandwidthRunnable = executor.execute(new TimedBandwidthAction(), delay, TimeUnit.MILLISECONDS);
        } else {
            logger.error(logBuilder().append("Bandwidth test is already scheduled.").toString());
        }
    }

    @Override
    public void done(Future<Float> future) {
       // Captured before the new result is added, so isRapidDetection compares the result against
       // the weighted value it replaces.
       float previousWeighted = metrics.getWeightedBandwidth();
        float result = previousWeighted;    // Stays at the weighted value if no result is obtained.
        // Only the current, uncancelled task's result is recorded; a foreign future, a cancelled
        // task or an exception leaves result equal to the previous weighted value.
        if ((future == bandwidthTask) && !bandwidthTask.isCancelled()) {
            try {
                result = bandwidthTask.get();
                metrics = metrics.addToBandwidthHistory(result);
                if ( logger.isDebugEnabled() ) {
                    logger.debug(logBuilder().append("Bandwidth result = ").append(result).append("kBit/sec").toString());
                }
                sendMetricsToSession(null);
            } catch (Throwable t) {
                logger.error(t);
            }
        }
        // Cleared whatever the outcome, so isBandwidthTestRunning turns false and waiting latency
        // tests can start.
        bandwidthTask = null;

        // Threshold 1000 kBit/sec, higher is better: previous 800 and result 1300 are not both
        // fast and differ by 62.5%, so the next test comes in 15 s; once either pipe is shut down
        // nothing is rescheduled.
        if (!requestsShutdown && !responsesShutdown) {
            scheduleBandwidthTest(isRapidDetection(isDecidingCompressionFromBandwidth(), metrics.isBandwidthWeighted(), previousWeighted, result,
                    1000, false)
                    ? BANDWIDTH_RAPID_DELAY : BANDWIDTH_MAINTENANCE_DELAY);
        }
    }

    private boolean isLatencyTestRunning() {
        return latencyTestRunning;
    }

    private boolean isBandwidthTestRunning() {
        return bandwidthTask != null;

    }

    /**
     * Runs twice per test: with latencyTestRunning false it starts deferral and sends a
     * zero-stamped test; the flush response schedules it again immediately, and that run sends the
     * real timestamp.
     */
    private class TimedLatencyAction implements Runnable {

        @Override
        public void run() {
            // Cleared first so that this run, or the response it triggers, can schedule the next
            // action.
            timedLatencyRunnable = null;
            if (isBandwidthTestRunning()) {
                scheduleLatencyTest(RESCHEDULE_DELAY);
            } else {
                if (!latencyTestRunning) {
                    // No new test cycle starts once the request pipe is shut down.
                    if ( ! requestsShutdown ) {
                        latencyTestRunning = true;
                        startRequestDeferral();
                        sendLatencyTest(0);
                    }
                } else {
                    sendLatencyTest( System.nanoTime());
                }
            }
        }

        private void sendLatencyTest(long nanoTime) {
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Sending LatencyTestRequest, sent time = ").append(nanoTime).toString());
            }
            // Sent to the request sink directly, so it bypasses the deferral queue that is holding
            // ordinary requests.
            executor.dispatchAndRelease(getRequestSink(), LatencyTestRequestEnvelope.create(nanoTime));
        }
        @Override
        public String toString() {
            return "TimedLatencyAction";
        }
    }

    private class TimedBandwidthAction implements Runnable {

        @Override
        public void run() {
            // Cleared first so the retry below can be scheduled.
            timedBandwidthRunnable = null;
          if ( isLatencyTestRunning()) {
                scheduleBandwidthTest(RESCHEDULE_DELAY);
            } else {
                // The task reports back through done(), which records the result and schedules the
                // next bandwidth test.
                bandwidthTask = new ClientSideMetricsBandwidthTask(executor, logger, serverIndex, ClientSideMetrics.this);
                bandwidthTask.addListener(ClientSideMetrics.this);
                bandwidthTask.start();
            }
        }
        @Override
         public String toString() {
              return "TimedBandwidthAction";
          }
    }

    /**
     * Returns the handler that should take each request: the deferral queue while deferring, the
     * request sink otherwise, or null to drop it after shutdown.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            if ( requestsShutdown ) {
                logger.warn(logBuilder().append("Dropping request due to shutdown: ").append(envelope).toString());
            } else {
                // While deferring, even a shutdown envelope is queued; it is handled only when the
                // queue flushes it back here.
                if ( isDeferring) {
                    return deferredRequests.getHandler();
                } else {
                   // Tests are cancelled before the flag is set; the shutdown envelope itself is
                   // still forwarded, and any later request is dropped.
                   if ( envelope.isShutdown() ) {
                        cancelTimedTests();
                        resetRequestDeferral();
                        requestsShutdown = true;
                        if ( logger.isDebugEnabled() ) {
                            logger.debug(logBuilder().append("Shutting down request pipe").toString());
                        }
                    }

                    return getRequestSink();    // We are going to forward the request to the server.
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return "ClientSideMetrics[Server " + serverIndex + "].RequestHandler";
        }
    }

    /**
     * Bandwidth drives the rapid-testing decision only when compression is not fixed.
     */
    protected final  boolean isDecidingCompressionFromBandwidth() {
        return !constantCompression;
    }

    /**
     * Latency drives the rapid-testing decision only for sessions that are not fault tolerant.
     */
    protected final boolean isDecidingHeadlessFromLatency() {
          return ! faultTolerantSession;
      }

    /**
     * Test results and stats-bearing metrics events are consumed here; server start,
     * SetCompression and all other events continue down the chain.
     */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {

            if ( responsesShutdown ) {
                if ( logger.isDebugEnabled() ) {
                    logger.debug(logBuilder().append("Dropping response due to shutdown: ").append(envelope).toString());
                }
            } else {
                // The reset is scheduled rather than run inline, releasing held requests as a
                // separate executor task.
                if ( envelope.isShutdown() ) {
                    cancelTimedTests();
                    scheduleResetRequestDeferral();
                    if ( logger.isDebugEnabled() ) {
                        logger.debug(logBuilder().append("Shutting down response pipe").toString());
                    }
                    responsesShutdown = true;
                } else {
                    // Not fault tolerant: latency is tested at once in rapid mode; otherwise after
                    // one maintenance delay. Bandwidth starts after 10 s, or 40 s with constant
                    // compression.
                    if (envelope.isEvent(EventCode.StartedServer)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(logBuilder().append("Server has started").toString());
                        }
                        latencyInRapidMode = isDecidingHeadlessFromLatency();
                        scheduleLatencyTest(latencyInRapidMode ? LATENCY_INITIAL_DELAY : LATENCY_INITIAL_DELAY + getLatencyMaintenanceDelay());
                        scheduleBandwidthTest(isDecidingCompressionFromBandwidth() ? BANDWIDTH_INITIAL_DELAY : BANDWIDTH_INITIAL_DELAY * 4);
                    } else if (envelope.isEvent(EventCode.LatencyResult)) {
                        PseudoRawLatencyResultEvent event = (PseudoRawLatencyResultEvent) envelope.getResponse();
                        //FIXME Nanos sent is zero for latency test sent to front of a potential request queue
                        if ( event.nanosSent == 0 ) {
                            logger.debug(logBuilder().append("Latency (flush) response received").toString());
                            scheduleLatencyTest(LATENCY_INITIAL_DELAY);
                        } else {
                            // Sent at 1,000,000,000 ns and received at 1,012,500,000 ns gives 12.5
                            // ms.
                            float latencyInMillis = (System.nanoTime() - event.nanosSent) / (float) NANOS_TO_MILLIS;
                            float previousWeighted = metrics.getWeightedLatency();
                            metrics = metrics.addToLatencyHistory(latencyInMillis, latencyInRapidMode);
                            if (logger.isDebugEnabled()) {
                                logger.debug(logBuilder().append("Latency result = ").append(latencyInMillis).append("ms").toString());
                                logger.debug(logBuilder().append("Weighted latency = ").append(metrics.getWeightedLatency())
                                        .append("ms").toString());
                            }
                            // Cleared before rescheduling so waiting bandwidth tests are free to
                            // run.
                            latencyTestRunning = false;

                            scheduleResetRequestDeferral();

                            sendMetricsToSession(null);

                            // Threshold 10 ms, lower is better: previous 8 and latest 9 are both
                            // fast, so not rapid; previous 40 and latest 70 differ by 75%, so the
                            // next test comes after 2.5 s.
                            latencyInRapidMode = isRapidDetection(isDecidingHeadlessFromLatency(), metrics.isLatencyWeighted(), previousWeighted,
                                    latencyInMillis, 10, true);

                            scheduleLatencyTest(latencyInRapidMode ? LATENCY_RAPID_DELAY : getLatencyMaintenanceDelay());
                        }

                        return null;
                    } else if (envelope.isEvent(EventCode.BandwidthResult)) {
                        PseudoRawBandwidthResultEvent event = (PseudoRawBandwidthResultEvent) envelope.getResponse();
                        if (isBandwidthTestRunning()) {
                            bandwidthTask.handleResponse(event);
                        }

                        return null;
                    } else if (envelope.isEvent(EventCode.ServerMetrics)) {
                        PseudoRawServerMetricsEvent event = (PseudoRawServerMetricsEvent) envelope.getResponse();
                        // Only events carrying statistics update the compression data, and those
                        // statistics travel with the published metrics.
                        if (event.isStats) {
                            metrics = metrics.setCompressionData(event.stats.getCompressionOverhead(),
                                    event.stats.getTotalOriginalBits(), event.stats.getTotalEncodedBits());
                            sendMetricsToSession(event.stats);
                        }
                        return null;
                    } else if (envelope.isEvent(EventCode.SetCompression)) {
                        PseudoRawSetCompressionEvent event = (PseudoRawSetCompressionEvent) envelope.getResponse();
                        // Disabling compression zeroes the compression figures; the SetCompression
                        // event itself is still forwarded.
                        if (event.enable == 0) {
                            metrics = metrics.setCompressionData(0, 0, 0);
                            sendMetricsToSession(null);
                        }
                    }
                }
                return getResponseSink();   // Advance the event to the next handler in the chain
            }

            return  null;   // Drop the response.
        }

        @Override
        public String toString() {
            return "ClientSideMetrics[Server " + serverIndex + "].ResponseHandler";
        }
    }

    private int getLatencyMaintenanceDelay() {
        // With a stability factor of 2 this gives 60000 ms.
        return LATENCY_MAINTENANCE_DELAY * metrics.getLatencyStabilityFactor();
    }

    private void sendMetricsToSession(@Nullable StatisticsManager compressionStats) {
        // Dispatched to the response sink, so the metrics event goes to the handlers after this
        // one; the boolean records whether statistics are attached.
        executor.dispatchAndRelease(getResponseSink(), PseudoServerMetricsEventEnvelope.create(serverIndex, metrics, compressionStats != null, compressionStats));
    }

    /**
     * Cases are checked in order: non-decision makers never go rapid, a lone unweighted value
     * always does, two fast values do not, and otherwise a relative change above BIG_CHANGE_FACTOR
     * of the previous weighted value does.
     */
    protected boolean isRapidDetection(boolean isDecisionMaker, boolean isWeighted, float previousWeighted, float lastResult, float slowThreshold, boolean lessIsBetter) {
        boolean rapid;

        if ( ! isDecisionMaker) {
            rapid = false;  // This session doesn't make decisions based on latency or bandwidth at all, so no need for rapid detection.
        } else if (! isWeighted ) {
            rapid = true;   // We should always do fast detection when we only have one value.
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("No weighted values yet; rapid=true").toString());
            }
        } else if ( isFastValue(lastResult, slowThreshold, lessIsBetter) && isFastValue(previousWeighted, slowThreshold, lessIsBetter)) {
            rapid = false;  // Once we're in the fast zone, it isn't worth all the rapid retesting
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Prev = ").append(previousWeighted).append(", this=").append(lastResult).append(", both are fast values; rapid=false").toString());
            }
        } else {
            float difference = lastResult - previousWeighted;
            float percent = difference / previousWeighted;
            rapid = Math.abs(percent) > BIG_CHANGE_FACTOR;
            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder().append("Prev = ").append(previousWeighted).append(", this=").append(lastResult).append(", pct=").append(percent).append(", rapid=").append(rapid).toString());
            }
        }

        return rapid;
    }

    protected static boolean isFastValue(float measurement, float slowThreshold, boolean lessIsBetter) {
        // The comparison is strict, so a value exactly at the threshold counts as slow.
        return lessIsBetter ?  measurement < slowThreshold : measurement > slowThreshold;
    }
}
