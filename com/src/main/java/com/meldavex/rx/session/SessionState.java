/*
 * Lists the session lifecycle states and the rules for moving between them. STARTING, RESETTING
 * and STOPPING are transient states that getTargetState maps to the steady state they lead to.
 * isValidTransition allows INITIAL to STARTING, STARTING or RESETTING to RUNNING, RUNNING to
 * RESETTING, INITIAL, STARTING, RUNNING or RESETTING to STOPPING, and STOPPING only to SHUTDOWN.
 */
package com.meldavex.rx.session;

import org.jetbrains.annotations.NotNull;

public enum SessionState {

    INITIAL,
    STARTING,
    RUNNING,
    RESETTING,
    STOPPING,
    SHUTDOWN;

    @NotNull
    public SessionState getTargetState() {
        switch (this) {
            case STARTING:
            case RESETTING:
                return RUNNING;
            case STOPPING:
                return SHUTDOWN;
            default:
                return this;
        }
    }

    /**
     * A move to the same state is never valid, e.g. RUNNING to RUNNING returns false, and SHUTDOWN
     * has no valid move out.
     */
    public static boolean isValidTransition(final SessionState oldState, final SessionState newState) {
        switch (oldState) {

            case INITIAL:
                switch (newState) {
                    case STARTING:
                    case STOPPING:
                        return true;
                    default:
                        return false;
                }

            case STARTING:
                switch (newState) {
                    case RUNNING:
                    case STOPPING:
                        return true;
                    default:
                        return false;
                }

            case RUNNING:
                switch (newState) {
                    case RESETTING:
                    case STOPPING:
                        return true;
                    default:
                        return false;
                }

            case RESETTING:
                switch (newState) {
                    case RUNNING:
                    case STOPPING:
                        return true;
                    default:
                        return false;
                }

            case STOPPING:
                switch (newState) {
                    case SHUTDOWN:
                        return true;
                    default:
                        return false;
                }

            default:
                return false;
        }
    }

}
