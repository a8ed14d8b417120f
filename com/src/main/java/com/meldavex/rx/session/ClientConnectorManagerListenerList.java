/*
 * Delivers each endpoint addition or removal to every registered manager listener in turn,
 * synchronously on the calling thread, passing the same endpoint instance.
 */
package com.meldavex.rx.session;

class ClientConnectorManagerListenerList
        extends AbstractListenerList<ClientConnectorManagerListener> {
    /*package*/ void fireClientConnectorAdded(final ClientConnectorEndPoint clientConnector) {
        for (final ClientConnectorManagerListener listener : getListeners()) {
            listener.clientConnectorAdded(clientConnector);
        }
    }

    /*package*/ void fireClientConnectorRemoved(final ClientConnectorEndPoint clientConnector) {
        for (final ClientConnectorManagerListener listener : getListeners()) {
            listener.clientConnectorRemoved(clientConnector);
        }
    }
}
