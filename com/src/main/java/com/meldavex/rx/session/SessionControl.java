package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXMsg;

import java.util.concurrent.Future;

/**
 * Commands return a Future that completes when the command finishes. The shown implementations
 * report errors through that Future and do not throw.
 */
public interface SessionControl {


    /**
     * This method will start up the session (and therefore the server) so that clients can start working
     * with the Rx Server normally.
     *
     * When all the components have been started up, an event will be fired to notify registered
     * listeners that the state of the system has changed.
     *
     */
    Future<Void> start();


    /**
     * Performs a complete reset of all the components of the session and notifies listeners.
     *
     */
    Future<Void> reset();


    /**
     * Shuts down all the components of the session and notifies listeners.
     *
     */
    Future<Void> shutdown();



    /**
     * Shuts down all the components of the session and notifies listeners.
     *
     * @param emulatorMessage The message to include with the shutdown error events (or null if none)
     */
    Future<Void> shutdown(RXMsg emulatorMessage);


}
