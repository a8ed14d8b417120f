/*
 * Builds and serves host-node endpoints. The constructor wraps the given invocation-server factory
 * in one endpoint manager, builds an authenticator service on that same manager, and registers
 * both as stateful children of this object. getAddress reads the local address of the manager's
 * current server and turns it into an address for a given user. create builds a HostNode for each
 * user, sharing the manager, the service id, the root certificate and the forwarder channel
 * factories.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.authentication.AuthenticationManager;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.authentication.HostNodeAuthenticatorService;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class HostNodeFactory extends StatefulObject implements ServiceControl {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Paired with the server's channel address in getAddress and passed to the authenticator and
     * to every HostNode, so all of them name the same service.
     */
    private final int serviceId;

    private final RootIdentity rootIdentity;
    private final RxNodePrincipal nodePrincipal;
    private final ForwarderServerChannelFactory forwarderServerChannelFactory;
    private final ForwarderChannelFactory forwarderChannelFactory;
    /**
     * One manager is shared by the authenticator and by every HostNode that create returns; it
     * supplies the InvocationServer built by the factory given to the constructor.
     */
    private final EndPointManager<InvocationServer> endPointManager;

    @NotNull
    private final HostNodeAuthenticatorService nodeAuthenticator;

    HostNodeFactory(EndPointFactory<InvocationServer> invocationServerFactory,
                    int serviceId,
                    RootIdentity rootIdentity,
                    RxNodePrincipal nodePrincipal,
                    ForwarderServerChannelFactory forwarderServerChannelFactory,
                    ForwarderChannelFactory forwarderChannelFactory,
                    AuthenticationManager authenticationManager) {
        super(logger);
        this.serviceId = serviceId;
        this.rootIdentity = rootIdentity;
        this.nodePrincipal = nodePrincipal;
        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.forwarderChannelFactory = forwarderChannelFactory;
        this.endPointManager = EndPointManager.create(invocationServerFactory);
        // The authenticator takes endPointManager and this object as arguments, so it can only be
        // built after endPointManager has been assigned.
        this.nodeAuthenticator = HostNodeAuthenticatorService.create(endPointManager, serviceId, authenticationManager, this);

        // The manager is registered before the authenticator that was built on top of it.
        addStateful(endPointManager);
        addStateful(nodeAuthenticator);
    }

    public HostNodeAddress getAddress(String user) throws RXException {
        // The server's bound address may not be the host address to publish, so only its host part
        // is resolved below.
        InvocationServer server = endPointManager.get();
        NioChannelAddress serverAddress = server.getLocalAddress();

        // LocalHost maps the bound InetAddress to the address to publish; scheme, port, path and
        // parameters are kept. For example, a server on port 5000 yields an address with the
        // resolved host and port 5000.
        InetAddress localAddress = LocalHost.getInstance().getAddress(serverAddress.getInetAddress());
        NioChannelAddress address = NioChannelAddress.getInstance(
                serverAddress.getScheme(),
                new InetSocketAddress(localAddress, serverAddress.getPort()),
                serverAddress.getPath(),
                serverAddress.getParameters());

        ServiceAddress serviceAddress = ServiceAddress.getInstance(address, serviceId);

        // The user string is carried into the returned address as given; the user is not checked
        // or looked up here.
        return HostNodeAddress.getInstance(serviceAddress, user);
    }

    public HostNode create(String user, RxUserPrincipal userPrincipal) {
        // Nothing is cached, so two calls for the same user return two separate nodes that share
        // the same manager and channel factories.
        return new HostNode(endPointManager, serviceId, user, userPrincipal, rootIdentity.getRootCertificate(),
                nodePrincipal, forwarderServerChannelFactory, forwarderChannelFactory);
    }
}
