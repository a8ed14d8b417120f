package com.meldavex.rx.fsprotocol.raw;

/**
 * FS protocol API.
 */
public enum ProtocolStatus
{
    /**
     * Order matters: RawOpenConnectionResponse treats status 0 as the only case that carries its
     * trailing fields.
     */
    SUCCESS,
    CONTINUE,
    BUSY,
    DENIED
}
