package com.meldavex.rx.replay.aversion2.playback;

public class ClientMapV2 {
    public final int traceIDMask;
    public final int serverIDBase;
    public final int serverIDMask;

    public ClientMapV2(int traceIDMask, int serverIDBase, int serverIDMask) {
        this.traceIDMask = traceIDMask;
        this.serverIDBase = serverIDBase;
        this.serverIDMask = serverIDMask;
    }

    public int translate(int traceXID) {
        // Use the traceXID to generate a playback XID suitable for the playback client.
        // Then mask with the playback ID mask.
        // Then add the playback ID base.
        return (traceXID & traceIDMask & serverIDMask) | serverIDBase;
    }

}
