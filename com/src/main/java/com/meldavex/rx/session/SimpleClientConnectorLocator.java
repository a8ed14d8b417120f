package com.meldavex.rx.session;

import com.meldavex.rx.session.factory.ClientConnectorFactory;

/**
 * Returns the one ClientConnectorFactory it was created with (no IP specific stuff).
 */
public final class SimpleClientConnectorLocator implements ClientConnectorLocator {

    private final ClientConnectorFactory factory;

    public SimpleClientConnectorLocator(final ClientConnectorFactory factory) {
        this.factory = factory;
    }

    @Override
    public ClientConnectorFactory getBestLocation(final String host) {
        return factory;
    }

}
