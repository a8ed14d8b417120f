/*
 * Declares a TearOff interface for running a client starter with an optional callback, killing it,
 * adding or removing progress listeners and reading a client name; each of its five methods may
 * throw InvocationException.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;

import org.jetbrains.annotations.Nullable;

public interface ClientStarterForUser extends TearOff {

    void execute(@Nullable IClientStarterCallback callback) throws InvocationException, InterruptedException, RXException;
    
    void kill() throws InvocationException;
    
    void addStarterListener(IClientStarterListener listener) throws InvocationException;

    void removeStarterListener(IClientStarterListener listener) throws InvocationException;

    String getClientName() throws InvocationException;
}
