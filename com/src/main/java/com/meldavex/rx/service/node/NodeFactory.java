/*
 * Static entry points that assemble and start each kind of node. The domain, user and host paths
 * each build forwarder server and client channel factories plus an invocation server factory from
 * the same address and identity. Each passes them with the service id to the node's constructor,
 * calls start, and returns the running node. The standalone path needs none of these parts. Domain
 * and host nodes also get a ContextData tagged with the application type and addresses.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.AuthenticationManager;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNodeFactory;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.node.address.UserNodeListeningAddress;
import com.meldavex.rx.service.security.IdentityKeyManager;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import org.jetbrains.annotations.Nullable;

public class NodeFactory {

    public static DomainNode startDomainNode(DomainNodeListeningAddress nodeAddress,
                                             NodeIdentity nodeIdentity,
                                             DomainAddress domainAddress,
                                             RootCertificate rootCertificate,
                                             @Nullable DomainVersionListener domainVersionListener) throws RXException {
        // The same ContextData goes to the domain controller factory, the invocation server
        // factory and the node, so the properties set here are filled in before any of them is
        // built.
        ContextData contextData = new ContextData();
        contextData.setProperty("applicationType", "DomainNode");
        contextData.setProperty("domainAddress", domainAddress.toString());
        contextData.setProperty("nodeAddress", nodeAddress.toString());
        DomainControllerForNodeFactory domainFactory = DomainControllerForNodeFactory.getInstance(nodeIdentity, rootCertificate, domainAddress, contextData);
        ForwarderServerChannelFactory forwarderServerChannelFactory = ForwarderServerChannelFactoryImpl.getInstance(nodeAddress, nodeIdentity);
        ForwarderChannelFactory forwarderChannelFactory = ForwarderChannelFactoryImpl.getInstance(nodeIdentity, rootCertificate);
        NodeInvocationServerFactory invocationServerFactory = NodeInvocationServerFactory.getInstance(nodeAddress, nodeIdentity, rootCertificate, contextData);

        DomainNode node = DomainNode.create(
                invocationServerFactory,
                nodeAddress.getServiceId(),
                nodeIdentity.getPrincipal(),
                domainFactory,
                forwarderServerChannelFactory,
                forwarderChannelFactory,
                domainVersionListener,
                contextData);

        node.start();

        return node;
    }

    public static UserNode startUserNode(RxUserPrincipal userPrincipal, IdentityKeyManager userKeyManager, RootCertificate rootCertificate,
                                         SingleModeRootFrameFactory rootFrameFactory) throws RXException {
        // This overload uses the default user listening address and otherwise behaves like the
        // full overload.
        UserNodeListeningAddress nodeAddress = UserNodeListeningAddress.getInstance();

        return startUserNode(nodeAddress, userPrincipal, userKeyManager, rootCertificate, rootFrameFactory);
    }

    public static UserNode startUserNode(UserNodeListeningAddress nodeAddress, RxUserPrincipal userPrincipal, IdentityKeyManager userKeyManager,
                                         RootCertificate rootCertificate, SingleModeRootFrameFactory rootFrameFactory) throws RXException {
        ForwarderServerChannelFactory forwarderServerChannelFactory = ForwarderServerChannelFactoryImpl.getInstance(nodeAddress, userKeyManager);
        ForwarderChannelFactory forwarderChannelFactory = ForwarderChannelFactoryImpl.getInstance(userKeyManager, rootCertificate);
        // User nodes get null context data, unlike the domain and host paths.
        NodeInvocationServerFactory invocationServerFactory = NodeInvocationServerFactory.getInstance(nodeAddress, userKeyManager, rootCertificate, null);

        UserNode node = UserNode.create(invocationServerFactory, nodeAddress.getServiceId(), userPrincipal,
                forwarderServerChannelFactory, forwarderChannelFactory, rootFrameFactory);

        // start runs before returning, so callers always receive a started node; an RXException
        // from start propagates and no node is returned.
        node.start();
        return node;
    }

    /**
     * Create a standalone node for the admin
     */
    public static StandaloneNode startStandaloneNode(SingleModeRootFrameFactory rootFrameFactory) throws RXException  {
        // Always runs as the admin principal; no address, identity or channel factories are
        // involved.
        StandaloneNode node = StandaloneNode.create(RxUserPrincipal.ADMIN_USER_PRINCIPAL, rootFrameFactory);

        node.start();
        return node;
    }

    public static HostNodeFactory startHostNode(HostNodeListeningAddress address, RootIdentity rootIdentity, NodeIdentity nodeIdentity, AuthenticationManager authenticationManager) throws RXException {
        // Only the host invocation server factory receives this ContextData, and that factory
        // wraps it in a new ContextData of its own.
        ContextData contextData = new ContextData();
        contextData.setProperty("applicationType", "HostNode");
        contextData.setProperty("hostNodeListeningAddress", address.toString());
        ForwarderServerChannelFactory forwarderServerChannelFactory = ForwarderServerChannelFactoryImpl.getInstance(address, nodeIdentity);
        // The client-side forwarder factory gets the root identity here, where the domain and user
        // paths pass a root certificate.
        ForwarderChannelFactory forwarderChannelFactory = ForwarderChannelFactoryImpl.getInstance(nodeIdentity, rootIdentity);
        HostNodeInvocationServerFactory invocationServerFactory = HostNodeInvocationServerFactory.getInstance(address, nodeIdentity, contextData);

        // The HostNodeFactory constructor is package-private, so host nodes are built through this
        // method; start is called only after the constructor has registered the endpoint manager
        // and the authenticator.
        HostNodeFactory node = new HostNodeFactory(invocationServerFactory, address.getServiceId(), rootIdentity, nodeIdentity.getPrincipal(),
              forwarderServerChannelFactory, forwarderChannelFactory, authenticationManager);

        node.start();
        return node;
    }

    /**
     * NodeFactory has only static methods, so it is never instantiated.
     */
    private NodeFactory() {
    };
}
