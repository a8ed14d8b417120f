/*
 * Node-side service that receives X server creation requests and passes them to the node's
 * ServerManager. For remote-session requests it adds the node's ForwarderChannelFactory to the
 * call. The local-session variants take a NioExecutor and return the XServer that ServerManager
 * produces. Certificate queries are answered by the forwarder channel factory. start builds an
 * instance from a session service and a node, then exports it. Here the by-owner creation request
 * always fails; XServerComponentFactoryForOwnerService overrides it with its pre-build logic.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.AbstractServer;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.session.factory.ForwarderAddress;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.LocalXServerComponentFactory;
import com.meldavex.rx.session.factory.XServerComponentFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class XServerComponentFactoryService extends AbstractServer implements XServerComponentFactory, LocalXServerComponentFactory
{
    /**
     * Comes from the node at start and is only returned by getNodeLocation.
     */
    private final NodeLocation nodeLocation;

    /**
     * Protected so the owner subclass can reach the same ServerManager and forwarder factory for
     * its pre-build and fallback paths.
     */
    protected final ServerManager           serverManager;
    protected final ForwarderChannelFactory forwarderChannelFactory;

    //========================================================================

    public static XServerComponentFactoryService start(@NotNull final SessionForUser sessionService, @NotNull final Node serverNode)
    {
        // The node supplies location, server manager and forwarder factory, and the session
        // service is turned into the client endpoint handed to AbstractServer.
        XServerComponentFactoryService service
            = new XServerComponentFactoryService(InvocationEndPointFactory.getClientForService(sessionService), serverNode.getLocation(), serverNode.getServerManager(), serverNode.getForwarderChannelFactory());

        // Export happens after construction, so the instance returned to the caller has already
        // been through AbstractServer's export.
        service.export();

        return service;
    }

    //========================================================================

    protected XServerComponentFactoryService(final InvocationEndPoint clientEndPoint, final NodeLocation nodeLocation,
                                             final ServerManager serverManager, final ForwarderChannelFactory forwarderChannelFactory)
    {
        // The client endpoint is owned by the AbstractServer base; this class keeps only the
        // node-side collaborators.
        super(clientEndPoint);

        this.nodeLocation = nodeLocation;

        this.serverManager           = serverManager;
        this.forwarderChannelFactory = forwarderChannelFactory;
    }

    //------------------------------------------------------------------------

    @Override
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    @Override
    public X509Certificate getClientCertificate()
        throws InvocationException
    {
        // Both certificate getters read from the forwarder channel factory, the same object that
        // is passed to ServerManager for remote sessions.
        return forwarderChannelFactory.getClientCertificate();
    }

    @Override
    public X509Certificate getClientRootCertificate()
        throws InvocationException
    {
        return forwarderChannelFactory.getClientRootCertificate();
    }

    @Override
    public XServer createServerForLocalSession(@NotNull final NioExecutor           executor,
                                               final int serverIndex,
                                               @NotNull final UUID                  serverId,
                                               @NotNull final UUID                 sessionId,
                                               @NotNull final XSessionElement       sessionDefinition,
                                               @NotNull final XDMCPConfigElement xdmcpConfigElement,
                                               @NotNull final ColorSchemeElement        colorScheme,
                                               @NotNull final KeyboardMapElement        keyboardMap,
                                               @NotNull final OriginatingDefaults originatingDefaults)
        throws RXException
    {
        // Passes every argument unchanged and returns ServerManager's result; no owner name is
        // involved in the local-session path.
        return serverManager.createServerForLocalSession(executor, serverIndex, serverId, sessionId, sessionDefinition,
                                                         xdmcpConfigElement, colorScheme, keyboardMap,originatingDefaults);
    }

    @Override
    public XServer createServerForLocalSession(final NioExecutor executor, final int serverIndex, final UUID serverId,
                                               final byte[] bits) throws RXException
    {
        // Takes a byte array in place of the separate definition elements and hands it to
        // ServerManager unchanged.
        return serverManager.createServerForLocalSession(executor, serverIndex, serverId, bits);
    }

    @Override
    public void createServerForRemoteSession(final ForwarderAddress forwarderAddress, final int serverIndex, final UUID serverId,
                                             final boolean compress, final UUID sessionId, final String sessionOwnerName,
                                             final XSessionElement  sessionDefinition,
                                             final XDMCPConfigElement xdmcpConfigElement, final ColorSchemeElement colorScheme,
                                             final KeyboardMapElement keyboardMap,
                                             final OriginatingDefaults originatingDefaults)
        throws RXException
    {
        // Differs from the caller's arguments only in adding this node's forwarder channel factory
        // as the first argument.
        serverManager.createServerForRemoteSession(forwarderChannelFactory, forwarderAddress,
                                                   serverIndex, serverId, compress, sessionId,
                                                   sessionOwnerName, sessionDefinition,
                                                   xdmcpConfigElement, colorScheme, keyboardMap,
                                                   originatingDefaults);
    }

    @Override
    public void createServerForRemoteSessionByOwner(final ForwarderAddress forwarderAddress,
                                                    final int              serverIndex,
                                                    final UUID             serverId,
                                                    final boolean compress) throws RXException
    {
        // This base class holds no pre-built server or stored session settings, so a by-owner
        // request always fails with an internal error; only the owner subclass handles it.
        throw new RXException(new RXInternalError());
    }

    @Override
    public void createServerForRemoteSession(final ForwarderAddress forwarderAddress, final int serverIndex,
                                             final UUID serverId, final UUID sessionId, final String sessionOwnerName,
                                             final String sessionDefinitionName, final boolean compress, final byte[] bits)
        throws RXException
    {
        // Byte-array counterpart of the remote path above, taking a definition name and raw bits
        // in place of the definition elements, and again adding the forwarder factory.
        serverManager.createServerForRemoteSession(forwarderChannelFactory, forwarderAddress,
                                                   serverIndex, serverId, sessionId,
                                                   sessionOwnerName, sessionDefinitionName, compress, bits);
    }
}
