/*
 * Trace packet for the reply to a client's connection setup, paired with the request packet it
 * answers. Details render the decoded reply through a reply-style debug builder labelled
 * "Connection Setup". A line follows with the request duration, computed by the shared timing
 * helper in EndRequestEventPacket.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.ReplyProtocolDebugBuilder;

public class ConnectionSetupReplyPacket extends BasePacket {

    private final ConnectionSetupRequestPacket requestPacket;
    public final RawCONNECTION_SETUP_REPLY reply;

    public ConnectionSetupReplyPacket(IPacketHeader header, ConnectionSetupRequestPacket requestPacket, RawCONNECTION_SETUP_REPLY reply) {
        super(header);
        this.requestPacket = requestPacket;
        this.reply = reply;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        ProtocolDebugContext context = getContext(metadata);
        // The builder is tagged with this packet's client index and built on the context from
        // getContext.
        ProtocolDebugBuilder protocolDebugBuilder = new ReplyProtocolDebugBuilder(context, header.getClientIndex(), "Connection Setup");

        StringBuilder builder = new StringBuilder();
        builder.append(reply.debugString(protocolDebugBuilder))
                .append(Platform.LINE_SEPARATOR)
                .append("Request duration = ").append(getTimingString(metadata.isMicrosecondTiming()));
        return builder.toString();
    }

    private String getTimingString(boolean isMicrosecondTiming) {
        // Passes null as the third argument, as EndRequestPacket does, timing this reply against
        // the setup request.
        return EndRequestEventPacket.getTimingString(isMicrosecondTiming, this, null, requestPacket);
    }

}
