/*
 * Estimates link bandwidth in two phases by sending trains of 1400-byte test requests and reading
 * back a measured rate for each train. start() sends the first train; each later train is
 * triggered from handleResponse, which updates the target rate and then either fires the next
 * train through the executor or reports the result in kbit/s via setResult. Bottom-up trains are
 * sent back-to-back with a rising target. Once the rate passes 2 Mbit/s, or a target is missed
 * above 384 kbit/s, paced top-down trains start above the found rate and are lowered until the
 * measurement keeps up. Each train brackets its sends with startRequestDeferral and
 * resetRequestDeferral on ClientSideMetrics.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.BandwidthTestRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawBandwidthResultEvent;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Estimate network bandwidth utilizing sent synthetic packets and measured roundtrip response packets.
 */
public class ClientSideMetricsBandwidthTask extends AsyncTask<Float> {
    // min and max
    private static final long ONE_MEGABIT = 1000000;
    /**
     * 24,000 bits/s is the first bottom-up target, where getNPackets yields its minimum of 3
     * packets.
     */
    private static final long MIN_BIT_RATE = ONE_MEGABIT * 24 / 1000;
    /**
     * getNPackets reaches this cap once the target is about 1.5 Mbit/s, since 24000 + 27 * 54667 =
     * 1,500,009.
     */
    public static final int MAX_PACKETS = 30;

    private static final float MILLIS_PER_SECOND = 1000.0f;
    public static final float BITS_PER_KILOBIT = 1000.0f;
    /**
     * Added before truncating to int so that getDispersion rounds to the nearest millisecond.
     */
    private static final float ROUNDING = 0.5f;

    // Ethernet header bytes:
    // Destination MAC address, source MAC address, type/length field
    //                6bytes, 6byes               2 bytes
    private static final int REQUEST_HEADER = 4;
    private static final int REQUEST_PAYLOAD = 1400;
    private static final int ETHERNET_OVERHEAD = 14 + 4 + 20; // Ethernet, preamble and interPacketGAP
    /**
     * Together these give (4 + 1400 + 52 + 38) * 8 = 11952 bits per test packet, the unit used to
     * turn bit rates into packet times.
     */
    private static final int TCP_OVERHEAD      = 52;          // TCP and IP

    // substantially equivalent to 1500 bytes of data plus Ethernet overhead.
    public static final int ETHER_PACKET_BITS =
            (REQUEST_HEADER + REQUEST_PAYLOAD + TCP_OVERHEAD + ETHERNET_OVERHEAD) * 8;

    private final NioExecutor nioExecutor;
    private final int serverIndex;
    private final ClientSideMetrics clientSideMetrics;


    // stateful
    private boolean switchingToTopDown;
    /**
     * Rate the current train aims for, in bits/s; train length and pacing are both derived from
     * it.
     */
    private long currentTargetBitRate;
    private long lastMeasuredBitRate;
    /**
     * Last bottom-up measurement that met its target; it becomes bottomUpResult on a miss, and
     * stays 0 if the very first train misses, which reports 0.0 kbit/s.
     */
    private long previousMeasuredBitRate;

    // criterion being evaluated and result of bottom-up detection
    private long bottomUpResult;

    // results from the top-down detection
    private long topDownResult;

    /**
     * With interval 0 the whole train goes out in one run; otherwise one packet is sent per run
     * and the runnable re-queues itself after interval milliseconds.
     */
    private class TrainOfPacketSender implements Runnable {

        private final int packetInterval;
        private int packetsRemaining;

        protected TrainOfPacketSender(final int nPackets, final int packetInterval) {

            this.packetInterval = packetInterval;
            this.packetsRemaining = nPackets;

            if (logger.isDebugEnabled()) {
                logger.debug(logBuilder()
                        .append("starting, nPackets=").append(nPackets)
                        .append(", interval=").append(packetInterval)
                        .toString());
            }
            // The matching reset happens only in run(), when the last packet has been sent or the
            // task is found cancelled.
            clientSideMetrics.startRequestDeferral();
        }

        @Override
        public void run() {

            // Checked once per run, so a cancelled paced train stops before its next packet and
            // still clears the deferral.
            if (isCancelled()) {
                clientSideMetrics.resetRequestDeferral();
                return;
            }

            do {
                packetsRemaining--;
                final byte[] payload = new byte[REQUEST_PAYLOAD];
                // The first byte carries the countdown index, so a 3-packet train is tagged 2, 1,
                // 0.
                payload[0] = (byte) packetsRemaining;

                if (logger.isTraceEnabled()) {
                    logger.trace(logBuilder()
                            .append("sending packet #").append(packetsRemaining)
                            .toString());
                }

                nioExecutor.dispatchAndRelease(clientSideMetrics.getRequestSink(), BandwidthTestRequestEnvelope.create(payload));
            } while ((packetsRemaining > 0) && (packetInterval == 0));

            if (packetsRemaining > 0) {
                // The same object is re-queued, so packetsRemaining carries over between runs.
                nioExecutor.execute(this, packetInterval, TimeUnit.MILLISECONDS);
            } else {
                clientSideMetrics.resetRequestDeferral();
                if (logger.isDebugEnabled()) {
                    logger.debug(logBuilder()
                            .append("ending")
                            .toString());
                }
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    public ClientSideMetricsBandwidthTask(NioExecutor executor, Logger logger, int serverIndex,
                                          ClientSideMetrics clientSideMetrics) {
        super(executor, logger);
        this.nioExecutor = executor;
        this.serverIndex = serverIndex;
        this.clientSideMetrics = clientSideMetrics;

        switchingToTopDown = false;
        currentTargetBitRate = 0;
        lastMeasuredBitRate = 0;
        previousMeasuredBitRate = 0;
    }


    public String toString() {
        return getClass().getSimpleName() + "[" + serverIndex + "]";
    }

    /**
     * Any exception from the state machine is logged and passed to setException instead of
     * propagating to the caller.
     */
    public void handleResponse(PseudoRawBandwidthResultEvent response) {
        try {
            handleResponseImpl(response);
        } catch (Throwable e) {
            logger.warn("Uncaught exception in task: ", e);
            setException(e);
        }
    }

    private StringBuilder logBuilder() {
        return new StringBuilder()
                .append(toString())
                .append("  ").append(TrainOfPacketSender.class.getSimpleName())
                .append(": ");
    }

    private void handleResponseImpl(PseudoRawBandwidthResultEvent response) {

        // event is in Kbits/sec, compute lastMeasuredBitRate in bits/sec
        lastMeasuredBitRate = (long) (1000 * response.bandwidth);

        if (logger.isDebugEnabled()) {
            logger.debug(logBuilder()
                    .append("train result = ").append(lastMeasuredBitRate).append("bits/s")
                    .toString());
        }
        if (! switchingToTopDown) {

            // increasing bandwidth to decrease dispersion
            if (lastMeasuredBitRate > ((ONE_MEGABIT * 2))) {

                // fast link: going to top-down detection
                bottomUpResult = lastMeasuredBitRate;
                switchToTopDownDetection();
            } else if (lastMeasuredBitRate >= ((currentTargetBitRate) * 0.98)) {

                // record successful target and compute next target by adding a third of the higher rate to target
                previousMeasuredBitRate = lastMeasuredBitRate;
                // Example: a 24000 target met with 30000 measured gives 24000 + (long)(0.33 *
                // 30000) = 33900.
                currentTargetBitRate += (long) (0.33f * Math.max(lastMeasuredBitRate, currentTargetBitRate));

                fireNextTrain();

            } else {

                // target not reached -- use the previous measured bit rate
                bottomUpResult = previousMeasuredBitRate;

                // Only misses above 384 kbit/s get a top-down pass; slower links report the last
                // met rate directly.
                if (bottomUpResult > 384000) {
                    // Before switching to topDownDetection, go a little over
                    // since bottomUp detection always underestimates
                    // topDown detection overestimates...
                    switchToTopDownDetection();
                } else {
                    final float maxKbps = (bottomUpResult) / BITS_PER_KILOBIT;

                    // clean up and return result.
                    setResult(maxKbps);
                }
            }
        } else {

            // The factor 1 - dt/timeReceive equals timeSend/timeReceive, which is measured/target,
            // so the new target is about the measured rate; e.g. target 2,750,000 with 2,500,000
            // measured gives a target near 2,500,000.
            if (lastMeasuredBitRate < (currentTargetBitRate * 0.98f)) {
                float timeSend = ((float) ETHER_PACKET_BITS) / currentTargetBitRate;
                float timeReceive = ((float) ETHER_PACKET_BITS/ lastMeasuredBitRate);
                float dt = timeReceive - timeSend;
                currentTargetBitRate = (long) (currentTargetBitRate * (1 - (dt/timeReceive)));
                fireNextTrain();
            } else {

                // Example: (2,500,000 + 2,450,000) / 2 = 2,475,000 bits/s, reported as 2475.0.
                topDownResult = currentTargetBitRate;
                long averageMeasuredLinkSpeed = (bottomUpResult + topDownResult) / 2;

                final float maxKbps = averageMeasuredLinkSpeed / BITS_PER_KILOBIT;

                // finish
                setResult(maxKbps);
            }
        }
    }

    private void switchToTopDownDetection() {
        if (logger.isDebugEnabled()) {
            logger.debug(logBuilder()
                    .append("switching to top-down detection")
                    .toString());
        }
        switchingToTopDown = true;
        // Starts 10% above the bottom-up figure, e.g. 2,500,000 becomes 2,750,000, so this phase
        // approaches from above.
        currentTargetBitRate = (long) (bottomUpResult * 1.10d);

        fireNextTrain();
    }

    private void fireNextTrain() {
        // Size and pacing are read from currentTargetBitRate and the phase flag, so both must be
        // updated before this call.
        nioExecutor.execute(new TrainOfPacketSender(getNPackets(), getDispersion()));
    }

    // Number of packets to send:
    //    - 3 is minimum # of packets
    //    - number of packets increases as the target bandwidth increases
    //    - maximum # packets
    //
    private int getNPackets() {
        // Example: 24000 bits/s gives 3; 1,000,000 gives 3 + 976000 / 54667 = 3 + 17 = 20.
        return Math.min(MAX_PACKETS, ((int) (3 + ((currentTargetBitRate - MIN_BIT_RATE) / 54667L))));
    }

    private int getDispersion() {
        if (!switchingToTopDown) {
            return 0;
        }

        // Example: 2,750,000 / 11952 is about 230 packets/s, i.e. 4.35 ms per packet, which
        // becomes 4 after rounding.
        float packetsPerSecond = ((float) currentTargetBitRate) / ETHER_PACKET_BITS;
        float idealTimeInMillis = MILLIS_PER_SECOND / packetsPerSecond;

        return (int) (idealTimeInMillis + ROUNDING);
    }

    public void start() {
        try {
            startImpl();
        } catch (Throwable e) {
            logger.warn("Uncaught exception in task: ", e);
            setException(e);
        }
    }

    private void startImpl() {
        // Start bottom-up detection at the minimum bit rate, without dispersion
        currentTargetBitRate = MIN_BIT_RATE;
        // The first train runs on the caller's thread; later trains are queued on the executor by
        // fireNextTrain.
        new TrainOfPacketSender(getNPackets(), getDispersion()).run();
    }
}
