package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.session.factory.ForwarderAddress;

import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Interface for a host node connected for a user.
 */
public interface HostNodeForUser extends NodeForUser {
    /**
     * Returns the certificate for the host node.
     * @return X509Certificate
     * @throws com.meldavex.rx.rmi2.InvocationException
     */
    X509Certificate getNodeCertificate() throws InvocationException;

    /**
     * Returns the principal for the user.
     *
     * @return RxUserPrincipal
     * @throws com.meldavex.rx.rmi2.InvocationException
     */
    RxUserPrincipal getUserPrincipal() throws InvocationException;

    /**
     * Creates a ClientConnectorForUser so that the client-side connector can connect to the
     * server side.
     * @param forwarderAddress
     * @param clientConnectorIndex   Index of the connector being created (0-n)
     * @param clientConnectorId      UUID of the connector (not the derived) type
     * @param sessionDefinitionId
     * @param sessionInstanceId
     * @param isFaultTolerantSession
     * @return ClientConnectorForUser
     * @throws RXException
     * @throws com.meldavex.rx.rmi2.InvocationException
     */
    ClientConnectorForUser createClientConnector(ForwarderAddress forwarderAddress, int clientConnectorIndex, UUID clientConnectorId, UUID sessionDefinitionId, UUID sessionInstanceId, boolean isFaultTolerantSession) throws InvocationException, RXException;
}
