/*
 * Trace client state with a public byte order that starts as little-endian and can be overwritten.
 */
package com.meldavex.rx.xserver.trace;

import com.meldavex.rx.session.ClientState;

import java.nio.ByteOrder;

/**
 * A state of a trace client.
 */
public class TraceClientState extends ClientState{

    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public TraceClientState(final int id) {
        super(id);
    }

}
