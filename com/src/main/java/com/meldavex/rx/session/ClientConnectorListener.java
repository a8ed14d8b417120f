package com.meldavex.rx.session;

/**
 * Event listeners for ClientConnector wrappers to receive notification of client connector
 * start/stop.
 *
 * @see ClientConnector
 * @see ClientConnectorEndPoint
 * @see RXConnector
 */
public interface ClientConnectorListener {
    /**
     * Called once per state change fired through ClientConnectorListenerList.
     */
    void stateChanged(ClientConnectorState state);
}
