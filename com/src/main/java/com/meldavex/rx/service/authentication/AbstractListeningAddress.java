/*
 * Adds a check that reports whether the transport address is an any-local (listen on all
 * interfaces) address rather than a specific interface.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.rmi2.ServiceAddress;

public abstract class AbstractListeningAddress extends AbstractAddress implements ListeningAddress {
    protected AbstractListeningAddress(ServiceAddress serviceAddress,
                                       String defaultScheme, int defaultPort, String defaultPath, int defaultServiceId) {
        super(serviceAddress, defaultScheme, defaultPort, defaultPath, defaultServiceId);
    }


    @Override
    public final boolean isAnyLocalAddress() {
        return getTransportAddress().isAnyLocalAddress();
    }
}
