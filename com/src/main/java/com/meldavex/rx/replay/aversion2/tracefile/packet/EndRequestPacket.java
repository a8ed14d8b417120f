/*
 * Trace packet marking the end of a request, linked to the RequestPacket that started it. It
 * reuses that request's description supplement and reports the request's byte offset as its first
 * related packet. Its timing value and duration text come from the EndRequestEventPacket helpers,
 * with null in the helper's third argument.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;

public class EndRequestPacket extends BasePacket {

    public final RequestPacket requestPacket;

    public EndRequestPacket(IPacketHeader header, RequestPacket requestPacket) {
        super(header);
        this.requestPacket = requestPacket;
    }

    @Override
    public Object getDescriptionSupplement() {
        // Delegates so the end marker is described the same way as its request.
        return requestPacket.getDescriptionSupplement();
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        StringBuilder builder = new StringBuilder()
                .append("Request duration = ").append(getTimingString(metadata.isMicrosecondTiming()));
        return builder.toString();
    }

    @Override
    public long getRelatedPacket1() {
        // Links back to the start of the request by that packet's byte offset in the trace.
        return requestPacket.header.getByteOffset();
    }

    @Override
    public float getTimingValue(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingValue(isMicrosecondTiming, this, null, requestPacket);
    }

    private String getTimingString(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingString(isMicrosecondTiming, this, null, requestPacket);
    }

}
