/*
 * Base for wrappers around a DomainControllerForUser. Each method passes its arguments unchanged
 * to the wrapped instance and returns its result, so subclasses override only the calls they
 * extend, as DomainControllerForUserClient does with release. Unlike the node decorator,
 * getDecoratedService returns the narrower DomainControllerForUser type.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDecorator;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.state.NotRunningException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.security.auth.Subject;

public abstract class DomainControllerForUserDecorator implements DomainControllerForUser, ServiceDecorator {

    /**
     * Fixed at construction; every method delegates to it.
     */
    private final DomainControllerForUser domain;


    protected DomainControllerForUserDecorator(DomainControllerForUser domain) {
        this.domain = domain;
    }


    @Override
    public DomainControllerForUser getDecoratedService() {
        return domain;
    }


    @Override
    public IRepositorySession getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, IRepositoryListener listener) throws InvocationException, NotRunningException {
        // The three arguments reach the wrapped instance unchanged, and its exceptions propagate
        // as they are.
        return domain.getRepositorySession(removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }


    @Override
    public UUID getUserId() throws InvocationException {
        return domain.getUserId();
    }


    @Override
    public String getUserName() throws InvocationException {
        return domain.getUserName();
    }


    @Override
    public Subject getSubject() throws InvocationException {
        return domain.getSubject();
    }


    @Override
    public boolean isFIPS() throws InvocationException {
        return domain.isFIPS();
    }


    @Override
    public RootCertificate getRootCertificate() throws InvocationException {
        return domain.getRootCertificate();
    }


    @Override
    public X509Certificate generateUserCertificate(PublicKey publicKey) throws InvocationException, RXException {
        // The certificate is generated on the wrapped side; both RXException and
        // InvocationException propagate unchanged.
        return domain.generateUserCertificate(publicKey);
    }


    @Override
    public NodeLocation getBestNodeForSession() throws InvocationException, RXException {
        return domain.getBestNodeForSession();
    }


    @Override
    public void release() throws InvocationException {
        // Overridden in DomainControllerForUserClient, which calls this method and then unlocks
        // the FIPS mode and closes the client.
        domain.release();
    }
}
