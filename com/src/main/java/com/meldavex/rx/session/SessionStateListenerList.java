/*
 * Broadcasts reset and stop notifications by calling the matching method on each listener returned
 * by getListeners.
 */
package com.meldavex.rx.session;

class SessionStateListenerList extends AbstractListenerList<SessionStateListener> {

    void fireResetting() {
        for (SessionStateListener listener : getListeners()) {
            listener.resetting();
        }
    }

    void fireStopping() {
        for (SessionStateListener listener : getListeners()) {
            listener.stopping();
        }
    }

}
