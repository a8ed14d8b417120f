/*
 * Builds the text and timing shown for a traced error packet. The error comes from an X request,
 * so the packet keeps that request and a separate timing packet. The one-line supplement comes
 * from the shared ErrorSupplement cache. The detail text is the error's own debug string plus a
 * "Request duration" line. The duration is worked out by EndRequestEventPacket from this packet,
 * the timing packet and the request.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public class ErrorPacket extends BasePacket {
    /**
     * Decoded error that both the supplement (code and number) and the detail text are built from.
     */
    public final IRawError error;
    /**
     * Request this error answers; may be null, and then getRelatedPacket1 returns 0.
     */
    public final RequestPacket requestPacket;
    /**
     * Packet whose position closes the timing span; may be null, and then getRelatedPacket2
     * returns 0.
     */
    public final BasePacket timingPacket;

    public ErrorPacket(IPacketHeader header, IRawError error, RequestPacket requestPacket, BasePacket timingPacket) {
        super(header);
        this.error = error;
        this.requestPacket = requestPacket;
        this.timingPacket = timingPacket;
    }

    @Override
    public Object getDescriptionSupplement() {
        return ErrorSupplement.build(error.getErrorCode(), error.getErrorCodeNum());
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        StringBuilder builder = new StringBuilder();

        ProtocolDebugContext context = getContext(metadata);
        builder.append(error.debugString(context))
                .append(Platform.LINE_SEPARATOR)
                .append("Request duration = ")
                .append(getTimingString(metadata.isMicrosecondTiming()));

        return builder.toString();
    }

    @Override
    public long getRelatedPacket1() {
        // A byte offset is used as the link to another packet, and 0 means there is none.
        return requestPacket == null ? 0 : requestPacket.header.getByteOffset();
    }

    @Override
    public long getRelatedPacket2() {
        return timingPacket == null ? 0 : timingPacket.header.getByteOffset();
    }

    @Override
    public float getTimingValue(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingValue(isMicrosecondTiming, this, timingPacket, requestPacket);
    }

    private String getTimingString(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingString(isMicrosecondTiming, this, timingPacket, requestPacket);
    }
}
