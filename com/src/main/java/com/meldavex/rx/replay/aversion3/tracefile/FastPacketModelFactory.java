/*
 * Supplies FastPacketModel instances through the IPacketModelFactory interface. It passes
 * metadata, packet and index straight to the constructor, so callers pick this model type by
 * choosing this factory.
 */
package com.meldavex.rx.replay.aversion3.tracefile;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.model.packetmodel.FastPacketModel;

public class FastPacketModelFactory implements IPacketModelFactory {
    @Override
    public BasePacketModel build(TraceFileMetadata metadata, BasePacket packet, int packetIndex) {
        return new FastPacketModel(metadata, packet, packetIndex);
    }
}
