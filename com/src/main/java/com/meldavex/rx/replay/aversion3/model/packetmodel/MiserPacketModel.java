/*
 * Keeps only a packet's summary fields, copied at construction, and drops the packet itself. The
 * full packet is read again through the shared MiserPacketCache by trace path and offsets whenever
 * details or the packet are requested, which requires that path to be registered with the cache
 * beforehand. Read failures are logged and turn into a null packet or a fixed failure message
 * rather than an exception.
 */
package com.meldavex.rx.replay.aversion3.model.packetmodel;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.xserver.trace.TracePacketType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for memory-miserly packet access.  It keeps only the packet's
 * summary fields and reads the full packet again from the trace file when needed.
 */
public class MiserPacketModel extends BasePacketModel {
    public long getByteOffset() { return byteOffset; }

    public long getRelatedOffset1() { return relatedOffset1; }

    public long getRelatedOffset2() { return relatedOffset2; }

    public TracePacketType getPacketType() { return packetType; }

    protected Object getPacketTypeSupplement() { return packetTypeSupplement; }

    public int getClientIndex() { return clientIndex; }

    /**
     * Unwraps the stored raw timestamp through the metadata, the same way the in-memory model
     * does.
     */
    public long getTimestamp() { return metadata.getUnwrappedTimestamp(getPacketIndex(), timestamp); }

    public boolean isInHeader() { return inHeader; }

    /**
     * Each call triggers a fresh read from the file; nothing is kept between calls.
     */
    public String getDetails() {
        BasePacket packet = getPacket();
        if (packet == null) {
            return "Failed to read the packet!";
        } else {
            return packet.getDetails(metadata);
        }
    }

    public boolean haveStoredPacket() { return false; }

    /**
     * An RXException is logged and becomes null, so callers must handle a null result.
     */
    public BasePacket getPacket() {
        BasePacket result = null;
        try {
            result = MiserPacketCache.getInstance().getPacket(metadata.filePath, byteOffset, relatedOffset1, relatedOffset2);
        } catch (RXException e) {
            logger.error("Failed to read a packet from " + metadata.filePath, e);
        }
        return result;
    }

    // Model

    public MiserPacketModel(TraceFileMetadata metadata, BasePacket packet, int packetIndex) {
        // All summary values are taken from the packet once, so the model never needs the packet
        // again for sorting or display fields.
        super(metadata, packetIndex);
        byteOffset = packet.header.getByteOffset();
        relatedOffset1 = packet.getRelatedPacket1();
        relatedOffset2 = packet.getRelatedPacket2();
        packetType = packet.header.getType();
        packetTypeSupplement = packet.getDescriptionSupplement();
        clientIndex = packet.header.getClientIndex();
        timestamp = packet.header.getTimestamp();
        inHeader = packet.isHeaderPacket();
    }

    /**
     * Together with the two related offsets, this is all the cache needs to locate the packet
     * again in the file.
     */
    private final long byteOffset;

    private final long relatedOffset1;

    private final long relatedOffset2;

    private final TracePacketType packetType;

    // Used to describe the packet.
    private final Object packetTypeSupplement;

    private final int clientIndex;

    // Raw header timestamp; getTimestamp returns the unwrapped value.
    private final long timestamp;

    private final boolean inHeader;

    private static Logger logger = LogManager.getLogger();

}
