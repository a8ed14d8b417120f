/*
 * Holds a wrapped peer service and forwards release to it; subclasses add behaviour around that
 * forwarding, and getDecoratedService exposes the wrapped instance for typed access.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDecorator;

/**
 * Decorator that forwards to a wrapped peer service.
 */
public abstract class ProcessForPeerDecorator implements ProcessForPeer, ServiceDecorator {
    private final ProcessForPeer process;

    protected ProcessForPeerDecorator(final ProcessForPeer process) {
        this.process = process;
    }

    @Override
    public ProcessForPeer getDecoratedService() {
        return process;
    }

    @Override
    public void release() throws InvocationException {
        process.release();
    }
}
