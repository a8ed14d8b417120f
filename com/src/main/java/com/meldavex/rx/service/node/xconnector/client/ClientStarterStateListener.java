/*
 * Callbacks for changes to a client starter's host state, client state and command list.
 */
package com.meldavex.rx.service.node.xconnector.client;

import java.util.List;

public interface ClientStarterStateListener {
    void hostConnectionStateChanged(ConnectionState state);

    void clientConnectionStateChanged(ConnectionState state);

    void commandsChanged(List<String> commands);
}
