/*
 * Session state change from STOPPING to SHUTDOWN that supplies its two per-component steps:
 * stopping with the stored reason, then shutdown.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

final class ShutdownSession extends ChangeSessionState {

    /**
     * Passed unchanged to each component's stopping call.
     */
    private final RXMsg reason;

    ShutdownSession(@NotNull final SessionController sessionController, final RXMsg reason) {
        super(sessionController, SessionState.STOPPING, SessionState.SHUTDOWN);
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ShutdownSession";
    }

    @Override
    protected void setComponentTransientState(final SessionStateAware component, final SessionStateCallback callback) {
        component.stopping(callback, reason);
    }

    @Override
    protected void setComponentSteadyState(final SessionStateAware component) {
        component.shutdown();
    }

}
