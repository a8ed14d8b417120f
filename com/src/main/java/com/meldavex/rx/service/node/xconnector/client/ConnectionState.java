package com.meldavex.rx.service.node.xconnector.client;

/**
 * Defines at what stage of connectivity a connection is in
 */
public enum ConnectionState
{
    /**
     * The initial state of a connection. Once moved out of this state, there is no way to put it back into this state.
     */
    INITIAL,
    /** The connection has not been established, but is actively attempting connection. The only valid next states of a connection
     * in this state are CONNECTED, DISCONNECTING and DISCONNECTED
     */
    CONNECTING,
    /** The connection has been established, no user interaction is required */
    CONNECTED,
    /** The connection is in the process of cleanly shutting down. This state is set when a clean shutdown has been initiated.
     * Only valid next state is DISCONNECTED. */
    DISCONNECTING,
    /** The connection is either disconnected, or was never connected in the first place. There is no way to exit this state. */
    DISCONNECTED;

    /**
     * Throws IllegalStateException for a disallowed move. Staying in the same state is always
     * allowed, even DISCONNECTED to DISCONNECTED.
     */
    public void validateTargetState(ConnectionState targetState)
    {
        if (this == targetState)
        {
            return;
        }

        if (this == DISCONNECTED)
        {
            // Disconnected is a dead end, only 1 state allowed
            throw new IllegalStateException(this + " -> " + targetState);
        }

        switch (targetState)
        {
            // Nothing may return to INITIAL.
            case INITIAL:
                throw new IllegalStateException(this + " -> " + targetState);
            case CONNECTING:
                if (this != INITIAL)
                {
                    throw new IllegalStateException(this + " -> " + targetState);
                }

                return;
            // Only CONNECTING may become CONNECTED; a valid move falls through to the return
            // below.
            case CONNECTED:
                if (this != CONNECTING)
                {
                    throw new IllegalStateException(this + " -> " + targetState);
                }

            // DISCONNECTING and DISCONNECTED are reachable from every state except DISCONNECTED,
            // including straight from INITIAL.
            default:
                // Any state other than disconnected may move to disconnecting or disconnected
                //noinspection UnnecessaryReturnStatement
                return;
        }
    }
}
