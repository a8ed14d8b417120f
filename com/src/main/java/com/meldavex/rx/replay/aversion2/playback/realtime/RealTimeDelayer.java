/*
 * Paces playback by the gap between successive packet timestamps. delayForPacket asks
 * getDelayForPacket for a wait, blocks on this object's monitor for that long, then records the
 * packet's timestamp. interrupt wakes any such wait early through notifyAll. Subclasses change
 * only computeDelay.
 */
package com.meldavex.rx.replay.aversion2.playback.realtime;

import com.meldavex.rx.xserver.trace.TracePacketType;

public class RealTimeDelayer implements IDelayer {
    private final boolean isMicrosecondTiming;
    private final int maxPacketDelaySecs;
    private long lastTimestamp;

    public RealTimeDelayer(boolean isMicrosecondTiming, int maxPacketDelaySecs, long priorDelayerTimestamp) {
        this.isMicrosecondTiming = isMicrosecondTiming;
        this.maxPacketDelaySecs = maxPacketDelaySecs;
        this.lastTimestamp = priorDelayerTimestamp;
    }

    private long toMillis(long value) {
        return isMicrosecondTiming ? value / 1000 : value;
    }

    @Override
    public final long getDelayForPacket(TracePacketType packetType, long packetTimestamp) {
        // Untimestamped packets get no delay, and neither does a packet that arrives while the
        // reference timestamp is still 0.
        return (!packetType.hasTimestamp() || lastTimestamp == 0) ? 0 : computeDelay(packetTimestamp);
    }

    @Override
    public final void delayForPacket(TracePacketType packetType, long packetTimestamp) {
        long interval = getDelayForPacket(packetType, packetTimestamp);
        // A zero or negative gap, such as from out-of-order timestamps, skips the wait entirely.
        if (interval > 0) {
            synchronized (this) {
                try {
                    this.wait(interval);
                } catch (InterruptedException impossible) {
                    impossible.printStackTrace();
                }
            }
        }

        // Only timestamped packets move the reference, so untimestamped ones leave the gap to the
        // next packet intact.
        if (packetType.hasTimestamp()) {
            lastTimestamp = packetTimestamp;
        }
    }

    protected long computeDelay(long packetTimestamp) {
        // For example, with microsecond timing, a last timestamp of 1,000,000 and a packet at
        // 3,500,000 give 2500 ms; a 2 s cap lowers that to 2000.
        long result = toMillis(packetTimestamp - lastTimestamp);

        if (maxPacketDelaySecs > 0) {
            result = Math.min(result, maxPacketDelaySecs * 1000);
        }

        return result;
    }

    @Override
    public final void postDelayForPacket(String threadName) {
    }

    @Override
    public final synchronized void interrupt() {
        this.notifyAll();
    }

    @Override
    public final long getLastTimestamp() {
        return lastTimestamp;
    }
}
