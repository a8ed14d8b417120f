/*
 * No-op tracker that always reports tracking as inactive and not started and ignores stop
 * requests; callers share its one static instance.
 */
package com.meldavex.rx.xserver.dix.damage;

import org.jetbrains.annotations.NotNull;

public class NullOpsDamageTracker implements IOpsDamageTracker {
    public static final @NotNull IOpsDamageTracker instance = new NullOpsDamageTracker();

    /**
     * Private so the static instance is the only one.
     */
    private NullOpsDamageTracker() {
    }

    @Override
    public boolean isOpsTracking() {
        return false;
    }

    @Override
    public boolean isStartOpsTracking() {
        return false;
    }

    @Override
    public void stopOpsTracking() {
    }
}
