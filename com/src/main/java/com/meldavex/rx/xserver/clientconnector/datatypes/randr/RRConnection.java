package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

/**
 * Three connection states: connected, disconnected, or unknown.
 */
public enum RRConnection {
    Connected,
    Disconnected,
    UnknownConnection,
}
