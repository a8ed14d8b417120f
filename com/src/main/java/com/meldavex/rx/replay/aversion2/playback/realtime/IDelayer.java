/*
 * Contract for pacing playback: compute or wait out the delay before each packet, end a wait
 * early, and report the last timestamp seen.
 */
package com.meldavex.rx.replay.aversion2.playback.realtime;

import com.meldavex.rx.xserver.trace.TracePacketType;

public interface IDelayer {
    long getDelayForPacket(TracePacketType packetType, long packetTimestamp);

    void delayForPacket(TracePacketType packetType, long packetTimestamp);

    void postDelayForPacket(String threadName);

    void interrupt();

    long getLastTimestamp();
}
