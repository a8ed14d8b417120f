/*
 * A single idle timer that satisfies SyncIdleTimer while ignoring every call. Because it keeps no
 * state, the one INSTANCE can be shared by every caller.
 */
package com.meldavex.rx.xserver.extensions.sync;

/**
 * Idle timer used while the SYNC extension is absent: there is no counter to advance or reset, so
 * every method does nothing.
 */
public enum SyncIdleTimerNoOp implements SyncIdleTimer {
    INSTANCE;

    @Override
    public void destruct() {
    }

    @Override
    public void increment(long requestTime) {
    }

    @Override
    public void reset(long requestTime) {
    }

    @Override
    public void onInputServerChange(boolean pUser) {
    }
}
