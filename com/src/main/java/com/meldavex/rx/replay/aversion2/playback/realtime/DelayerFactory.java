/*
 * Builds the playback delayer; it returns a VariableDelayer and reorders the arguments to match
 * that constructor's parameter order.
 */
package com.meldavex.rx.replay.aversion2.playback.realtime;

public class DelayerFactory {

    public static IDelayer build(final boolean isMicrosecondTiming, final int speed, final int maxPacketDelaySecs, long priorDelayerTimestamp) {
        return new VariableDelayer(isMicrosecondTiming, speed, priorDelayerTimestamp, maxPacketDelaySecs);
    }

    private DelayerFactory() {
    }
}
