/*
 * Each fire method calls the matching ClientConnectorEndPointListener callback on every listener
 * returned by the inherited getListeners, synchronously on the caller's thread. Since the endpoint
 * fires from its setters, request handling and shutdown paths, listener code runs inside those
 * calls and should not block them.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;

import java.util.List;

/*package*/ class ClientConnectorEndPointListenerList extends AbstractListenerList<ClientConnectorEndPointListener> {
    /*package*/ void fireCompressionChanged(final boolean enabled) {
        for (final ClientConnectorEndPointListener listener : getListeners()) {
            listener.compressionChanged(enabled);
        }
    }

    /*package*/ void fireClientCountChanged(final int clients) {
        for (final ClientConnectorEndPointListener listener : getListeners()) {
            listener.clientCountChanged(clients);
        }
    }

    /*package*/ void fireDisplayAddressesChanged(final List<DisplayAddress> addresses) {
        for (final ClientConnectorEndPointListener listener : getListeners()) {
            listener.displayAddressesChanged(addresses);
        }
    }
}
