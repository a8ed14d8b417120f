package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.InvocationException;

/**
 * Tearoff methods that allow secondary instances to talk to a primary one in order to let it handle their command line.
 *
 * @see SingletonProcessForPeerTearOff for the actual tearoff implementation
 */
public interface SingletonProcessForPeer extends ProcessForPeer {
    /**
     * Allow a secondary instance to get the primary instance to handle its command line.
     *
     * @param args command line arguments to the peer instance
     * @throws InvocationException if an RMI communication error occurs
     */
    public void handleCommandLine(String[] args) throws InvocationException;
}
