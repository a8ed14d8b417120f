/*
 * Listener list for FontServerClient whose fireClosed calls closed() on each listener returned by
 * getListeners.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.session.AbstractSynchronizedListenerList;

class FontServerClientListenerList extends AbstractSynchronizedListenerList<FontServerClientListener> {

    void fireClosed() {
        for (FontServerClientListener listener : getListeners()) {
            listener.closed();
        }
    }
}
