/*
 * Callbacks fired after a controller is put into, or taken out of, the manager's map.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.session.ClientConnectorController;

public interface ClientConnectorManagerListener {
    void added(ClientConnectorController clientConnector);
    void removed(ClientConnectorController clientConnector);
}
