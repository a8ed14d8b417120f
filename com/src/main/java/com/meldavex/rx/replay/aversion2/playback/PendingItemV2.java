/*
 * Couples a trace request packet with the response expected for it; both final fields are visible
 * only to subclasses and this package.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;

public class PendingItemV2 {
    protected final RequestPacket request;
    protected final IRawResponse response;

    protected PendingItemV2(RequestPacket request, IRawResponse response) {
        this.request = request;
        this.response = response;
    }
}
