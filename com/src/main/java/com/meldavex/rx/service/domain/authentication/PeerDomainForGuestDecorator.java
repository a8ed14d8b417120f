/*
 * Forwards each PeerDomainForGuest call, including the node and repository calls it inherits,
 * straight to one wrapped domain and returns that domain's result or exception unchanged. A
 * subclass overrides only the calls it needs to change and reaches the wrapped behaviour through
 * super. PeerDomainForGuestClient in this package works this way: it wraps release so that it
 * unlocks FIPS mode and closes its client after the wrapped domain is released.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDecorator;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link PeerDomainForGuest} decorator intended to be sub-classed.
 *
 */
public abstract class PeerDomainForGuestDecorator implements PeerDomainForGuest, ServiceDecorator {

    /**
     * Set once by the constructor; every forwarding method reads it, so all calls on this
     * decorator reach the same underlying domain.
     */
    private final PeerDomainForGuest domain;

    /**
     * Constructor for sub-class use.
     *
     * @param domain The domain being decorated.
     */
    public PeerDomainForGuestDecorator(PeerDomainForGuest domain) {
        // The constructor does not check for null, so a null domain only fails later, with a
        // NullPointerException on the first forwarded call.
        this.domain = domain;
    }

    @Override
    public PeerDomainForGuest getDecoratedService() {
        // Returns the immediate wrapped instance. If decorators are stacked, this may itself be
        // another decorator rather than the innermost service.
        return domain;
    }

    @Override
    public NodeLocation getLocation() throws InvocationException {
        return domain.getLocation();
    }

    @Override
    public IRepositorySession getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, @Nullable IRepositoryListener listener) throws InvocationException, NotRunningException {
        // The nullable listener and both flags are passed through as given, so null handling is
        // whatever the wrapped domain does.
        return domain.getRepositorySession(removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }

    @Override
    public boolean isFIPS() throws InvocationException {
        return domain.isFIPS();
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
    public RootCertificate getRootCertificate() throws InvocationException {
        return domain.getRootCertificate();
    }

    @Override
    public X509Certificate generateUserCertificate(PublicKey publicKey) throws RXException, InvocationException {
        return domain.generateUserCertificate(publicKey);
    }

    @Override
    public SessionForUser createSession(@NotNull UUID sessionInstanceId, @NotNull XSessionElement sessionElement, @NotNull XDMCPConfigElement xdmcpConfigElement, @NotNull ColorSchemeElement colorSchemeElement, @NotNull KeyboardMapElement keyboardMapElement, @NotNull List<FontCollectionElement> fontCollectionElements, @NotNull SystemMetrics systemMetrics) throws InvocationException, RXException {

        // The arguments keep their order and values, so the @NotNull contract is enforced only by
        // the wrapped domain.
        return domain.createSession(
            sessionInstanceId,
            sessionElement,
            xdmcpConfigElement,
            colorSchemeElement,
            keyboardMapElement,
            fontCollectionElements,
            systemMetrics);
    }

    @Override
    public SessionForUser getSession(UUID id) throws InvocationException {
        return domain.getSession(id);
    }

    @Override
    public ClientConnectorForUser getClientConnector(UUID id) throws InvocationException {
        return domain.getClientConnector(id);
    }

    @Override
    public UUID getLocationId() throws InvocationException {
        return domain.getLocationId();
    }

    @Override
    public UUID getSessionId() throws RXException, InvocationException {
        return domain.getSessionId();
    }

    @Override
    public void release() throws InvocationException {
        // An override that adds cleanup must still call super.release() so the wrapped domain is
        // released. PeerDomainForGuestClient does this in a try block and runs its own cleanup in
        // finally, so the cleanup happens even if this call throws.
        domain.release();
    }
}
