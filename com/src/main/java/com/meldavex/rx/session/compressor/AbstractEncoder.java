/*
 * Base for writers that gather encoded X protocol data in one encode buffer and emit it as a
 * single length-prefixed packet. getEstimatedBytesToFlush reports how large that packet could be.
 * flush writes the length, copies the packet into the output and resets the buffer for the next
 * batch. When the client manager supplies a statistics manager, each flush also records bit counts
 * and how many objects went into the packet.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.Statistics;
import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientStateManager;
import com.meldavex.rx.session.forwarder.XWriter;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractEncoder<Type extends XEnvelope> implements XWriter<Type> {
    protected final XEncodeBuffer eBuffer;

    protected final ForwarderClientStateManager clientManager;

    @Nullable
    protected final StatisticsManager statisticsManager;
    protected final Logger logger;

    @Nullable
    private final Statistics totalBits;
    @Nullable
    private final Statistics protocolObjectsPerBuffer;

    protected AbstractEncoder(ForwarderClientStateManager clientManager, Logger logger) {
        // The image quality from the client manager configures the encode buffer once, for the
        // whole life of the encoder.
        this.eBuffer = new XEncodeBuffer(clientManager.getCompressionImageQuality());
        this.clientManager = clientManager;
        this.statisticsManager = clientManager.getStatisticsManager();
        this.logger = logger;

        if (statisticsManager != null) {
            totalBits = statisticsManager.lookup(0, "TotalBits", null, null);
            protocolObjectsPerBuffer = statisticsManager.lookup(0, "ProtocolObjectsPerBuffer", null, null);
        } else {
            totalBits = null;
            protocolObjectsPerBuffer = null;
        }
    }

    @Override
    public int getEstimatedBytesToFlush() {
        int bits = eBuffer.getDataLengthInBits();
        if (bits > 0) {
            // data bytes plus room for the packet length header
            return (bits >> 3) + 5;
        } else
            return 0;
    }

    protected final void flush(int objectsEncoded, OutputBuffer<XByteBuffer> output) {

        // Taken before writeLengthAndCompact, so the statistic records the payload bits separately
        // from the final packet size.
        int payload = eBuffer.getDataLengthInBits();
        int packetLength = eBuffer.writeLengthAndCompact();
        // Both statistics are either present or absent together, since the constructor sets them
        // from the same manager check.
        if (totalBits != null && protocolObjectsPerBuffer != null) {
            totalBits.add(packetLength << 3, payload, false);
            protocolObjectsPerBuffer.add(objectsEncoded, objectsEncoded, false);
        }

        logger.trace("Flushing {} bytes to the output buffer.", packetLength);

        XByteBuffer buffer = output.need(packetLength);
        buffer.put(eBuffer.getData(), 0, packetLength);
        // Resetting means the next batch starts empty, and the estimate returns 0 until more data
        // is encoded.
        eBuffer.reset();
    }
}
