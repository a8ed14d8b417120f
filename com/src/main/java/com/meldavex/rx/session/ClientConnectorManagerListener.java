/*
 * Package-private callbacks fired when an endpoint is added to or removed from the manager.
 */
package com.meldavex.rx.session;

interface ClientConnectorManagerListener {
    void clientConnectorAdded(ClientConnectorEndPoint clientConnector);
    void clientConnectorRemoved(ClientConnectorEndPoint clientConnector);
}
