/*
 * Wraps a fully read packet held in memory and answers every model query straight from it. Only
 * the timestamp goes through the trace metadata, which unwraps it using this row's packet index.
 */
package com.meldavex.rx.replay.aversion3.model.packetmodel;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.xserver.trace.TracePacketType;

/**
 * This class is for fast packet access.  The entire packet contents are stored in memory.
 */
public class FastPacketModel extends BasePacketModel {
    public long getByteOffset() { return packet.header.getByteOffset(); }

    public long getRelatedOffset1() { return packet.getRelatedPacket1(); }

    public long getRelatedOffset2() { return packet.getRelatedPacket2(); }

    public TracePacketType getPacketType() { return packet.header.getType(); }

    protected Object getPacketTypeSupplement() { return packet.getDescriptionSupplement(); }

    public int getClientIndex() { return packet.header.getClientIndex(); }

    /**
     * The raw header timestamp is unwrapped by the metadata using the packet index, so the same
     * raw value can yield different results at different positions.
     */
    public long getTimestamp() { return metadata.getUnwrappedTimestamp(getPacketIndex(), packet.header.getTimestamp()); }

    public boolean isInHeader() { return packet.header.isHeaderPacket(); }

    public String getDetails() { return packet.getDetails(metadata); }

    /**
     * Always true, because the full packet is kept for the life of this model.
     */
    public boolean haveStoredPacket() { return true; }

    public BasePacket getPacket() { return packet; }

    // Model

    public FastPacketModel(TraceFileMetadata metadata, BasePacket packet, int packetIndex) {
        super(metadata, packetIndex);
        this.packet = packet;
    }

    private final BasePacket packet;
}
