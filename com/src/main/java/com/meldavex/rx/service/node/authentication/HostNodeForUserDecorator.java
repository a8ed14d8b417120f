/*
 * Forwards every HostNodeForUser call unchanged to the wrapped node. It keeps its own typed
 * reference next to the one given to NodeForUserDecorator, so the host-node methods can reach the
 * node without casts. Subclasses override only the calls they change, as HostNodeForUserClient
 * does with release, and inherit pass-through for the rest.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.session.factory.ForwarderAddress;

import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * HostNodeForUser decorator
 */
public class HostNodeForUserDecorator extends NodeForUserDecorator implements HostNodeForUser {
    private final HostNodeForUser node;

    public HostNodeForUserDecorator(HostNodeForUser node) {
        super(node);

        this.node = node;
    }

    /**
     * Narrows the return type to HostNodeForUser and returns the same object the constructor
     * received.
     */
    @Override
    public HostNodeForUser getDecoratedService() {
        return node;
    }

    @Override
    public RxUserPrincipal getUserPrincipal() throws InvocationException {
        return node.getUserPrincipal();
    }

    @Override
    public X509Certificate getNodeCertificate() throws InvocationException {
        return node.getNodeCertificate();
    }

    @Override
    public ClientConnectorForUser createClientConnector(ForwarderAddress forwarderAddress, int clientConnectorIndex, UUID clientConnectorId, UUID sessionDefinitionId, UUID sessionInstanceId, boolean isFaultTolerantSession) throws RXException, InvocationException {
        return node.createClientConnector(forwarderAddress, clientConnectorIndex, clientConnectorId, sessionDefinitionId, sessionInstanceId, isFaultTolerantSession);
    }
}
