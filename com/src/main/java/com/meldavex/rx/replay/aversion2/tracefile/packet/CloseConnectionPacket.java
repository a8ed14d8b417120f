/*
 * Trace packet marking that a client connection was closed; it carries only its header, and its
 * details name the client index from that header.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;

public class CloseConnectionPacket extends BasePacket {

    public CloseConnectionPacket(IPacketHeader header) {
        super(header);
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        return "Connection closed for client index " + header.getClientIndex();
    }

}
