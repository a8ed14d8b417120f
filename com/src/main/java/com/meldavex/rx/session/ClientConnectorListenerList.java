/*
 * Broadcasts a connector state change to every listener in the inherited list, in turn, on the
 * caller's thread.
 */
package com.meldavex.rx.session;

public class ClientConnectorListenerList extends AbstractListenerList<ClientConnectorListener> {
    /*package*/ void fireStateChanged(final ClientConnectorState state) {
        for (final ClientConnectorListener listener : getListeners()) {
            listener.stateChanged(state);
        }
    }
}
