/*
 * Records a request as sent during playback: the trace packet it came from, the raw request
 * actually written, and the sequence number it got.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

public class SentRequestV2 {
    public final RequestPacket packet;
    public final RawRequest rawRequest;
    public final long sequence;

    public SentRequestV2(RequestPacket packet, RawRequest rawRequest, long sequence) {
        this.packet = packet;
        this.rawRequest = rawRequest;
        this.sequence = sequence;
    }

    public boolean isSessionRequest() {
        // The raw request is checked first and the packet's own request second; a null packet is
        // allowed, but rawRequest is used without a null check.
        return RequestPacket.isSessionRequest(rawRequest) ||
                ((packet != null) && RequestPacket.isSessionRequest(packet.request));
    }

}
