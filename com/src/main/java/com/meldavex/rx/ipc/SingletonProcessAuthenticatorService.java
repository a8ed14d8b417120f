/*
 * Server-side authenticator for a SingletonProcess. The inherited cookie check guards loginAsPeer,
 * and each successful login receives a newly exported tearoff bound to the process's command-line
 * handler.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.state.StatefulReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This object allows access to {@link SingletonProcessForPeer} APIs for peers that present the process's cookie. See
 * {@link SingletonProcessForPeerFactory} for the client side.
 */
public class SingletonProcessAuthenticatorService
                                        extends ProcessAuthenticatorService<SingletonProcessForPeer>
                                                                            implements SingletonProcessAuthenticator {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static SingletonProcessAuthenticatorService create(final StatefulReference<InvocationServer> reference,
                                                              final int requestedServiceId, SingletonProcess service) {
        return new SingletonProcessAuthenticatorService(reference, requestedServiceId, service);
    }

    private final SingletonProcess process;

    protected SingletonProcessAuthenticatorService(final StatefulReference<? extends InvocationEndPoint> reference,
                                                   final int requestedServiceId, final SingletonProcess process) {
        // getCookie returns a copy, and the base constructor copies it again, so the check
        // compares against the value the process held at construction.
        super(logger, reference, requestedServiceId, process.getCookie());
        this.process = process;
    }

    @Override
    protected SingletonProcessForPeer loginAsPeer() {
        // Creates and exports a new tearoff on every successful login; the handler is fetched from
        // the process at login time, not at construction.
        return SingletonProcessForPeerTearOff.create(process.getHandler());
    }
}
