/*
 * Base lifecycle component that tracks its own SessionState and completes each transient step at
 * once. Each lifecycle method assigns the state directly and transient ones call callback.done()
 * immediately, while setState logs each real change. Subclasses override these methods for real
 * work and use the protected predicates to check where they are.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXMsg;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class SessionStateAwareImpl implements SessionStateAware {

    private final Logger logger;

    private SessionState state = SessionState.INITIAL;

    protected SessionStateAwareImpl(final Logger logger) {
        this.logger = logger;
    }

    /**
     * INITIAL counts here, so a component not yet told to start still reports true.
     */
    protected final boolean isStartingOrRunning() {
        switch (state) {
            case INITIAL:
            case STARTING:
            case RUNNING:
                return true;
            default:
                return false;
        }
    }

    protected final boolean isRunning() {
        return (state == SessionState.RUNNING);
    }

    protected final boolean isRunningOrResetting() {
        return (state == SessionState.RUNNING) || (state == SessionState.RESETTING);
    }

    public SessionState getState() {
        return state;
    }

    /**
     * An unchanged state skips both the log line and the assignment.
     */
    protected final void setState(final SessionState state) {
        if (this.state != state) {
            logger.debug(this.toString() + " changing state: " + this.state + "->" + state);
            this.state = state;
        }
    }


    // From SessionStateAware

    @Override
    public void starting(@NotNull final SessionStateCallback callback) {
        // Assigns the field directly instead of using setState, so no debug line is logged and no
        // transition check is made.
        state = SessionState.STARTING;
        callback.done();
    }

    @Override
    public void running() {
        state = SessionState.RUNNING;
    }

    @Override
    public void resetting(final SessionStateCallback callback) {
        state = SessionState.RESETTING;
        callback.done();
    }

    @Override
    public void stopping(final SessionStateCallback callback, final RXMsg reason) {
        state = SessionState.STOPPING;
        callback.done();
    }

    @Override
    public void shutdown() {
        state = SessionState.SHUTDOWN;
    }


    // Other methods

    @Override
    public abstract String toString();

}
