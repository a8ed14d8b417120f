package com.meldavex.rx.xserver.extensions.sync;

import java.io.Serializable;

/**
 * Idle timer backed by a sync system counter, reset upon user input and advanced by request time.
 */
public interface SyncIdleTimer extends Serializable {

    /**
     * Releases the timer and its system counter.
     */
    void destruct();

    /**
     * Advancement of request time without a reset; increments the counter to the elapsed time
     * since the last reset.
     *
     * @param requestTime System tick or unix timestamp signalling the advancement of time.
     */
    void increment(long requestTime);

    /**
     * Resets the idle time to zero at the given request time.
     *
     * @param requestTime System tick or unix timestamp signalling the advancement of time.
     */
    void reset(long requestTime);

    /**
     * Indicates a change in whether this server is the owner of user input.
     *
     * @param pUser whether this server is now the input event server.
     */
    void onInputServerChange(boolean pUser);
}
