package com.meldavex.rx.xserver.dix.xserver;

import java.io.Serializable;

/**
 * Used to awake client blocking on the XSync extension.
 *
 */
public interface ISyncAwaker extends Serializable
{
    /**
     * Called to wake any clients blocked waiting on the XSync extension.
     */
    void awakeClients();
}
