package com.meldavex.rx.service.authentication;

/**
 * This is the listening address for a service.  Note that it might not be your
 * network address, but rather a generic "listen on all interfaces" IP address.
 */
public interface ListeningAddress extends Address {
    /**
     * True when the transport address is the wildcard address rather than a specific interface.
     */
    boolean isAnyLocalAddress();
}
