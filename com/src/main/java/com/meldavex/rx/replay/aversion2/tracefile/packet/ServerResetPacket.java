/*
 * Marks a point in the trace where the server was reset. It carries only its header and a fixed
 * detail text.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;

public class ServerResetPacket extends BasePacket {
    public ServerResetPacket(IPacketHeader header) {
        super(header);
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        return "Server was reset";
    }
}
