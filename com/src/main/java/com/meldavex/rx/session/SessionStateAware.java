/*
 * Calls a component receives at each lifecycle step; the three transient steps take a callback for
 * reporting completion.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXMsg;

public interface SessionStateAware {

    void starting(final SessionStateCallback callback);

    void running();

    void resetting(final SessionStateCallback callback);

    void stopping(final SessionStateCallback callback, final RXMsg reason);

    void shutdown();

}
