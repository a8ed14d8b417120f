/*
 * Base for wrappers around a ServiceForPeer. Every operation, including release, is forwarded
 * unchanged to the wrapped instance, which getDecoratedService exposes. Subclasses override only
 * the calls they need to change.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.rmi2.ServiceDecorator;

/**
 * Extend me.
 */
public abstract class ServiceForPeerDecorator
    implements ServiceForPeer, ServiceDecorator
{
    /**
     * Target of every forwarded call, fixed at construction.
     */
    private final ServiceForPeer service;

    protected ServiceForPeerDecorator(ServiceForPeer service) {
        this.service = service;
    }

    @Override
    public Service getDecoratedService() {
        return service;
    }

    @Override
    public void reload() throws InvocationException {
        service.reload();
    }

    @Override
    public void shutdown() throws InvocationException {
        service.shutdown();
    }

    @Override
    public void restart(String processAddress) throws InvocationException, RXException {
        service.restart(processAddress);
    }

    @Override
    public void release() throws InvocationException {
        service.release();
    }
}
