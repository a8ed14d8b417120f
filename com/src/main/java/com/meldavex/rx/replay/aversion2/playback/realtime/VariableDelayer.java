/*
 * Scales the real-time delay by a speed percentage: factor = speed / -100, so speed 50 halves the
 * delay and speed -100 doubles it.
 */
package com.meldavex.rx.replay.aversion2.playback.realtime;

public class VariableDelayer extends RealTimeDelayer {
    private final int speed;
    private final float factor;

    public VariableDelayer(boolean isMicrosecondTiming, int speed, long priorDelayerTimestamp, int maxPacketDelaySecs) {
        super(isMicrosecondTiming, maxPacketDelaySecs, priorDelayerTimestamp);
        this.speed = speed;
        this.factor = speed / -100f;
    }

    @Override
    protected long computeDelay(long packetTimestamp) {
        long delay = super.computeDelay(packetTimestamp);

        if (speed != 0) {
            // The float result is truncated back to long, so a delay of 999 at speed 50 gives 499.
            delay += delay * factor;
        }

        return delay;
    }
}
