/*
 * Serves a host node's location and certificate to callers and passes client connector creation
 * requests on to that host node. start fetches the certificate and location once, so the getters
 * return stored values without further remote calls. A failed fetch becomes an RXException and
 * nothing is exported. When a connector is created for a remote session, a loopback forwarder
 * address is rewritten to the host this process uses to reach the host node, keeping the scheme,
 * port, path and parameters.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.rmi2.AbstractServer;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.authentication.HostNodeForUser;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.factory.ClientConnectorComponentFactory;
import com.meldavex.rx.session.factory.ForwarderAddress;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class ClientConnectorComponentFactoryService extends AbstractServer implements ClientConnectorComponentFactory
{
    final private HostNodeForUser hostNode;
    final private NodeLocation nodeLocation;
    /**
     * Holds the host node's node certificate, which getClientCertificate returns.
     */
    final private X509Certificate forwarderClientCertificate;

    @Nullable
    public static ClientConnectorComponentFactoryService start(final InvocationEndPoint endPoint, final HostNodeForUser node)
            throws RXException
    {
        X509Certificate nodeCertificate;
        NodeLocation nodeLocation;

        // Both values come from the host node before the service exists, so a failure here leaves
        // no half-built service.
        try
        {
            nodeCertificate = node.getNodeCertificate();
            nodeLocation = node.getLocation();
        }
        catch (final InvocationException e)
        {
            throw RXException.create(e, node);
        }

        final ClientConnectorComponentFactoryService service = new ClientConnectorComponentFactoryService(endPoint, node, nodeLocation, nodeCertificate);
        // Export runs only after the constructor has set all fields, so the service is complete
        // before it is handed to the end point.
        service.export();
        return service;
    }

    private ClientConnectorComponentFactoryService(final InvocationEndPoint endPoint, final HostNodeForUser hostNode, final NodeLocation nodeLocation,
                                                   final X509Certificate forwarderClientCertificate)
    {
        super(endPoint);
        this.hostNode = hostNode;
        this.nodeLocation = nodeLocation;
        this.forwarderClientCertificate = forwarderClientCertificate;
    }

    @Override
    public NodeLocation getNodeLocation()
    {
        return nodeLocation;
    }

    @Override
    public X509Certificate getClientCertificate()
    {
        return forwarderClientCertificate;
    }

    @Override
    public X509Certificate getClientRootCertificate()
    {
        return null;
    }

    @Override
    public void createClientConnectorForRemoteSession(ForwarderAddress forwarderAddress, final int clientConnectorIndex, final UUID clientConnectorId,
                                                      final UUID sessionDefinitionId, final UUID sessionInstanceId) throws RXException
    {
        // Example: a forwarder at a loopback host on port P, reached by a connection whose local
        // end is host H, becomes H on port P with the same scheme, path and parameters.
        if (forwarderAddress.getAddress().isLoopbackAddress())
        {
            // Address coming from hostnode is a loopback to hostnode, however this is a remote forwarder and that won't work
            // So use the address used from the client to get to the hostnode
            InvocationClient hostNodeClient = InvocationEndPointFactory.getClientForService(hostNode);
            // This is the local end of this process's connection to the host node. If it is
            // loopback too, the forwarder address is left as it is.
            NioAddress localHostNodeAddress = hostNodeClient.getLocalAddress();
            if (!localHostNodeAddress.isLoopbackAddress())
            {
                NioAddress primaryAddress = NioAddress.getInstance(forwarderAddress.getAddress().getScheme(),
                                                                   localHostNodeAddress.getHost(),
                                                                   forwarderAddress.getAddress().getPort(),
                                                                   forwarderAddress.getAddress().getPath(),
                                                                   forwarderAddress.getAddress().getParameters());
                // The certificate and alternate addresses are carried over unchanged; only the
                // primary address is replaced.
                forwarderAddress = new ForwarderAddress(primaryAddress, forwarderAddress.getCertificate(), forwarderAddress.getAlternateAddresses());
            }
        }

        try
        {
            hostNode.createClientConnector(forwarderAddress, clientConnectorIndex, clientConnectorId, sessionDefinitionId, sessionInstanceId, true);
        }
        catch (InvocationException e)
        {
            // The failure is wrapped with hostNode as context, the same way start handles its
            // fetch failures.
            throw RXException.create(e, hostNode);
        }
    }

}
