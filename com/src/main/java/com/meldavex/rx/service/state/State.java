package com.meldavex.rx.service.state;

/**
 * setState() only moves forward: STARTING from INITIAL, RUNNING from STARTING, STOPPING from any
 * earlier state, SHUTDOWN from anywhere.
 */
public enum State {
    /**
     * The initial state before start() has been called.
     */
    INITIAL,

    /**
     * The state after start() has been invoked, but before the object is started.
     * This state will be indicated within beforeStart() or afterStart().
     */
    STARTING,

    /**
     * The state after the object has been started.  Indicated after afterStart() has been invoked.
     */
    RUNNING,

    /**
     * The state after shutdown() has been called, but before the object's resources are released.
     * This state will be indicated within beforeShutdown() or afterShutdown().
     */
    STOPPING,

    /**
     * The state after shutdown() has been called, where resources have been released.
     */
    SHUTDOWN,
}
