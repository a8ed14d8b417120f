/*
 * Lifecycle contract for objects that can be started and shut down.
 */
package com.meldavex.rx.service.state;

import com.meldavex.rx.messages.RXException;

public interface Stateful {
    void start() throws RXException, IllegalStateException;

    void shutdown();
}
