/*
 * Declares one build method that turns a trace packet, its file metadata and its packet index into
 * a packet model.
 */
package com.meldavex.rx.replay.aversion3.tracefile;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;

public interface IPacketModelFactory {
    BasePacketModel build(TraceFileMetadata metadata, BasePacket packet, int packetIndex);
}
