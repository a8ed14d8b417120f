/*
 * Trace packet holding a client's decoded connection-setup request. Its details come from the
 * request itself, formatted with the debug context for this packet's offset and client.
 * ConnectionSetupReplyPacket keeps a reference to it to time the reply.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public class ConnectionSetupRequestPacket extends BasePacket {

    public final RawConnectionSetupRequest request;

    public ConnectionSetupRequestPacket(IPacketHeader header, RawConnectionSetupRequest request) {
        super(header);
        this.request = request;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        ProtocolDebugContext context = getContext(metadata);
        return request.debugString(context);
    }

}
