package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;

/**
 * A pseudo event telling that a client connection closed, in any of its layouts.
 */
public interface IPseudoRawCloseClientEvent extends IRawEvent {
    /**
     * {@link com.meldavex.rx.xserver.dix.structures.XBoolean} value: 1 when the client was also
     * destroyed.
     */
    int destroyed();
}
