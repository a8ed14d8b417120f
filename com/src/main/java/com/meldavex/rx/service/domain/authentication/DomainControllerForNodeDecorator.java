/*
 * Base for wrappers around a DomainControllerForNode. Every method forwards unchanged to the
 * wrapped instance, so a subclass overrides only what it adds to, as DomainControllerForNodeClient
 * does with release. getDecoratedService exposes the wrapped instance through the ServiceDecorator
 * contract.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.rmi2.ServiceDecorator;
import com.meldavex.rx.service.state.NotRunningException;

public abstract class DomainControllerForNodeDecorator implements DomainControllerForNode, ServiceDecorator {

    /**
     * Set once in the constructor; it is the target of all forwarding.
     */
    private final DomainControllerForNode domain;


    protected DomainControllerForNodeDecorator(DomainControllerForNode domain) {
        this.domain = domain;
    }


    @Override
    public Service getDecoratedService() {
        return domain;
    }


    @Override
    public IRepositorySession getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, IRepositoryListener listener) throws InvocationException, NotRunningException {
        return domain.getRepositorySession(removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }


    @Override
    public boolean isFIPS() throws InvocationException {
        return domain.isFIPS();
    }


    @Override
    public void release() throws InvocationException {
        domain.release();
    }
}
