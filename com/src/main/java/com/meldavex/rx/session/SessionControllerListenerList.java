/*
 * Broadcasts a session state change to the listeners held by the inherited list.
 */
package com.meldavex.rx.session;

class SessionControllerListenerList extends AbstractListenerList<SessionControllerListener> {


    void fireStateChanged(SessionState newState) {
        // Each listener is called synchronously on the caller's thread.
        for (SessionControllerListener listener : getListeners())
            listener.stateChanged(newState);
    }


}
